package app.callback;

import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

/**
 * LoginManager treats code 22 with a non-null user as a restorable account.
 */
public interface AccountCallback {

    void onVerifySuccess(UserResponse data, int loginType);

    void onVerifyFailed(int code, String message, UserResponse data);

    void onAutoLoginSuccess(UserResponse data);

    void onAutoLoginFailed(int code, String message, UserResponse data);
}
