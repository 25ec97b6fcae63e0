/*
 * Callback that MessageHandlerRegistry.configApplication passes the Application to, implemented by
 * a class loaded at run time.
 */
package app.listener;

import android.app.Application;

public interface ApplicationHandler {

	public void handleApplication(Application application);
}
