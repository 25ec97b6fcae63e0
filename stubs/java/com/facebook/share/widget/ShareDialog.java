// Stand-in for Facebook's ShareDialog; request code 3002, result extra: fb_error (an error message; RESULT_OK without it is a success).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 3002;
    public static final String ACTION_SHARE = "stub.facebook.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("fb_error");
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || error != null) {
                    callback.onError(new FacebookException(error != null ? error : "Share failed with result " + resultCode));
                } else {
                    // Sharer.Result carries nothing here, while the real one holds the post id.
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }

    /** Asks for the share; the result arrives through the CallbackManager given to registerCallback. */
    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        content.writeTo(intent);
        // Starts the stub action for result instead of Facebook's share UI; a test answers it
        // under REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
