package com.syverio.client.data.utils;

import org.json.JSONObject;

public class XGTraceUtils {

    /**
     * The uid in login info made by AuthService.authInfo (a JSON object with a uid field); "" when
     * authInfo has none or is not JSON.
     */
    public static String getUidByAuthInfo(String authInfo) {
        try {
            return new JSONObject(authInfo).optString("uid", "");
        } catch (Exception e) {
            return "";
        }
    }
}
