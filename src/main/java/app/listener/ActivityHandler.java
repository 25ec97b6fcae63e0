/*
 * Callback that MessageHandlerRegistry.configActivity passes an Activity to, implemented by a
 * class loaded at run time.
 */
package app.listener;

import android.app.Activity;

public interface ActivityHandler {

	public void handleActivity(Activity activity);
}
