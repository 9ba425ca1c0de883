// Stand-in for Google Play services' sign-in status codes (com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes): the sign-in service is not rebuilt.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            default:
                // Codes beyond these two read as unknown here.
                return "unknown status code: " + statusCode;
        }
    }
}
