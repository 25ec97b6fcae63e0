/*
 * Login result holding uid, token, type and status. The two-argument constructor builds a reply
 * locally from a code and message, and the empty one is what Gson uses.
 */
package com.velberia.xgoversea.android.network.entity.oversea;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class UserResponse extends BaseResponse {

    public String uid;
    public String token;
    public String type;
    public int status;

    public UserResponse() {
    }

    public UserResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
