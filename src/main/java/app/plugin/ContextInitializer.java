/*
 * Runs setup that needs a Context.
 */
package app.plugin;

import android.content.Context;

public interface ContextInitializer {
     void initialize(Context context);
}
