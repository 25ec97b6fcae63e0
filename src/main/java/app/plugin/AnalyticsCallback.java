/*
 * Receives an activity together with a map of string event fields.
 */
package app.plugin;

import android.app.Activity;

import java.util.Map;

public interface AnalyticsCallback {
    void onEvent(Activity activity, Map<String, String> map);
}
