// Stand-in for Play services' GoogleSignIn; result extras: google_id, google_server_auth_code, google_id_token (optional), google_status_code (a failure).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /**
     * Reads the account from the sign-in result. No Intent (a cancelled sign-in) fails with status 12501,
     * google_status_code fails with that status, and a result without google_id or google_server_auth_code
     * fails with status 12500.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(12501, "sign-in cancelled"));
        }
        if (data.hasExtra("google_status_code")) {
            return Task.forException(new ApiException(data.getIntExtra("google_status_code", 12500), "sign-in failed"));
        }
        String id = data.getStringExtra("google_id");
        String serverAuthCode = data.getStringExtra("google_server_auth_code");
        if (id == null || serverAuthCode == null) {
            return Task.forException(new ApiException(12500, "sign-in failed: no google_id or google_server_auth_code"));
        }
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra("google_id_token"), serverAuthCode);
        return Task.forResult(lastAccount);
    }
}
