package com.syverio.client.data.utils;

import android.text.TextUtils;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The data platform's settings, read from the host's configuration (XGInfo). A key that is not
 * configured gives null.
 */
public class XGDataConfig {

    public static String getValue(String key) {
        return XGInfo.getValue(key);
    }

    public static String getXGAppId() {
        return XGInfo.getXGAppId();
    }

    public static String getChannelId() {
        return XGInfo.getChannelId();
    }

    /**
     * Base URL of the data server, e.g. http://127.0.0.1:8080; batches go to
     * {url}/bisdk/batchpush.
     */
    public static String getXGDataUrl() {
        return getValue("XgDataUrl");
    }

    public static String getXGBuildNumber() {
        return getValue("buildNumber");
    }

    public static String getXGVersion() {
        return getValue("xgVersion");
    }

    public static String getXgAdChannelId() {
        return getValue("xgAdChannelId");
    }

    /**
     * The token of the logged-in account, which the host puts in its configuration.
     */
    public static String getAuthToken() {
        return getValue("xgAuthToken");
    }

    public static Map<String, String> getXgConfigs() {
        return getMap("xgConfigs");
    }

    public static Map<String, String> getPersistenceConfigs() {
        return getMap("persistenceConfigs");
    }

    public static Map<String, String> getCustomCommonAttributes() {
        return getMap("customCommonAttributes");
    }

    /**
     * The value of key as a flat JSON object, e.g. {"a":"1"}; null when absent or not JSON.
     */
    private static Map<String, String> getMap(String key) {
        String value = getValue(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String name = it.next();
                map.put(name, jsonObject.getString(name));
            }
            return map;
        } catch (Exception e) {
            XGLog.e("config " + key + " is not a JSON object", e);
            return null;
        }
    }
}
