/*
 * Forwards to android.util.Log at error, info, warning and debug levels. Every tag gets a fixed
 * prefix followed by a space, so all SDK logs can be filtered together.
 */
package app.sdk.util;

import android.util.Log;

public class LogUtils {
    public LogUtils() {
    }

    public static void logErrorWithCause(String tag, String message, Throwable ex) {
        Log.e("XGOversea " + tag, message, ex);
    }

    public static void logError(String tag, String message) {
        Log.e("XGOversea " + tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i("XGOversea " + tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w("XGOversea " + tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d("XGOversea " + tag, message);
    }
}
