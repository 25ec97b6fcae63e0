/*
 * Reply describing the privacy policy and the user license. It holds text content, each document's
 * link, and a flag per document saying whether it was updated. Fields are private with plain
 * accessors, and Gson sets them by field name through reflection.
 */
package com.velberia.xgoversea.android.network.entity.passport;

import com.velberia.xgoversea.android.network.base.BaseResponse;

public class GetPrivacyPolicyResponse extends BaseResponse {
    private String content;
    /**
     * A missing key leaves this false, the Java default.
     */
    private boolean privacyPolicyUpdated;
    private String privacyPolicyUrl;
    /**
     * Same default as privacyPolicyUpdated: false unless the JSON sets it.
     */
    private boolean userLicenseAgreeUpdated;
    private String userLicenseAgreeUrl;

    public String getContent() {
        return content;
    }

    public boolean getPrivacyPolicyUpdated() {
        return privacyPolicyUpdated;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public boolean getUserLicenseAgreeUpdated() {
        return userLicenseAgreeUpdated;
    }

    public String getUserLicenseAgreeUrl() {
        return userLicenseAgreeUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrivacyPolicyUpdated(boolean privacyPolicyUpdated) {
        this.privacyPolicyUpdated = privacyPolicyUpdated;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setUserLicenseAgreeUpdated(boolean userLicenseAgreeUpdated) {
        this.userLicenseAgreeUpdated = userLicenseAgreeUpdated;
    }

    public void setUserLicenseAgreeUrl(String userLicenseAgreeUrl) {
        this.userLicenseAgreeUrl = userLicenseAgreeUrl;
    }
}
