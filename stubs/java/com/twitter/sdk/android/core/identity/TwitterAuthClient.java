// Stand-in for Twitter Kit's TwitterAuthClient; request code 5001, result extras: tw_user_id (long), tw_token, tw_secret.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final int REQUEST_CODE = 5001;
    public static final String ACTION_AUTHORIZE = "stub.twitter.AUTHORIZE";

    private Callback<TwitterSession> pending;

    /** Asks for authorization; the result arrives when onActivityResult is handed request code 5001. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A null callback is stored and its result later dropped; Twitter Kit throws
        // IllegalArgumentException instead.
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    /** Drops the pending authorization; its callback is not called. */
    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization canceled"));
        } else if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("tw_user_id")
                || data.getStringExtra("tw_token") == null || data.getStringExtra("tw_secret") == null) {
            callback.failure(new TwitterException("Authorization failed: no tw_user_id, tw_token or tw_secret in the result"));
        } else {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tw_token"), data.getStringExtra("tw_secret"));
            // Twitter Kit also sets this session as its session manager's active one; this stub
            // only calls back.
            callback.success(new Result<>(new TwitterSession(token, data.getLongExtra("tw_user_id", 0))));
        }
    }
}
