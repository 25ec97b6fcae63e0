/*
 * Delivers loaded configuration data, or a failure code and message.
 */
package app.callback;

import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

public interface ConfigCallback {

    void onConfigLoaded(ConfigData config);

    void onConfigFailed(int code, String message);
}
