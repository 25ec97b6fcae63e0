/*
 * Receives an auth redirect Intent, copies token fields from its data URI into a Credentials
 * object, posts it on the default EventBus wrapped in AccountWrapper, then finishes. Both a fresh
 * launch and a new Intent to a running instance go through handleAuthIntent.
 */
package com.velberia.xgoversea.android.activity;

import account.Credentials;
import app.model.AccountWrapper;
import app.sdk.core.SdkConfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class MarvelousAuthActivity extends Activity {

    private final String logTag = getClass().getSimpleName();
    
    /**
     * Nothing is posted when no redirect scheme is configured. When the data URI is missing or
     * does not start with the scheme, Credentials is still posted, but without these fields set.
     * The activity finishes in every case.
     */
    private void handleAuthIntent(Intent authIntent) {
        Log.d(logTag, "Prepare to handle accessToken");
        Credentials account = new Credentials();
        Uri dataUri = authIntent.getData();
        if (SdkConfig.getInstance().getRedirectScheme() != null) {
            if (dataUri != null && dataUri.toString().startsWith(
                    SdkConfig.getInstance().getRedirectScheme())) {
                // access_token is kept in username and id_token in password.
                account.username = dataUri.getQueryParameter("access_token");
                // 暂时不用
                String tokenType = dataUri.getQueryParameter("token_type");
                account.password = dataUri.getQueryParameter("id_token");
                // 暂时不用
                String expiresIn = dataUri.getQueryParameter("expires_in");
                account.state = dataUri.getQueryParameter("state");
                String platformId = dataUri.getQueryParameter("platform_id");
            }

            Log.d(logTag, "Finish to handle accessToken");
            EventBus.getDefault().post(new AccountWrapper(account));
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleAuthIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAuthIntent(intent);
    }

}
