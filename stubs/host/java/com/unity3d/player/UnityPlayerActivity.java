/*
 * Starts the SDK from onCreate with a listener that prints each callback and appends it to the
 * static received list; unlike Unity's UnityPlayerActivity, it creates no player view.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.taldador.onesdkbranch.listener.oneSDKBranchListener;
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity game's activity (stubs/, not the real engine): it does the game's part
 * only, starting the SDK and printing each callback it receives, which it also keeps in order.
 */
public class UnityPlayerActivity extends Activity {

    public static final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oneSDKBranch.initSDK(this, new oneSDKBranchListener() {
            @Override
            public void onLoginSuccess(JSONObject resultData) {
                hear("onLoginSuccess " + resultData);
            }

            @Override
            public void onLoginFailed(JSONObject resultData) {
                hear("onLoginFailed " + resultData);
            }

            @Override
            public void onSwitchAccountSuccess() {
                hear("onSwitchAccountSuccess");
            }

            @Override
            public void onSwitchAccountFailed(JSONObject resultData) {
                hear("onSwitchAccountFailed " + resultData);
            }

            @Override
            public void onPaySuccess(JSONObject resultData) {
                hear("onPaySuccess " + resultData);
            }

            @Override
            public void onPayFailed(JSONObject resultData) {
                hear("onPayFailed " + resultData);
            }

            @Override
            public void onDeleteAccountFailed(JSONObject resultData) {
                hear("onDeleteAccountFailed " + resultData);
            }

            @Override
            public void onDeleteAccountSuccess() {
                hear("onDeleteAccountSuccess");
            }
        });
    }

    private static void hear(String callback) {
        System.out.println("game: " + callback);
        received.add(callback);
    }
}
