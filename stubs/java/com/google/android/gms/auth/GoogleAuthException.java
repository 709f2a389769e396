// Stand-in for Google Play services' GoogleAuthException (Google Play services are not here).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
