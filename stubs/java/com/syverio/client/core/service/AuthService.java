// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the login info a plug-in hands to the host.
package com.syverio.client.core.service;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {

    /**
     * The login info format: a JSON object with the string fields channelId, planId, token, uid,
     * userName and extension (a null value leaves its field out).
     */
    public static String authInfo(String channelId, String planId, String token, String uid,
                                  String userName, String extension) {
        try {
            return new JSONObject()
                    .put("channelId", channelId)
                    .put("planId", planId)
                    .put("token", token)
                    .put("uid", uid)
                    .put("userName", userName)
                    .put("extension", extension)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
