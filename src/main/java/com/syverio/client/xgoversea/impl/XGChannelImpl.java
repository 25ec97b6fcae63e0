/*
 * Adapts the platform's channel interface to XGOverseaSDK. onCreate loads the environment URLs,
 * registers the login listener and initializes the SDK, and later calls such as login, logout,
 * share and the user-center requests are passed to the same SDK singleton. Results arrive
 * asynchronously through SDK callbacks, which this class turns into calls on the inherited
 * mUserCallBack or on the per-call share and generic callbacks. login initializes the SDK again
 * when the SDK reports it is not initialized, then picks a login flow from the userType string.
 */
package com.syverio.client.xgoversea.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.AgreementCallback;
import com.velberia.xgoversea.android.api.callback.InitCallback;
import com.velberia.xgoversea.android.api.callback.LoginCallback;
import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ShareDate;
import com.velberia.xgoversea.android.api.entity.UserData;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.inner.XGChannel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that forwards SYVERIO calls to XGOverseaSDK and maps its callbacks onto
 * mUserCallBack codes: 200 for success, 1100 for login failure, 1200 for cancel.
 */
public class XGChannelImpl extends XGChannel {


    /**
     * Filled by getServerUrl from the sdk_env JSON; serverUrlMap and rechargeUrlMap are keyed by
     * the LOCAL_ constants.
     */
    private String sdkServerUrl;
    private String sdkRechargeUrl;
    private Map<String, String> serverUrlMap = new HashMap<String, String>();
    private Map<String, String> rechargeUrlMap = new HashMap<String, String>();
    public static final String XG_OVERSEA_TYPE = "xghw";
    public static final String SYVERIO_TYPE = "syverio";
    private String localEventId = "custom.xg.localinfo";
    private String localEventDesc = "syverio customized local info";

    public static final String LOCAL_ASIA = "asis";
    public static final String LOCAL_EU = "eu";
    public static final String LOCAL_US = "us";

    public static final String KEY_APPKEY = "appKey";
    public static final String KEY_APPID = "appId";
    public static final String KEY_GOOGLECLIENTID = "googleClientId";

    /**
     * Instance initializers read XGInfo when the object is constructed, so these values must be
     * available by then; both init calls pass the same three values.
     */
    String appId = XGInfo.getValue(KEY_APPID);
    String appKey = XGInfo.getValue(KEY_APPKEY);
    String googleClientId = XGInfo.getValue(KEY_GOOGLECLIENTID);


