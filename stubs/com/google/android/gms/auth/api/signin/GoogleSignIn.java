// Stand-in for Google sign-in. The sign-in screen is Google's and is not rebuilt: the intent of
// GoogleSignInClient.getSignInIntent is answered by the host, and an answer that carries the extra
// "idToken" signs that account in; an answer without it, or none, is cancelled (status 12501).
// The signed-in account is kept for getLastSignedInAccount until GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            return new Task<>(null, new ApiException(12501));
        }
        lastSignedInAccount = new GoogleSignInAccount(idToken);
        return new Task<>(lastSignedInAccount, null);
    }
}
