/*
 * Receives the privacy policy response, or a failure code and message.
 */
package app.user.callback;

import com.velberia.xgoversea.android.network.entity.passport.GetPrivacyPolicyResponse;

public interface PrivacyPolicyCallback {
    void onSuccess(GetPrivacyPolicyResponse getPrivacyPolicyResponse);

    void onFailure(int code, String message);
}
