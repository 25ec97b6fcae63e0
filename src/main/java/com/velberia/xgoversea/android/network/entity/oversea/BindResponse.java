/*
 * Account bind reply holding the current uid and token, the target account's toUid and toToken, an
 * integer status, and captcha data as a Base64 string.
 */
package com.velberia.xgoversea.android.network.entity.oversea;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class BindResponse extends BaseResponse {

    public String uid;
    public String token;
    public String type;
    public int status;
    public String toToken;
    public String toUid;
    public String captchaBase64;

}
