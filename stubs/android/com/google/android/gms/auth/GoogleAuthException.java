// Stand-in for com.google.android.gms.auth.GoogleAuthException (see GoogleAuthUtil.java);
// google-api-client-android catches and wraps it. Nothing here throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
