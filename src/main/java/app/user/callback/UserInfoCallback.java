package app.user.callback;

import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

/**
 * Listener for a passport login; failure carries a code and message.
 */
public interface UserInfoCallback {
    void onSuccess(UserResponse userResponse);

    void onLoginFailure(int code, String message);
}
