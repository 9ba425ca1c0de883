// Stand-in for Google Play services' sign-in client (com.google.android.gms.auth.api.signin.GoogleSignInClient): the sign-in service is not rebuilt.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The request for the sign-in screen, which is not rebuilt: the host answers it (see GoogleSignIn). */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", options.serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.signIn(options.serverClientId);
    }

    public Task<Void> revokeAccess() {
        // Clears the device account, unlike Play services; later sign-ins fail.
        GoogleSignIn.signOut();
        return new Task<Void>(null, null);
    }
}
