/*
 * Common contract for the platform wrappers. Hosts must forward onActivityResult to
 * handleActivityResult so that login and share flows started from another activity can finish.
 */
package sdk.platform;

import app.callback.AuthCallback;

import android.app.Activity;
import android.content.Intent;

import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ShareDate;

public interface PlatformSdk {
    void login(Activity activity, AuthCallback authCallback);
    void logout(Activity activity);
    void share(Activity activity, ShareDate shareDate, ShareCallback shareCallback);
    void trackPurchase(int numItems, String contentType, int contentId, String currency, double valueToSum);
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
