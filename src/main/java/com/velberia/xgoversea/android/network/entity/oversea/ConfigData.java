/*
 * Client feature switches and login settings parsed from the config reply. Because the class has a
 * no-argument constructor, Gson runs the field initializers, so they act as defaults for keys
 * missing from the JSON.
 */
package com.velberia.xgoversea.android.network.entity.oversea;

public class ConfigData {

    public boolean disableLogout = false;
    public boolean enableCancelAccount = true;
    public boolean enableGuest;
    public boolean enableMigrateAsGuest = false;
    public boolean showChoiceOldNewUser = true;
    public boolean disableApplyPermissions = false;
    public boolean enableGoogleLogin;
    public boolean enableFacebookLogin;
    public boolean enableGameCenterLogin;
    public boolean isHiddenBindExistAccount = false;
    public String langSetting;
    public boolean onlyGuestSilentLogin = false;
    /**
     * Starts as the same array object as defaultLoginType, so changing an element through either
     * shows in the other until a parsed value replaces this field.
     */
    public String[] loginType = defaultLoginType;

    /**
     * Static, so all instances share it; it is set when the class loads, before any instance field
     * refers to it.
     */
    public static String[] defaultLoginType = new String[]{
            "Google",
            "Facebook"
    };

    public String userLicenseAgreeUrl = "https://www.baidu.com";
    public String privacyPolicyUrl = "https://tieba.baidu.com/index.html";
}
