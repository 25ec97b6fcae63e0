/*
 * Collects request parameters and serialises them with an HMAC-SHA1 signature. The signature is
 * computed over the parameters as "key=value" pairs sorted by key and joined with "&". toJson
 * signs with the game key and adds no common parameters. toMap and toJsonSequence first add the
 * app id, device id, identifier and version from SdkConfig, then sign with the app key.
 */
package app.sdk.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.SdkConfig;

public class RequestParams {

    /**
     * Values are stored as strings. Insertion order is kept, but signing and JSON output sort the
     * keys themselves.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        // String.valueOf turns a null value into the text "null", and that text is included in the
        // signature.
        params.put(key, String.valueOf(value));
    }

    public String toJson() {

        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.addAll(params.keySet());
        Collections.sort(arrayList);

        JSONObject jsonObject = new JSONObject();

        try {
            for (String key : arrayList) {
                jsonObject.put(key, params.get(key));
            }
            // The signature is added only to the JSON output, not to params.
            jsonObject.put("sign", getSign());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public String getSign() {
        String sign = "";
        String base = getSignBase();
        try {
            sign = HmacUtils.hmacSha1Hex(base, SdkConfig.getInstance().getGameKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * Common parameters are added before signing, so they are covered by the signature. The
     * signature is then stored in params under "sign" and returned with the map.
     */
    public Map<String, String> toMap() {
        putCommonParams();
        putIfNotEmpty("sign", getSignAppKey());
        return params;
    }

    public String toJsonSequence() {
        putCommonParams();
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.addAll(params.keySet());
        Collections.sort(arrayList);

        JSONObject jsonObject = new JSONObject();

        try {
            for (String key : arrayList) {
                jsonObject.put(key, params.get(key));
            }
            jsonObject.put("sign", getSignAppKey());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();


    }

    /**
     * Sorting is by String order, so uppercase letters come before lowercase. For example, {b=2,
     * a=1} gives "a=1&b=2". substring(1) strips the leading "&", and needs at least one parameter,
     * because it throws on an empty buffer.
     */
    public String getSignBase() {

        StringBuffer stringBuffer = new StringBuffer();

        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.addAll(params.keySet());
        Collections.sort(arrayList);

        for (String key : arrayList) {
            stringBuffer.append("&");
            stringBuffer.append(key).append("=").append(params.get(key));
        }

        return stringBuffer.substring(1);
    }

    public String getSignAppKey() {
        String sign = "";
        String base = getSignBase();
        Log.i("RequestParams.getSign: ", base);
        try {
            sign = HmacUtils.hmacSha1Hex(base, SdkConfig.getInstance().getAppKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    public void putIfNotEmpty(String key, String value) {
        // Null and empty values are skipped, so absent config values never reach the request or
        // the signature.
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    /**
     * The SdkConfig getDeviceInfo value is sent under the key "identifier".
     */
    public void putCommonParams() {

        String appId = SdkConfig.getInstance().getAppId();
        putIfNotEmpty("appId", appId);

        String deviceId = SdkConfig.getInstance().getDeviceId();
        putIfNotEmpty("deviceId", deviceId);

        String channel = SdkConfig.getInstance().getDeviceInfo();
        putIfNotEmpty("identifier", channel);

        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        putIfNotEmpty("version", sdkVersion);

    }


}
