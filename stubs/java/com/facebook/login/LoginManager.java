/** Stand-in for Facebook's LoginManager: sign-in through a stand-in screen Intent, result read from extras (stubs/, not the real SDK). */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    /** Action of the Intent started for the sign-in; no activity answers it. */
    public static final String SIGN_IN_ACTION = "com.facebook.stub.SIGN_IN";
    /** Request code of that startActivityForResult. */
    public static final int REQUEST_CODE = 0xFB00;
    /** Extras of the RESULT_OK result Intent: the signed-in user. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_TOKEN = "token";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null || callback == null) {
            return;
        }
        callbackManager.registerHandler(REQUEST_CODE,
                (resultCode, data) -> onSignInResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // This stub ignores the permissions and the Intent carries only SIGN_IN_ACTION; the real
        // LoginManager asks Facebook for those permissions.
        activity.startActivityForResult(new Intent(SIGN_IN_ACTION), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onSignInResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("sign-in failed, result code " + resultCode));
            return;
        }
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (id == null || token == null) {
            callback.onError(new FacebookException("sign-in result carries no user"));
            return;
        }
        String name = data.getStringExtra(EXTRA_NAME);
        String email = data.getStringExtra(EXTRA_EMAIL);
        AccessToken accessToken = new AccessToken(token, id, name, email);
        AccessToken.setCurrentAccessToken(accessToken);
        // Here the Profile is built at once from the result extras, while the real SDK loads it
        // from the network after sign-in.
        Profile.setCurrentProfile(new Profile(id, name));
        callback.onSuccess(new LoginResult(accessToken));
    }
}
