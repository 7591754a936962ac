// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (see GoogleAuthUtil.java);
// google-api-client-android catches it and reads getIntent(). Nothing here throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
