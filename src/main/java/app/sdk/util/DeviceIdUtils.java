package app.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息帮助类
 *
 */
public class DeviceIdUtils {
    /**
     * Returns null if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            LogUtils.logErrorWithCause("DeviceUtils", "error when _getAndoridId()", ex);
        }
        return androidId;
    }

    /**
     * 获取设备唯一id,如果androidId可以获取到，就直接返回，如果无法获取，既以
     * UUID的形式保存在共享参数里面
     *
     * @param context 上下文
     * @return 设备唯一id
     */
    public static String getDeviceId(Context context) {
        try {
            String deviceid = getAndroidId(context);
            // A null or empty id falls back to the stored UUID.
            if (!TextUtils.isEmpty(deviceid)) {
                return deviceid;
            }
            return getOrCreateUuid(context);
        } catch (Exception ex) {
            LogUtils.logErrorWithCause("DeviceUtils", "error when _getDeviceId()", ex);
            // Any failure returns null, so callers must handle a null id.
            return null;
        }
    }

    /**
     * Creates a random UUID once and keeps it in the "syverio" preferences under "UUID". commit
     * writes synchronously, so the value is saved before it is returned.
     */
    public static String getOrCreateUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("syverio", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putString("UUID", uuid);
            ed.commit();
        }
        return uuid;
    }
}
