/** Stand-in for Google Sign-In's GoogleSignInClient: a stand-in screen Intent and an in-memory sign-out (stubs/, not the real SDK). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** An Intent no activity answers; the result comes back as GoogleSignIn.EXTRA_* extras. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.SIGN_IN_ACTION);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Task.forResult(null);
    }
}
