// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (see GoogleSignIn.java).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    /** The Google account (type "com.google") with the signed-in name. */
    public Account getAccount() {
        return new Account(name, "com.google");
    }
}
