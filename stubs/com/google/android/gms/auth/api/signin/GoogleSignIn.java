// Stand-in for Google sign-in (not the real library). Nobody is signed in at first; a sign-in
// result that carries a player's name signs that player in for the rest of the process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Reads the result of the sign-in screen: the player's name, or nothing when cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_NAME);
        if (name == null || name.isEmpty()) {
            return Task.forException(new ApiException("sign-in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(name);
        return Task.forResult(lastAccount);
    }
}
