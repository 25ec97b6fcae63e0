/*
 * Delivers migration user data once loaded, or a failure code and message.
 */
package app.callback;

import com.velberia.xgoversea.android.network.entity.migrate.MarvelousUserData;

public interface MarvelousCallback {

    void onUserDataLoaded(MarvelousUserData data);

    void onUserDataFailed(int code, String message);
}
