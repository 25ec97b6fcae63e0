/*
 * Notified once a Context is available.
 */
package app.plugin;

import android.content.Context;

public interface ContextCallback {
    void onContextReady(Context ctx);
}
