/*
 * Receives a code, message and detail on failure, or the response on success.
 */
package app.user.callback;

import com.velberia.xgoversea.android.network.entity.passport.ForgotPasswordResponse;

public interface ForgotPasswordCallback {
    void onForgotFailure(int code, String message, String detail);

    void onForgotSuccess(ForgotPasswordResponse resp);
}
