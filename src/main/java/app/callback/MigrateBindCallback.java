/*
 * Reports a migration bind's server response, or a failure code and message.
 */
package app.callback;

import com.velberia.xgoversea.android.network.entity.migrate.MigrateBindResponse;

public interface MigrateBindCallback {

    void onMigrateSuccess(MigrateBindResponse data);

    void onMigrateFailed(int code, String message);
}
