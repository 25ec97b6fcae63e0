/*
 * Common envelope for server replies, with a numeric code and message, where code 0 alone counts
 * as success.
 */
package com.velberia.xgoversea.android.network.base;

public class BaseResponse {

    public int code;

    public String msg;

    public boolean isSuccess() {
        return 0 == code;
    }
}
