/*
 * Receives a user response on success, or a code and message on failure.
 */
package app.user.callback;

import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

public interface UserLoginCallback {
    void onUserSuccess(UserResponse userResponse);

    void onUserFailure(int code, String message);
}
