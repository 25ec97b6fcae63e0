// Stand-in for Play services' GoogleSignInClient: builds the sign-in Intent (extras google_client_id, google_request_email, google_request_profile).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "stub.google.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The caller starts it for result and hands the result Intent to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("google_client_id", options.clientId)
                .putExtra("google_request_email", options.email)
                .putExtra("google_request_profile", options.profile);
    }

    /** Succeeds with the account last signed in; fails with status 4 (sign-in required) when there is none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        if (account == null) {
            return Task.forException(new ApiException(4, "sign-in required"));
        }
        return Task.forResult(account);
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
