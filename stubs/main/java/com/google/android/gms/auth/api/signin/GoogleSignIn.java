// Stand-in for Google Play services' sign-in entry point (com.google.android.gms.auth.api.signin.GoogleSignIn): the sign-in service is not rebuilt.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Signs in the Google account that the host side hands it (setAccount); with none, every sign-in fails.
 */
public final class GoogleSignIn {

    private static String account;

    private GoogleSignIn() {
    }

    /** Stand-in only: the Google account (an e-mail address) the device is signed in to, or null for none. */
    public static synchronized void setAccount(String email) {
        account = email;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Unlike Play services, the device account counts here without any sign-in.
        return account == null ? null : new GoogleSignInAccount(account, null);
    }

    /** Reads the answer of the sign-in screen: the request it echoes, or null when it was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        return signIn(data.getStringExtra("serverClientId"));
    }

    /** Signs in the device's account; its ID token names the client it was asked for. */
    static synchronized Task<GoogleSignInAccount> signIn(String serverClientId) {
        if (account == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED));
        }
        // A plain "clientId:email" text, not the signed JWT that Play services gives.
        String idToken = serverClientId == null ? null : serverClientId + ":" + account;
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(account, idToken), null);
    }

    static synchronized void signOut() {
        account = null;
    }
}
