// Stand-in for Google Play services' API failure (com.google.android.gms.common.api.ApiException): Play services cannot be had here.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    /**
     * Play services builds this from a Status, not an int.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
