// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth), which the
// Maven registry here does not serve. Only the two methods that google-api-client-android
// 2.2.0's GoogleAccountCredential calls, with the signatures its bytecode uses. No token is
// fetched from Google: getToken returns a made-up token named after the account (the
// scope is ignored) and checks nothing.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        return "stand-in-token-" + accountName;
    }

    /** Nothing is cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token)
            throws IOException, GoogleAuthException {
    }
}
