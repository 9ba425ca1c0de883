// Stand-in for Google Play services' signed-in account (com.google.android.gms.auth.api.signin.GoogleSignInAccount): the sign-in service is not rebuilt.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    /**
     * Kept but never exposed, though Play services offers getEmail.
     */
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
