/*
 * Reply to a captcha refresh, carrying only the new captcha as a Base64 string alongside the base
 * code and message.
 */
package com.velberia.xgoversea.android.network.entity.passport;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class UpdateCaptchaResponse extends BaseResponse {

    private String captchaBase64;

    public String getCaptchaBase64() {
        return captchaBase64;
    }

    public void setCaptchaBase64(String captchaBase64) {
        this.captchaBase64 = captchaBase64;
    }
}
//end of class UpdateCaptchaResponse