    private void getServerUrl() {

        // Read outside the try, so the recharge URL is set even when sdk_env cannot be parsed.
        sdkRechargeUrl = XGInfo.getValue("XgRechargeUrl");
        try {
            // A JSONException is only printed, which leaves sdkServerUrl and the maps without new
            // values; missing keys instead yield empty strings.
            JSONObject jsonObject = new JSONObject(XGInfo.getValue("sdk_env"));

            sdkServerUrl = jsonObject.optString("sdkserver","");

            // Each region gets two entries. For example, key LOCAL_EU maps to the eu_xghw value
            // here and to the eu_syverio value in rechargeUrlMap; calling this method again
            // overwrites the same keys.
            serverUrlMap.put(LOCAL_ASIA, jsonObject.optString("asis_xghw", ""));
            serverUrlMap.put(LOCAL_EU, jsonObject.optString("eu_xghw", ""));
            serverUrlMap.put(LOCAL_US, jsonObject.optString("us_xghw", ""));

            rechargeUrlMap.put(LOCAL_ASIA, jsonObject.optString("asis_syverio", ""));
            rechargeUrlMap.put(LOCAL_EU, jsonObject.optString("eu_syverio", ""));
            rechargeUrlMap.put(LOCAL_US, jsonObject.optString("us_syverio", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the trimmed first and last characters are compared, so "{ x }" counts as JSON and "
     * [1,2" does not; the content is not parsed.
     */
    private boolean isJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        content = content.trim();

        if (content.startsWith("{") && content.endsWith("}")) {
            return true;
        }

        if (content.startsWith("[") && content.endsWith("]")) {
            return true;
        }
        return false;
    }

    @Override
    public void bindAccount(Activity activity, String category) {
        super.bindAccount(activity, category);
        XGOverseaSDK.getInstance().openUserCenter(activity);
    }

    @Override
    public String getChannelId() {
        return "xgoversea";
    }

    @Override
    public boolean isMethodSupported(String methodName) {
        // Names are matched case-insensitively; each listed name has a public method of the same
        // name in this class.
        if ("purchased".equalsIgnoreCase(methodName) ||
                "getTimeZoneAndLanguage".equalsIgnoreCase(methodName)||
                "showAgreement".equalsIgnoreCase(methodName)) {
            return true;
        }
        return false;
    }

    @Override
    public void login(final Activity activity, final String userType) {

        // When the SDK is not initialized, login waits for init to succeed before starting the
        // flow. An init failure then reaches the caller as a login failure with code 1100, not as
        // an init failure.
        if (!XGOverseaSDK.getInstance().isInitSuccess()) {
            XGOverseaSDK.getInstance().init(activity, appId, appKey, googleClientId, new InitCallback() {
                @Override
                public void onInitFailed() {
                    mUserCallBack.onLoginFail(1100, "init failed.", "code:1000 msg:init failed.");
                }

                @Override
                public void onInitSuccess() {
                    // onInitSuccess reaches the user callback only when this channel is the login
                    // channel, the same rule that onCreate applies.
                    if (XGChannelUtil.isLoginChannel(getChannelId())) {
                        mUserCallBack.onInitSuccess(200, "Succes.", "");
                    }
                    loginByUserType(activity, userType);
                }
            });
        } else {
            loginByUserType(activity, userType);
        }
    }

    private void loginByUserType(Activity activity, String userType) {
        // userType is matched case-insensitively; null or any unknown value, such as "facebook",
        // falls through to the default SDK login.
        if ("oldUser".equalsIgnoreCase(userType)) {
            XGOverseaSDK.getInstance().transOldUser(activity);
        } else if ("migrate".equalsIgnoreCase(userType)) {
            XGOverseaSDK.getInstance().migrate(activity);
        } else if ("marUser".equalsIgnoreCase(userType)) {
            XGOverseaSDK.getInstance().transMarUser(activity);
        } else if ("guest".equalsIgnoreCase(userType)) {
            // The guest flow is the only one here that takes no Activity.
            XGOverseaSDK.getInstance().guestLogin();
        } else if("getBind".equalsIgnoreCase(userType)){
            XGOverseaSDK.getInstance().getBind(activity);
        } else {
            XGOverseaSDK.getInstance().login(activity);
        }
    }

    @Override
    public void logout(Activity activity, String category) {
        XGOverseaSDK.getInstance().logout(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity argument is not forwarded; the SDK receives only the request code, result
        // code and Intent.
        XGOverseaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        getServerUrl();
        // None of the login flows in loginByUserType passes its own callback, so this listener is
        // the only path by which their results reach mUserCallBack.
        XGOverseaSDK.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginCancel() {
                mUserCallBack.onLoginCancel(1200, "logout cancel");
            }

            @Override
            public void onLoginFailed(int errorCode, String message) {
                mUserCallBack.onLoginFail(1100, "login failed.", "code:" + errorCode + " msg:" + message);
            }

            @Override
            public void onLoginSuccess(UserData userData) {
                // Builds the auth payload from the SDK token and uid with two empty trailing
                // fields; a null userData is reported as a failure even though the SDK signalled
                // success.
                if (userData != null) {
                    String loginInfo = AuthService.authInfo(getChannelId(), XGChannelUtil.getLoginPlanId(),
                            userData.token,
                            userData.uid, "", "");
                    mUserCallBack.onLoginSuccess(200,loginInfo);
                }else {
                    mUserCallBack.onLoginFail(1100, "login failed.", "Login successed, but response data is empty");
                }
            }


            @Override
            public void onLogoutFinish() {
                mUserCallBack.onLogoutFinish(200, "logout success.");
            }
        });

        // The init outcome is reported only for the login channel. A failure uses code 1000 here,
        // unlike the 1100 login failure sent when login itself triggers init.
        XGOverseaSDK.getInstance().init(activity, appId, appKey, googleClientId, new InitCallback() {
            @Override
            public void onInitFailed() {
                if (XGChannelUtil.isLoginChannel(getChannelId())) {
                    mUserCallBack.onInitFail(1000, "", "");
                }
            }

            @Override
            public void onInitSuccess() {
                if (XGChannelUtil.isLoginChannel(getChannelId())) {
                    mUserCallBack.onInitSuccess(200, "Succes.", "");
                }
            }
        });

    }

    @Override
    public void onDestroy(Activity activity) {
        XGOverseaSDK.getInstance().onDestroy();
    }

    @Override
    public void openUserCenter(Activity activity, String category) {
        XGOverseaSDK.getInstance().openUserCenter(activity);
    }

    @Override
    public void pay(final Activity activity, final PayInfo payinfo, final PayCallBack payCallBack) {


    }

    /**
     * Expects a JSON object such as
     * {"numItem":1,"contentType":"gem","contentId":7,"currency":"USD","valueToSum":0.99}. The get
     * calls throw when a key is missing or has the wrong type, and any exception is only printed,
     * so nothing reaches the SDK in that case.
     */
    public void purchased(String data, XGGenericCallBack callback, String code) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int numItem = jsonObject.getInt("numItem");
            String contentType = jsonObject.getString("contentType");
            int contentId = jsonObject.getInt("contentId");
            String currency = jsonObject.getString("currency");
            double valueToSum = jsonObject.getDouble("valueToSum");

            XGOverseaSDK.getInstance().purchased(3, numItem, contentType, contentId, currency, valueToSum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResource(Activity activity, String category) {
        // Performs the same SDK teardown as onDestroy.
        XGOverseaSDK.getInstance().onDestroy();
    }

    @Override
    public boolean share(Activity activity, ShareInfo shareInfo, final ShareCallBack shareCallBack) {
        // The title is always copied; the link and picture path are set only when non-empty,
        // otherwise ShareDate keeps its own defaults.
        ShareDate shareDate = new ShareDate();
        shareDate.shareTitle = shareInfo.getShareTitle();
        if ((shareInfo.getShareLinkUrl() != null) && !shareInfo.getShareLinkUrl().isEmpty()) {
            shareDate.shareLinkUrl = shareInfo.getShareLinkUrl();
        }

        if (!TextUtils.isEmpty(shareInfo.getSharePicturePath())) {
            shareDate.sharePicturePath = shareInfo.getSharePicturePath();
        }

        // shareChannel must be non-null here, and matching is case-insensitive. Twitter is given
        // no SDK callback, so shareCallBack is not called for it; for Facebook, both cancel and
        // failure map to onShareFail.
        if (shareInfo.getShareChannel().equalsIgnoreCase("twitter")) {
            XGOverseaSDK.getInstance().share(activity, ChannelType.TWITTER, shareDate, null);
        } else if (shareInfo.getShareChannel().equalsIgnoreCase("facebook")) {
            XGOverseaSDK.getInstance().share(activity, ChannelType.FACEBOOK, shareDate, new ShareCallback() {
                @Override
                public void onShareCancel(int errorCode, String message) {
                    shareCallBack.onShareFail("code:" + errorCode + " message:" + message);
                }

                @Override
                public void onShareFail(int errorCode, String message) {
                    shareCallBack.onShareFail("code:" + errorCode + " message:" + message);
                }

                @Override
                public void onShareSuccess() {
                    shareCallBack.onShareSuccess("success");
                }
            });
        } else {
            shareCallBack.onShareFail("shareInfo.shareChannel can't share ");
        }
        // Returns true on every path, including an unsupported channel; the outcome is reported
        // only through shareCallBack.
        return true;
    }

    private void onLocalEvent(Activity activity) {

        // Collects the time zone, locale country, language and device id and sends them as a
        // custom event through SYVERIO, with the fixed localEventId and description and a value of
        // 0.
        String timeZoneId = TimeZone.getDefault().getID();
        String country = Locale.getDefault().getCountry();

        String language = Locale.getDefault().getLanguage();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeZoneId", timeZoneId);
            jsonObject.put("country", country);
            jsonObject.put("language", language);
            jsonObject.put("deviceId", XGInfo.getXGDeviceId());

            SYVERIO.getInstance().onEvent(null, localEventId, localEventDesc, 0, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void switchAccount(Activity activity, String category) {
        // Switching account uses the SDK's getBind flow, the same one loginByUserType starts for
        // "getBind".
        XGOverseaSDK.getInstance().getBind(activity);
    }

    /**
     * Returns the same time zone and locale fields as the local event, without the device id, for
     * example {"timeZoneId":"Europe/Paris","country":"FR","language":"fr"}; on an exception it
     * returns an empty string.
     */
    public String getTimeZoneAndLanguage() {
        String jsonString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            String timeZoneId = TimeZone.getDefault().getID();
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();

            jsonObject.put("timeZoneId", timeZoneId);
            jsonObject.put("country", country);
            jsonObject.put("language", language);

            // Removing every backslash undoes JSONObject's escaping of "/" in IDs such as
            // Europe/Paris.
            jsonString = jsonObject.toString().replace("\\", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Returns "success" straight away. The user's choice arrives later through callBack with
     * status 200, the given code, and "1" for agree or "0" for disagree; data is not read.
     */
    public String showAgreement(String data, final XGGenericCallBack callBack, final String code) {
        XGOverseaSDK.getInstance().showAgreementActivity(new AgreementCallback() {
            @Override
            public void agree() {
                callBack.onXGGenericCallBack(200, code, "1");
            }

            @Override
            public void disagree() {
                callBack.onXGGenericCallBack(200, code, "0");
            }
        });
        return "success";
    }
}
