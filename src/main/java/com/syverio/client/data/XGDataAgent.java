package com.syverio.client.data;

import com.syverio.client.api.entity.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the game's data into data platform messages.
 */
public class XGDataAgent {

    /**
     * Adds the role's fields to msg. A null role adds nothing, and a null field is left out.
     */
    public static void putRoleInfo(JSONObject msg, RoleInfo roleInfo) throws JSONException {
        if (roleInfo == null) {
            return;
        }
        msg.put("roleId", roleInfo.getRoleId());
        msg.put("roleName", roleInfo.getRoleName());
        msg.put("roleLevel", roleInfo.getRoleLevel());
        msg.put("serverId", roleInfo.getServerId());
        msg.put("serverName", roleInfo.getServerName());
    }
}
