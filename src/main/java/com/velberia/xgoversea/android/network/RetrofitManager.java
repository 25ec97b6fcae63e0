/*
 * Builds each account request body and sends it through Retrofit service interfaces, returning the
 * RxJava Observable or Single, so a request runs only when a caller subscribes. A lazily created
 * singleton holds two clients: ServiceApi, pointed at SdkConfig's server address, and
 * MarvelousServiceApi, pointed at SdkConfig's extra info and used only by marvelousGetBind. Each
 * method fills a RequestParams with endpoint-specific keys and, except updateCaptcha, serializes
 * it into an application/json body. Both clients are built in the constructor, so SdkConfig must
 * already hold its addresses when getInstance is first called. resetServiceApi rebuilds only the
 * main client.
 */
package com.velberia.xgoversea.android.network;

import account.model.AccessTokenInfo;
import account.model.ClientCredentials;
import account.model.PassportInfo;
import account.model.ProgressEntry;
import account.model.SdkCredentials;
import account.model.Token;

import app.sdk.core.SdkConfig;
import app.sdk.util.RequestParams;
import app.sdk.util.RetrofitFactory;

import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.network.base.BaseResponse;
import com.velberia.xgoversea.android.network.entity.migrate.CheckMigrateCodeResponse;
import com.velberia.xgoversea.android.network.entity.migrate.MarvelousUserData;
import com.velberia.xgoversea.android.network.entity.migrate.MigrateBindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;
import com.velberia.xgoversea.android.network.entity.passport.ForgotPasswordResponse;
import com.velberia.xgoversea.android.network.entity.passport.GetPrivacyPolicyResponse;
import com.velberia.xgoversea.android.network.entity.passport.UpdateCaptchaResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RetrofitManager {

    /**
     * volatile, so a thread that reads instance outside the lock in getInstance sees a fully
     * constructed manager.
     */
    private static volatile RetrofitManager instance;

    /**
     * Not final, because resetServiceApi replaces it when the server address changes.
     */
    private ServiceApi serviceApi;

    /**
     * Stays null when SdkConfig's extra info is empty at construction; marvelousGetBind depends on
     * it being set.
     */
    private MarvelousServiceApi marvelousServiceApi;


    /**
     * Both base addresses are read once here; later SdkConfig changes reach only serviceApi, and
     * only through resetServiceApi.
     */
    private RetrofitManager() {
        this.serviceApi = new RetrofitFactory().createRetrofit(SdkConfig.getInstance().getServerUrl())
                .create(ServiceApi.class);

        if (!SdkConfig.getInstance().getExtraInfo().isEmpty()){
            this.marvelousServiceApi = new RetrofitFactory().createRetrofit(SdkConfig.getInstance().getExtraInfo())
                    .create(MarvelousServiceApi.class);
        }
    }

    /**
     * Locks on XGOverseaSDK.class, the same monitor that XGOverseaSDK.getInstance uses, so the
     * first creation of either singleton waits while the other is being created.
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (XGOverseaSDK.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定第三方账号
     */
    public Observable<BindResponse> bindAccount(String appId, String deviceId, String deviceInfo,
            String sdkVersion, String uid, String token, int bindAccountType, String bindToken,
            String bindUid, String bindSecretInfo) {
        // appId, deviceId, deviceInfo and sdkVersion are not put in the body. Many methods below
        // share this pattern.
        RequestParams params = new RequestParams();
        // Sends the caller's uid and token alongside the third-party account: thirdPartyType takes
        // a ChannelType id (for example 3 for FACEBOOK), and bindToken, bindUid and bindSecretInfo
        // go under accessToken, thirdPartyUid and ext.
        params.put("uid", uid);
        params.put("token", token);
        params.put("thirdPartyType", bindAccountType);
        params.put("accessToken", bindToken);
        params.put("thirdPartyUid", bindUid);
        params.put("ext", bindSecretInfo);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.bindAccount(body);
    }

    /**
     * Binds a passport account through the same bindAccount endpoint, with thirdPartyType fixed to
     * OVERSEA_PASSPORT (6) and the region sent as ext.
     */
    public Observable<BindResponse> bindSeasunAccount(String uid, String token, String passportId,
            String password, String verifyKey, String region) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("thirdPartyType", ChannelType.OVERSEA_PASSPORT);
        params.put("passportId", passportId);
        params.put("password", password);
        params.put("ext", region);

        // captcha is added only for a non-null, non-empty key; a null or empty key leaves the
        // field out of the body.
        if (verifyKey != null && !verifyKey.isEmpty()) {
            params.put("captcha", verifyKey);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.bindAccount(body);
    }

    /**
     * 注销账号
     */
    public Observable<BaseResponse> cancelAccount(String appId, String deviceId, String deviceInfo,
            String sdkVersion, String uid, String token) {
        // Same uid and token body as restoreAccount; only the endpoint and the response type
        // differ.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.cancelAccount(body);
    }

    /**
     * 通行证修改密码
     */
    public Observable<UserResponse> changePassword(AccessTokenInfo bodyParameters) {
        // The body holds email, newPassword and captcha from the AccessTokenInfo, plus ts, the
        // device clock in epoch milliseconds.
        RequestParams params = new RequestParams();
        params.put("email", bodyParameters.getEmail());
        params.put("newPassword", bodyParameters.getNewPassword());
        params.put("captcha", bodyParameters.getCaptcha());
        params.put("ts", System.currentTimeMillis());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.changePassword(body);
    }

    /**
     * 验证迁移码
     *
     * @param migrateCode  加密的码
     */

    public Observable<CheckMigrateCodeResponse> checkMigrateCode(String appId, String deviceId,
            String deviceInfo, String sdkVersion, String migrateCode) {
        // The code goes under enMigrateCode; verifyInputMigrateCode sends its code under
        // migrateCode instead, though both return CheckMigrateCodeResponse.
        RequestParams params = new RequestParams();
        params.put("enMigrateCode", migrateCode);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.checkMigrateCode(body);
    }

    /**
     * 通行证忘记密码
     */
    public Observable<ForgotPasswordResponse> forgotPassword(ClientCredentials credentials) {
        // Only passportId, captcha and a millisecond ts are sent; no password is part of this
        // request.
        RequestParams params = new RequestParams();
        params.put("passportId", credentials.getPassportId());
        params.put("captcha", credentials.getCaptcha());
        params.put("ts", System.currentTimeMillis());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.forgotPassword(body);
    }

    /**
     * 查询用户的账号绑定信息
     */
    public Observable<UserResponse> getBind(String appId, String deviceId, String deviceInfo,
            String sdkVersion, int thirdPartyLogin, String accessToken, String thirdPartyUid,
            String ext) {
        // Looks up bindings by third-party credentials alone, without uid or token; the same
        // getBind endpoint also serves getBindGuestLogin with type GUEST.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", thirdPartyLogin);
        params.put("accessToken", accessToken);
        params.put("thirdPartyUid", thirdPartyUid);
        params.put("ext", ext);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getBind(body);
    }

    /**
     * 游客登陆的账号绑定信息查询
     */
    public Observable<UserResponse> getBindGuestLogin(String appId, String deviceId,
            String deviceInfo, String sdkVersion) {
        // thirdPartyType is fixed to GUEST (9), and nothing else is put in the params.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", ChannelType.GUEST);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getBind(body);
    }

    /**
     * 从服务器获取配置
     */
    public Observable<ConfigResponse> getConfigFromServer(String appId, String deviceId,
            String deviceInfo, String sdkVersion) {
        // No keys are put, so the body is whatever toJsonSequence yields for an empty
        // RequestParams.
        RequestParams params = new RequestParams();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getConfigFromServer(body);
    }

    /**
     * 获得UserLa和Privacy地址
     */
    public Observable<GetPrivacyPolicyResponse> getUserLaAndPrivacyPolicy() {
        // Same empty-params body as getConfigFromServer, sent to the privacy policy endpoint.
        RequestParams params = new RequestParams();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getUserLaAndPrivacyPolicy(body);
    }

    /**
     * 游客登录
     */
    public Observable<UserResponse> guestLogin(String appId, String deviceId, String deviceInfo,
            String sdkVersion) {
        // The body matches getBindGuestLogin's (only thirdPartyType 9) but goes to the guestLogin
        // endpoint.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", ChannelType.GUEST);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.guestLogin(body);
    }

    /**
     * 通行证登入
     */
    public Observable<UserResponse> loginByPassport(SdkCredentials bodyParameters) {
        RequestParams params = new RequestParams();
        params.put("passportId", bodyParameters.getAccount());
        params.put("password", bodyParameters.getPassword());
        // Only a null check: an empty captcha string is still sent, unlike bindSeasunAccount,
        // which also drops empty keys.
        if (bodyParameters.getCaptcha() != null) {
            params.put("captcha", bodyParameters.getCaptcha());
        }
        // The region value travels under the passwordSignType key, and only when non-null.
        if (bodyParameters.getRegion() != null) {
            params.put("passwordSignType", bodyParameters.getRegion());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.loginByPassport(body);
    }

    /**
     * 使用本地的accessToken向服务器验证登录和更新登录token
     */
    public Observable<UserResponse> loginByToken(String appId, String deviceId, String deviceInfo,
            String sdkVersion, String userId, String accessToken) {
        // Refreshes the SDK's own session with uid and token only, posted to loginByToken; the
        // eight-argument overload further down adds third-party fields and uses
        // thirdPartyLoginByToken.
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("token", accessToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.loginByToken(body);
    }


    /**
     * 查询迁移账号的绑定信息
     */
    public Single<MarvelousUserData> marvelousGetBind(String productId, String deviceId,
            String deviceInfo, String sdkVersion, String marvelousAccessToken, String marvelousIdToken,
            String findBindNonce) {
        // Requires marvelousServiceApi, which exists only if extra info was non-empty at
        // construction. This is also the only method here that returns a Single rather than an
        // Observable.
        RequestParams params = new RequestParams();
        params.put("marvelousAccessToken", marvelousAccessToken);
        params.put("marvelousIdToken",marvelousIdToken );
        params.put("findBindNonce", findBindNonce);
        // Uses toJson, not toJsonSequence, and sends through the second client.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJson());
        return marvelousServiceApi.getBind(body);
    }

    /**
     * 同账号绑定，附带迁移账号信息
     */
    public Observable<MigrateBindResponse> migrateBind(String appId, String deviceId, String deviceInfo,
            String sdkVersion, int thirdPartyType, String accessToken,
            String thirdPartyUid, String marvelousUId, String marvelousToken, String ext) {
        // appId, deviceId, deviceInfo and sdkVersion are not put in the body.
        RequestParams params = new RequestParams();
        // Carries the third-party credentials together with marvelousUId and marvelousToken; the
        // last migrateBind overload sends migrateIdToken in place of these two.
        params.put("thirdPartyType", thirdPartyType);
        params.put("accessToken", accessToken);
        params.put("thirdPartyUid", thirdPartyUid);
        params.put("marvelousUId", marvelousUId);
        params.put("marvelousToken", marvelousToken);
        params.put("ext", ext);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.migrateBind(body);
    }

    /**
     * 读取协议，提交阅读类型
     */

    public Observable<BaseResponse> readUserLaAndPrivacyPolicy(String type) {
        RequestParams params = new RequestParams();
        // type is passed through as given; no check of its value is made here.
        params.put("type", type);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.readUserLaAndPrivacyPolicy(body);
    }

    public Observable<UserResponse> register(PassportInfo bodyParameters) {
        // The passport id is sent under the email key, and getPassportPhone goes under
        // passwordSignType when it is non-null.
        RequestParams params = new RequestParams();
        params.put("email", bodyParameters.getPassportId());//注册邮件
        params.put("password", bodyParameters.getPassword());//注册密码
        params.put("captcha", bodyParameters.getCaptcha());//邮箱验证码
        params.put("ts", System.currentTimeMillis());
        if (bodyParameters.getPassportPhone() != null) {
            params.put("passwordSignType", bodyParameters.getPassportPhone());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.register(body);
    }

    public Observable<UserResponse> registerBind(PassportInfo bodyParameters) {

        RequestParams params = new RequestParams();
        params.put("email", bodyParameters.getPassportId());//注册邮件
        params.put("password", bodyParameters.getPassword());//注册密码
        params.put("captcha", bodyParameters.getCaptcha());
        params.put("ts", System.currentTimeMillis());
        // Same body as register plus uid and token from the user data stored in SdkConfig, each
        // read by its own loadUserData call, so a saved login is expected before this is called.
        params.put("uid", SdkConfig.getInstance().loadUserData().userId);
        params.put("token", SdkConfig.getInstance().loadUserData().token);
        if (bodyParameters.getPassportPhone() != null) {
            params.put("passwordSignType", bodyParameters.getPassportPhone());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.registerBind(body);
    }

    /**
     * Rebuilds only the main client from the current server address, while marvelousServiceApi
     * keeps the address it was built with. Observables returned before this call still use the old
     * client.
     */
    public void resetServiceApi() {
        this.serviceApi = new RetrofitFactory().createRetrofit(SdkConfig.getInstance().getServerUrl())
                .create(ServiceApi.class);
    }


    /**
     * 恢复账号
     */
    public Observable<UserResponse> restoreAccount(String appId, String deviceId, String deviceInfo,
            String sdkVersion, String uid, String token) {
        // Returns UserResponse, whereas cancelAccount's identical body yields only BaseResponse.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.restoreAccount(body);
    }

    /**
     * 申请发送注册邮件
     */
    public Observable<BaseResponse> sendRegisterEmail(Token request) {
        // Only passportId and a millisecond ts are sent.
        RequestParams params = new RequestParams();
        params.put("passportId", request.getPassportId());
        params.put("ts", System.currentTimeMillis());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.sendRegisterEmail(body);
    }

    public Observable<UpdateCaptchaResponse> updateCaptcha(ProgressEntry entry) {
        RequestParams params = new RequestParams();
        // The entry's passportId, width and height are passed as given, with no range check here,
        // plus a millisecond ts.
        params.put("passportId", entry.getPassportId());
        params.put("width", entry.getWidth());
        params.put("height", entry.getHeight());
        params.put("ts", System.currentTimeMillis());

        // Sends a map from toMap instead of a JSON body.
        return serviceApi.updateCaptcha(params.toMap());
    }

    public Observable<UserResponse> verifyAccount(String appId, String deviceId, String deviceInfo,
            String sdkVersion, int bindAccountType, String bindToken, String bindUid,
            String bindSecretInfo) {
        // Same third-party fields as bindAccount but without uid and token, posted to the
        // verifyAccount endpoint.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", bindAccountType);
        params.put("accessToken", bindToken);
        params.put("thirdPartyUid", bindUid);
        params.put("ext", bindSecretInfo);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.verifyAccount(body);
    }

    /**
     * 验证输入的迁移码
     */
    
    public Observable<CheckMigrateCodeResponse> verifyInputMigrateCode(String appId, String deviceId,
            String deviceInfo, String sdkVersion, String migrateCode) {
        RequestParams params = new RequestParams();
        params.put("migrateCode", migrateCode);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.verifyInputMigrateCode(body);
    }

    /**
     * 使用本地的accessToken向服务器验证第三方登录和更新登录token
     */

    public Observable<UserResponse> loginByToken(String appId, String deviceId, String deviceInfo,
            String sdkVersion, String uid, String token, int thirdPartyLogin,
            String thirdPartyToken) {
        // Combines the SDK session (uid and token) with the channel's token and posts to
        // thirdPartyLoginByToken.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("thirdPartyType", thirdPartyLogin);
        params.put("accessToken", thirdPartyToken);
        // Only Twitter adds ext: with thirdPartyLogin 5 the Twitter secret from SdkConfig is sent,
        // while for example 1 (GOOGLE) sends no ext key at all.
        if (thirdPartyLogin == ChannelType.TWITTER) {
            params.put("ext", SdkConfig.getInstance().getTwitterSecret());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.thirdPartyLoginByToken(body);
    }

    /**
     * 迁移绑定
     *
     * @param migrateIdToken   迁移id
     */
    public Observable<MigrateBindResponse> migrateBind(String appId, String deviceId,
            String deviceInfo, String sdkVersion, int bindAccountType, String accessToken,
            String userIdThirdParty, String migrateIdToken, String ext) {
        // Differs from the earlier migrateBind by sending migrateIdToken in place of marvelousUId
        // and marvelousToken; both go to the same migrateBind endpoint.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", bindAccountType);
        params.put("accessToken", accessToken);
        params.put("thirdPartyUid", userIdThirdParty);
        params.put("migrateIdToken", migrateIdToken);
        params.put("ext", ext);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.migrateBind(body);
    }
}
