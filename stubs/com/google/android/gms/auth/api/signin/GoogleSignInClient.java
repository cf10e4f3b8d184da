// Stand-in for Google sign-in (not the real library). The sign-in intent is answered by whoever
// plays the sign-in screen, with the player's name under EXTRA_NAME.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_NAME = "name";

    GoogleSignInClient() {
    }

    /** Succeeds only when a player signed in earlier in this process. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastAccount == null) {
            return Task.forException(new ApiException("sign-in required"));
        }
        return Task.forResult(GoogleSignIn.lastAccount);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Task.forResult(null);
    }
}
