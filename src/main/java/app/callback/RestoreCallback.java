/*
 * Reports the outcome of restoring an account; BindManager and LoginManager both implement it.
 */
package app.callback;

import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

public interface RestoreCallback {

    void onRestoreSuccess(UserResponse data);

    void onRestoreFailed(int code, String message);
}
