/*
 * Reads device identity values for trace messages: the Android ID and an OS version string.
 */
package app.trace.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class DeviceInfo {

    public static String getAndroidId(Context ctx) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            Log.e("syverio", "[XGTrace] error when _getAndoridId()", e);
        }
        // Returns null if the settings lookup throws.
        return androidId;
    }

    /**
     * Maps API levels 21 to 31 to their release version strings.
     */
    public static String getOsVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
        switch(sdkVersion) {
            case 21:
                return "5.0";
            case 22:
                return "5.1";
            case 23:
                return "6.0";
            case 24:
                return "7.0";
            case 25:
                return "7.1.1";
            case 26:
                return "8.0";
            case 27:
                return "8.1";
            case 28:
                return "9.0";
            case 29:
                return "10.0";
            case 30:
                return "11.0";
            case 31:
                return "12.0";
            // Any other level comes back as the bare number; level 33 gives "33".
            default:
                return String.valueOf(sdkVersion);
        }
    }
}
