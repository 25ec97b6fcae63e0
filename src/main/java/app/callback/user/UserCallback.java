/*
 * Delivers a user response on success; failure and error arrive separately, each with code and
 * message.
 */
package app.callback.user;

import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

public interface UserCallback {

    void onSuccess(UserResponse data);

    void onFailed(int code, String message);

    void onError(int code, String message);
}
