package com.syverio.client.data.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import app.trace.util.DeviceInfo;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and app attributes for the message head, read through the context the host gave XGInfo.
 * Without that context the app and screen values are null.
 */
public class XGDataEnviroment {
    private static final String UUID_FILENAME = "xgdatasdk_device";
    private static final String UUID_KEY = "uuid";
    private static String uuid = null;

    public static String getDeviceId() {
        return XGInfo.getXGDeviceId();
    }

    public static String getAndroidId() {
        Context context = XGInfo.getContext();
        return context == null ? null : DeviceInfo.getAndroidId(context);
    }

    public static String getPackageName() {
        Context context = XGInfo.getContext();
        return context == null ? null : context.getPackageName();
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : String.valueOf(info.versionCode);
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreenSize() {
        Context context = XGInfo.getContext();
        if (context == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getClientTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getClientCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Apps can't read the IMEI without a privileged permission, so none is sent.
     */
    public static String getImei() {
        return "";
    }

    /**
     * Apps can't read the hardware MAC address, so none is sent.
     */
    public static String getMac() {
        return "";
    }

    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same
     * across runs.
     */
    public static synchronized String getUUID() {
        if (uuid == null) {
            Context context = XGInfo.getContext();
            String saved = context == null ? null
                    : PreferenceUtil.getStringFromPreference(context, UUID_FILENAME, UUID_KEY);
            if (saved == null || saved.isEmpty()) {
                saved = UUID.randomUUID().toString();
                if (context != null) {
                    PreferenceUtil.writeStringToPreference(context, UUID_FILENAME, UUID_KEY, saved);
                }
            }
            uuid = saved;
        }
        return uuid;
    }

    private static PackageInfo getPackageInfo() {
        Context context = XGInfo.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            XGLog.e("read package info failed", e);
            return null;
        }
    }
}
