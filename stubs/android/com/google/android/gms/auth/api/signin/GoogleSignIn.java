// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth),
// which the Maven registry here does not serve. Written from this app's callers only. The
// signed-in account is read from the result intent's "authAccount" extra (the account name,
// AccountManager.KEY_ACCOUNT_NAME); nothing is checked with Google.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Succeeds with the account named in the intent's "authAccount" extra, else fails. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(name)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "No signed-in account in the sign-in result")));
        }
        return Tasks.forResult(new GoogleSignInAccount(name));
    }
}
