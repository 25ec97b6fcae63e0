/*
 * Checks whether Google Play services is usable on the device. If not, it shows the library's
 * error dialog, but only when the error is one the user can resolve, such as an outdated version.
 */
package app.sdk.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayUtils {

    public static boolean isGooglePlayAvailable(Activity activity) {

        boolean gmsReady = true;

        GoogleApiAvailability gmsStatus = GoogleApiAvailability.getInstance();
        int res = gmsStatus.isGooglePlayServicesAvailable(activity);
        if (res != ConnectionResult.SUCCESS) {
            gmsReady = false;

            // Errors the user cannot resolve return false without showing any UI.
            if (gmsStatus.isUserResolvableError(res)) {

                // 2404 is the request code under which the resolution result comes back to the
                // activity's onActivityResult.
                gmsStatus.getErrorDialog(activity, res, 2404).show();
            }
        }

        return gmsReady;
    }
}
