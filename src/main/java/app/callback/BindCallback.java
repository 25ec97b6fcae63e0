/*
 * Receives a bind request's result; a failure may still carry response data.
 */
package app.callback;

import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;

public interface BindCallback {

    void onBindSuccess(BindResponse data);

    void onBindFailed(int code, String message, BindResponse data);
}
