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

/**
 * Builds request bodies from RequestParams and sends them through ServiceApi. There is one
 * instance per process.
 */
public class RetrofitManager {

    private static volatile RetrofitManager instance;

    private ServiceApi serviceApi;

    private MarvelousServiceApi marvelousServiceApi;


    /**
     * The server URL is read once, here. SdkConfig must be initialised first, and later URL
     * changes need resetServiceApi.
     */
    private RetrofitManager() {
        this.serviceApi = new RetrofitFactory().createRetrofit(SdkConfig.getInstance().getServerUrl())
                .create(ServiceApi.class);

        // The second client exists only when extra info is non-empty. Otherwise
        // marvelousServiceApi stays null.
        if (!SdkConfig.getInstance().getExtraInfo().isEmpty()){
            this.marvelousServiceApi = new RetrofitFactory().createRetrofit(SdkConfig.getInstance().getExtraInfo())
                    .create(MarvelousServiceApi.class);
        }
    }

    /**
     * Uses the same lock object as XGOverseaSDK.getInstance, so the two singletons are never
     * created at the same moment.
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
    public Observable<BindResponse> bindAccount(String appKey, String appSecret, String clientId,
            String clientSecret, String uid, String token, int bindAccountType, String bindToken,
            String bindUid, String bindSecretInfo) {
        // appKey, appSecret, clientId and clientSecret are not put in the body. Many methods below
        // share this pattern.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("thirdPartyType", bindAccountType);
        params.put("accessToken", bindToken);
        params.put("thirdPartyUid", bindUid);
        params.put("ext", bindSecretInfo);

        // The body is built after all put calls. A field added after this line would not be sent.
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.bindAccount(route);
    }

    public Observable<BindResponse> bindSeasunAccount(String uid, String token, String passportId,
            String password, String verifyKey, String region) {
        // The type is fixed to OVERSEA_PASSPORT (6), and the region travels in ext.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("thirdPartyType", ChannelType.OVERSEA_PASSPORT);
        params.put("passportId", passportId);
        params.put("password", password);
        params.put("ext", region);

        // The captcha is omitted when it is null or empty. An empty value is never sent.
        if (verifyKey != null && !verifyKey.isEmpty()) {
            params.put("captcha", verifyKey);
        }
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.bindAccount(route);
    }

    /**
     * 注销账号
     */
    public Observable<BaseResponse> cancelAccount(String appKey, String appSecret, String clientId,
            String clientSecret, String uid, String token) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.cancelAccount(route);
    }

    /**
     * 通行证修改密码
     */
    public Observable<UserResponse> changePassword(AccessTokenInfo bodyParameters) {
        // userId carries the email, accessToken the new password, and refreshToken the captcha.
        RequestParams params = new RequestParams();
        params.put("email", bodyParameters.getEmail());
        params.put("newPassword", bodyParameters.getNewPassword());
        params.put("captcha", bodyParameters.getCaptcha());
        // ts is the current time in epoch milliseconds.
        params.put("ts", System.currentTimeMillis());
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.changePassword(route);
    }

    /**
     * 验证迁移码
     *
     * @param migrateCode  加密的码
     */

    public Observable<CheckMigrateCodeResponse> checkMigrateCode(String appKey, String appSecret,
            String clientId, String clientSecret, String migrateCode) {
        RequestParams params = new RequestParams();
        // The code is sent under enMigrateCode. verifyInputMigrateCode uses migrateCode instead.
        params.put("enMigrateCode", migrateCode);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.checkMigrateCode(route);
    }

    /**
     * 通行证忘记密码
     */
    public Observable<ForgotPasswordResponse> forgotPassword(ClientCredentials email) {
        RequestParams params = new RequestParams();
        // clientId carries the passport ID and clientSecret the captcha.
        params.put("passportId", email.getPassportId());
        params.put("captcha", email.getCaptcha());
        params.put("ts", System.currentTimeMillis());
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.forgotPassword(route);
    }

    /**
     * 查询用户的账号绑定信息
     */
    public Observable<UserResponse> getBind(String appKey, String appSecret, String clientId,
            String clientSecret, int thirdPartyLogin, String accessToken, String thirdPartyUid,
            String ext) {
        // No uid or token is sent. The lookup uses only the third-party type, token, UID and ext.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", thirdPartyLogin);
        params.put("accessToken", accessToken);
        params.put("thirdPartyUid", thirdPartyUid);
        params.put("ext", ext);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getBind(route);
    }

    /**
     * 游客登陆的账号绑定信息查询
     */
    public Observable<UserResponse> getBindGuestLogin(String appKey, String appSecret,
            String clientId, String clientSecret) {
        RequestParams params = new RequestParams();
        // Sends only the GUEST type (9), to the same endpoint as getBind.
        params.put("thirdPartyType", ChannelType.GUEST);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getBind(route);
    }

    /**
     * 从服务器获取配置
     */
    public Observable<ConfigResponse> getConfigFromServer(String appKey, String appSecret,
            String clientId, String clientSecret) {
        RequestParams params = new RequestParams();
        // Built from an empty parameter set, so it holds no fields of its own.
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getConfigFromServer(route);
    }

    /**
     * 获得UserLa和Privacy地址
     */
    public Observable<GetPrivacyPolicyResponse> getUserLaAndPrivacyPolicy() {
        RequestParams params = new RequestParams();
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.getUserLaAndPrivacyPolicy(route);
    }

    /**
     * 游客登录
     */
    public Observable<UserResponse> guestLogin(String appKey, String appSecret, String clientId,
            String clientSecret) {
        RequestParams params = new RequestParams();
        // Only thirdPartyType GUEST (9) is sent. No uid or token is included.
        params.put("thirdPartyType", ChannelType.GUEST);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.guestLogin(route);
    }

    /**
     * 通行证登入
     */
    public Observable<UserResponse> loginByPassport(SdkCredentials bodyParameters) {
        // appKey carries the passport ID and appSecret the password.
        RequestParams params = new RequestParams();
        params.put("passportId", bodyParameters.getAccount());
        params.put("password", bodyParameters.getPassword());
        // Only null is skipped here, so an empty captcha or region is still sent.
        // bindSeasunAccount differs: it also skips an empty captcha.
        if (bodyParameters.getCaptcha() != null) {
            params.put("captcha", bodyParameters.getCaptcha());
        }
        if (bodyParameters.getRegion() != null) {
            params.put("passwordSignType", bodyParameters.getRegion());
        }
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.loginByPassport(route);
    }

    /**
     * 使用本地的accessToken向服务器验证登录和更新登录token
     */
    public Observable<UserResponse> loginByToken(String appKey, String appSecret, String clientId,
            String clientSecret, String userId, String accessToken) {
        // Sends uid and token only. The overload further down adds third-party fields and calls a
        // different endpoint.
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("token", accessToken);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.loginByToken(route);
    }


    /**
     * 查询迁移账号的绑定信息
     */
    public Single<MarvelousUserData> marvelousGetBind(String appKey, String appSecret,
            String clientId, String clientSecret, String marvelousAccessToken, String marvelousIdToken,
            String findBindNonce) {
        RequestParams params = new RequestParams();
        params.put("marvelousAccessToken", marvelousAccessToken);
        params.put("marvelousIdToken",marvelousIdToken );
        params.put("findBindNonce", findBindNonce);
        // Uses toJson, not toJsonSequence, and sends through the second client.
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJson());
        // Needs marvelousServiceApi, which is null if extra info was empty when this instance was
        // built.
        return marvelousServiceApi.getBind(route);
    }

    /**
     * 同账号绑定，附带迁移账号信息
     */
    public Observable<MigrateBindResponse> migrateBind(String cid, String secret, String symbol,
            String sign, int accessTokenThirdParty, String userIdThirdParty,
            String marvelousAccessToken, String marvelousIdToken, String marvelousUId, String ext) {
        // cid, secret, symbol and sign are not put in the body.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", accessTokenThirdParty);
        params.put("accessToken", userIdThirdParty);
        params.put("thirdPartyUid", marvelousAccessToken);
        params.put("marvelousUId", marvelousIdToken);
        params.put("marvelousToken", marvelousUId);
        params.put("ext", ext);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.migrateBind(route);
    }

    /**
     * 读取协议，提交阅读类型
     */

    public Observable<BaseResponse> readUserLaAndPrivacyPolicy(String type) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.readUserLaAndPrivacyPolicy(route);
    }

    public Observable<UserResponse> register(PassportInfo bodyParameters) {
        RequestParams params = new RequestParams();
        // passportId, passportName and passportEmail carry the email, password and captcha. A
        // non-null passportPhone goes in passwordSignType.
        params.put("email", bodyParameters.getPassportId());//注册邮件
        params.put("password", bodyParameters.getPassword());//注册密码
        params.put("captcha", bodyParameters.getCaptcha());//邮箱验证码
        params.put("ts", System.currentTimeMillis());
        if (bodyParameters.getPassportPhone() != null) {
            params.put("passwordSignType", bodyParameters.getPassportPhone());
        }
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.register(route);
    }

    public Observable<UserResponse> registerBind(PassportInfo bodyParameters) {

        // Same fields as register, plus uid and token taken from the stored user data, sent to
        // registerBind.
        RequestParams params = new RequestParams();
        params.put("email", bodyParameters.getPassportId());//注册邮件
        params.put("password", bodyParameters.getPassword());//注册密码
        params.put("captcha", bodyParameters.getCaptcha());
        params.put("ts", System.currentTimeMillis());
        params.put("uid", SdkConfig.getInstance().loadUserData().userId);
        params.put("token", SdkConfig.getInstance().loadUserData().token);
        if (bodyParameters.getPassportPhone() != null) {
            params.put("passwordSignType", bodyParameters.getPassportPhone());
        }
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.registerBind(route);
    }

    /**
     * Rebuilds only the main client from the current server URL. The second client keeps the base
     * URL it was built with.
     */
    public void resetServiceApi() {
        this.serviceApi = new RetrofitFactory().createRetrofit(SdkConfig.getInstance().getServerUrl())
                .create(ServiceApi.class);
    }


    /**
     * 恢复账号
     */
    public Observable<UserResponse> restoreAccount(String appKey, String appSecret, String clientId,
            String clientSecret, String email, String captcha) {
        RequestParams params = new RequestParams();
        // Email and captcha are sent under the keys uid and token.
        params.put("uid", email);
        params.put("token", captcha);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.restoreAccount(route);
    }

    /**
     * 申请发送注册邮件
     */
    public Observable<BaseResponse> sendRegisterEmail(Token email) {
        RequestParams params = new RequestParams();
        // Token.getToken carries the passport ID.
        params.put("passportId", email.getPassportId());
        params.put("ts", System.currentTimeMillis());
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.sendRegisterEmail(route);
    }

    public Observable<UpdateCaptchaResponse> updateCaptcha(ProgressEntry loginName) {
        RequestParams params = new RequestParams();
        params.put("passportId", loginName.getPassportId());
        params.put("width", loginName.getWidth());
        params.put("height", loginName.getHeight());
        params.put("ts", System.currentTimeMillis());

        // Sends a map from toMap instead of a JSON body.
        return serviceApi.updateCaptcha(params.toMap());
    }

    public Observable<UserResponse> verifyAccount(String appKey, String appSecret, String clientId,
            String clientSecret, int bindAccountType, String bindId, String bindToken,
            String bindSecretInfo) {
        RequestParams params = new RequestParams();
        // bindId is sent as accessToken and bindToken as thirdPartyUid.
        params.put("thirdPartyType", bindAccountType);
        params.put("accessToken", bindId);
        params.put("thirdPartyUid", bindToken);
        params.put("ext", bindSecretInfo);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.verifyAccount(route);
    }

    /**
     * 验证输入的迁移码
     */
    
    public Observable<CheckMigrateCodeResponse> verifyInputMigrateCode(String cid, String secret,
            String symbol, String sign, String migrateCode) {
        RequestParams params = new RequestParams();
        // Sends the code as given, under migrateCode.
        params.put("migrateCode", migrateCode);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.verifyInputMigrateCode(route);
    }

    /**
     * 使用本地的accessToken向服务器验证第三方登录和更新登录token
     */

    public Observable<UserResponse> loginByToken(String appKey, String appSecret, String clientId,
            String clientSecret, String uid, String token, int thirdPartyLogin,
            String thirdPartyToken) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("thirdPartyType", thirdPartyLogin);
        params.put("accessToken", thirdPartyToken);
        // Only TWITTER (5) adds ext, taken from SdkConfig's Twitter secret. Other types send no
        // ext.
        if (thirdPartyLogin == ChannelType.TWITTER) {
            params.put("ext", SdkConfig.getInstance().getTwitterSecret());
        }
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.thirdPartyLoginByToken(route);
    }

    /**
     * 迁移绑定
     *
     * @param migrateIdToken   迁移id
     */
    public Observable<MigrateBindResponse> migrateBind(String appKey, String appSecret,
            String clientId, String clientSecret, int bindAccountType, String accessToken,
            String userIdThirdParty, String migrateIdToken, String ext) {
        // Sends migrateIdToken in place of the marvelous fields. Both migrateBind overloads use
        // the same endpoint.
        RequestParams params = new RequestParams();
        params.put("thirdPartyType", bindAccountType);
        params.put("accessToken", accessToken);
        params.put("thirdPartyUid", userIdThirdParty);
        params.put("migrateIdToken", migrateIdToken);
        params.put("ext", ext);
        RequestBody route = RequestBody.create(MediaType.parse("application/json"), params.toJsonSequence());
        return serviceApi.migrateBind(route);
    }
}
