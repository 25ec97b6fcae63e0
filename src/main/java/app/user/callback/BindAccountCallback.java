/*
 * Receives the bind response on success, or a code and message on failure.
 */
package app.user.callback;

import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;

public interface BindAccountCallback {
    void onBindSuccess(BindResponse resp);

    void onBindFailure(int code, String message, BindResponse resp);
}
