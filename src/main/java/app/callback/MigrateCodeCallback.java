/*
 * Reports the server's answer to a migration code check, or the failure code and message.
 */
package app.callback;

import com.velberia.xgoversea.android.network.entity.migrate.CheckMigrateCodeResponse;

public interface MigrateCodeCallback {

    void onCodeChecked(CheckMigrateCodeResponse data);

    void onCodeFailed(int code, String message);
}
