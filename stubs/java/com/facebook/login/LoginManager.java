// Stand-in for Facebook's LoginManager; request code 3001, result extras: fb_user_id, fb_token, fb_expires_at (optional, epoch ms).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 3001;
    public static final String ACTION_LOGIN = "stub.facebook.LOGIN";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Asks for a login; the result arrives through the CallbackManager given to registerCallback. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("fb_permissions", new ArrayList<>(permissions));
        // Starts the stub action for result under REQUEST_CODE, whereas the real LoginManager
        // opens Facebook's login flow.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null
                        || data.getStringExtra("fb_user_id") == null || data.getStringExtra("fb_token") == null) {
                    callback.onError(new FacebookException("Login failed: no fb_user_id or fb_token in the result"));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("fb_token"),
                            data.getStringExtra("fb_user_id"), data.getLongExtra("fb_expires_at", 0));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        // Only the current token is cleared, while the real logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
