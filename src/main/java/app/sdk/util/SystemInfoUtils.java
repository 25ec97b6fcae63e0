/*
 * Reads the default time zone id, language and country, and on Android 9 sets a field in
 * ActivityThread through reflection. The reflection step stands alone; the other methods only read
 * the JVM defaults.
 */
package app.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 工具类类
 */
public class SystemInfoUtils {


    /**
     * 根据版本禁用反射警告限制
     */
    public static void disableHiddenApiWarning() {
        // Runs only on API level 28; every other version skips it.
        if (Build.VERSION.SDK_INT == 28) {
            try {
                Class clzMainFragment = Class.forName("android.content.pm.PackageParser$Package");
                Constructor initPkgParserConstructor = clzMainFragment.getDeclaredConstructor(new Class[]{String.class});
                initPkgParserConstructor.setAccessible(true);

                Class activityThreadClazz = Class.forName("android.app.ActivityThread");
                Method activityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
                activityThreadMethod.setAccessible(true);
                // currentActivityThread is static, so it is invoked with a null receiver and
                // returns the process's ActivityThread.
                Object activityThreadObj = activityThreadMethod.invoke(null);

                Field mHiddenApiWarningShownField = activityThreadClazz.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShownField.setAccessible(true);
                // Setting mHiddenApiWarningShown to true makes the platform treat the hidden API
                // warning as already shown.
                mHiddenApiWarningShownField.setBoolean(activityThreadObj, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @return 时区Id
     */
    public static String getTimeZoneId() {
        // Returns an id such as "Asia/Shanghai" from the JVM default time zone.
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Context context) {
        // Reads the JVM default locale; the context argument plays no part in the result.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry(Context context) {
        // Logs the full default TimeZone description at info level before the country is returned.
        Log.i("AndroidSDKUtils", java.util.TimeZone.getDefault().toString());

        return Locale.getDefault().getCountry();
    }

}
