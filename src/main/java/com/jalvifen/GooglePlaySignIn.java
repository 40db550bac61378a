/*
 * Wraps Google Sign-In for a Unity activity: it builds a client that requests an ID token,
 * restores any previously signed-in account at construction, and reports outcomes through the
 * static NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken callback, passing either the
 * token or null. SignIn and SignInForToken launch the sign-in UI with SIGNIN_REQUEST, and the
 * activity must forward its activity result to HandleResult, which stores the account and token or
 * clears them. Sign-in status is also written to private shared preferences under one key, and
 * ResetAll clears both the fields and that key.
 */
package com.jalvifen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GooglePlaySignIn {

    private final static String KEY_IS_SIGNED_IN = "GooglePlayIsSignedIn";
    /**
     * Request code passed to startActivityForResult; HandleResult ignores any other code, so the
     * activity can pass every result through.
     */
    public final static int SIGNIN_REQUEST = 9021;
    private SharedPreferences preferences;
    private static final String TAG = "GooglePlaySignIn";

    private GoogleSignInClient googleClient;
    private GoogleSignInAccount googleAccount;
    private String accountIdToken = null;

    /**
     * Set to true only by a successful sign-in result in this instance; the constructor does not
     * read the stored preference back, so a restored account leaves this false.
     */
    boolean isSignedIn = false;

    /**
     * Signed-in status comes from the account object and not from the isSignedIn flag, so an
     * account restored by the constructor counts as signed in.
     */
    public boolean IsSignedIn() {
        return googleAccount != null;
    }

    public boolean HasIdToken() {
        return accountIdToken != null;
    }


    public String GetIdToken() {
        return accountIdToken;
    }

    public boolean ShouldAutoSignIn() {
        return isSignedIn;
    }

    public GooglePlaySignIn(NWUnityPlayerActivity activity) {
        preferences = activity.getSharedPreferences("googleplaysignin", Activity.MODE_PRIVATE);
        // The ID token is requested for the client id held in the signin_request_id_token string
        // resource.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.signin_request_id_token))
                .build();

        googleClient = GoogleSignIn.getClient(activity, gso);
        googleAccount = GoogleSignIn.getLastSignedInAccount(activity);
        accountIdToken = null;
        // A cached account may carry no ID token, so HasIdToken can be false while IsSignedIn is
        // true.
        if (googleAccount != null)
            accountIdToken = googleAccount.getIdToken();
    }

    /**
     * When already signed in, this reports the cached token at once without showing any UI;
     * otherwise the result arrives later through HandleResult.
     */
    public void SignIn(NWUnityPlayerActivity activity) {
        if (!IsSignedIn()) {
            Intent signInIntent = googleClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, SIGNIN_REQUEST);
        } else {
            NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(accountIdToken);
        }
    }

    /**
     * Success and failure of the sign-out task both clear local state and report null; the
     * listeners are bound to the activity's lifecycle.
     */
    public void SignOut(final NWUnityPlayerActivity nwActivity) {
        if (IsSignedIn()) {
            googleClient.signOut().addOnSuccessListener(nwActivity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "SignOut Successful");
                    ResetAll();
                    NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(null);
                }
            }).addOnFailureListener(nwActivity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.wtf(TAG, "SignOut onFailure: " + e);
                    ResetAll();
                    NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(null);
                }
            });

        } else {
            NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(null);
        }
    }

    /**
     * The sign-in UI is launched only while an account is held, and null is reported otherwise.
     */
    public void SignInForToken(NWUnityPlayerActivity activity) {
        if (IsSignedIn()) {
            Intent signInIntent = googleClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, SIGNIN_REQUEST);
        } else {
            NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(null);
        }
    }

    /**
     * resultCode is not consulted; a failed or cancelled sign-in shows up as an ApiException when
     * the task is read.
     */
    public void HandleResult(NWUnityPlayerActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == SIGNIN_REQUEST) {
            // getSignedInAccountFromIntent turns the result intent into a task that
            // HandleGoogleSignInResult reads synchronously.
            HandleGoogleSignInResult(activity, GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void HandleGoogleSignInResult(NWUnityPlayerActivity activity, Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on failure, so the success steps below run only when
            // an account was returned.
            googleAccount = completedTask.getResult(ApiException.class);
            accountIdToken = googleAccount.getIdToken();
            isSignedIn = true;
            SaveIsSignedIn(true);
            NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(accountIdToken);
        } catch (ApiException ex) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult : failed code=" + ex.getStatusCode());
            ResetAll();
            NWUnityPlayerActivity.GoogleAuthCompletedWithAccessToken(null);
        }
    }

    /**
     * Clears the fields and the stored key together, so IsSignedIn, HasIdToken and the preference
     * agree after a failure or sign-out.
     */
    private void ResetAll() {
        googleAccount = null;
        accountIdToken = null;
        isSignedIn = false;
        ClearIsSignedIn();
    }


    private void SaveIsSignedIn(boolean isSignedIn) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_SIGNED_IN, isSignedIn);
        // apply writes the preference asynchronously and reports no error to the caller.
        editor.apply();
    }

    private void ClearIsSignedIn() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_IS_SIGNED_IN);
        editor.apply();
    }


}
