/*
 * Password-reset reply with a display form of the email, the email itself and a Base64 captcha,
 * kept in private fields behind plain getters and setters. Gson fills private fields directly by
 * name, so parsing does not go through the setters.
 */
package com.velberia.xgoversea.android.network.entity.passport;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class ForgotPasswordResponse extends BaseResponse {
    private String emailDisplay;
    private String captchaBase64;
    private String email;

    public String getCaptchaBase64() {
        return captchaBase64;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailDisplay() {
        return emailDisplay;
    }

    public void setCaptchaBase64(String captchaBase64) {
        this.captchaBase64 = captchaBase64;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailDisplay(String emailDisplay) {
        this.emailDisplay = emailDisplay;
    }
}
