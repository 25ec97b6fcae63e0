/*
 * Receives a user response, or a failure code and message.
 */
package app.user.callback;

import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

public interface UserCallback {
    void onUserRequestFailure(int code, String message);

    void onSuccess(UserResponse userResponse);
}
