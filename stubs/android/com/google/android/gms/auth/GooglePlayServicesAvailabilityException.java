// Stand-in for com.google.android.gms.auth.GooglePlayServicesAvailabilityException (see
// GoogleAuthUtil.java); google-api-client-android catches it and reads
// getConnectionStatusCode(). Nothing here throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
