// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the host's configuration.
package com.syverio.client.api.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's key/value configuration (appId, appKey, channelId, googleClientId, sdk_env,
 * XgRechargeUrl, XgDataUrl, google_EncodedPublicKey, ...), set up by the host through init before
 * any plug-in is created. A key that is not configured reads as null.
 */
public class XGInfo {
    private static volatile Map<String, String> config = new HashMap<String, String>();
    private static volatile Context context;

    public static void init(Context ctx, Map<String, String> values) {
        context = ctx == null ? null : ctx.getApplicationContext();
        config = new HashMap<String, String>(values);
    }

    public static Context getContext() {
        return context;
    }

    public static String getValue(String key) {
        return config.get(key);
    }

    public static String getXGAppId() {
        return getValue("appId");
    }

    public static String getXGAppKey() {
        return getValue("appKey");
    }

    public static String getChannelId() {
        return getValue("channelId");
    }

    public static String getXGRechargeUrl() {
        return getValue("XgRechargeUrl");
    }

    /** The device's ANDROID_ID; null before init. */
    public static String getXGDeviceId() {
        return context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
