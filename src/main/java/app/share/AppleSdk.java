package app.share;

import app.callback.AuthCallback;
import sdk.platform.PlatformSdk;

import android.app.Activity;
import android.content.Intent;

import com.velberia.xgoversea.android.activity.AppleSignInActivity;
import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.api.entity.ShareDate;

/**
 * Apple sign-in through AppleSignInActivity. Only login is offered; the other platform calls do
 * nothing.
 */
public class AppleSdk implements PlatformSdk {

    private AuthCallback loginCallback;

    @Override
    public void login(Activity activity, AuthCallback callback) {
        this.loginCallback = callback;
        // Request code 7: Apple sign-in
        activity.startActivityForResult(new Intent(activity, AppleSignInActivity.class), ChannelType.APPLE);
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void share(Activity activity, ShareDate shareDate, ShareCallback shareCallback) {
    }

    @Override
    public void trackPurchase(int numItems, String contentType, int contentId, String currency, double valueToSum) {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ChannelType.APPLE || loginCallback == null) {
            return;
        }
        // The authorization code is passed as the token and the id token in the uid slot. Closing
        // the screen without a result counts as a cancel.
        if (resultCode == Activity.RESULT_OK && data != null) {
            loginCallback.onLoginSuccess(ChannelType.APPLE, data.getStringExtra("code"), data.getStringExtra("id_token"), "");
        } else {
            loginCallback.onLoginFailed(ChannelType.APPLE, ErrorCode.LOGIN_CANCELED, "login canceled");
        }
    }
}
