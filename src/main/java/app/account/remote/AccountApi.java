/*
 * Builds the account-level requests (bind lookup, config, guest login, account binding, verify,
 * restore, token login, cancel, migration) as Observables from RetrofitManager. Most methods read
 * the app id, device id, SDK version and device info from SdkConfig at each call, so later config
 * changes affect the next request. They pass these values in the order app id, device id, device
 * info, SDK version. Nothing is subscribed here; scheduling and result handling are up to the
 * caller.
 */
package app.account.remote;

import account.model.SdkCredentials;

import app.sdk.core.SdkConfig;

import util.digest.Md5Digest;

import android.util.Base64;

import com.velberia.xgoversea.android.network.RetrofitManager;
import com.velberia.xgoversea.android.network.base.BaseResponse;
import com.velberia.xgoversea.android.network.entity.migrate.CheckMigrateCodeResponse;
import com.velberia.xgoversea.android.network.entity.migrate.MigrateBindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

import io.reactivex.rxjava3.core.Observable;

public class AccountApi {
    public AccountApi() {
    }
    /**
     * The app id goes in as the first argument under the local name identityApi; the ordering
     * matches the other methods.
     */
    public Observable<UserResponse> getBind(int type, String accessToken, String thirdPartyUid, String ext) {
        String identityApi = SdkConfig.getInstance().getAppId();
        String uuid = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();
        return RetrofitManager.getInstance().getBind(identityApi, uuid, deviceInfo, sdkVersion, type, accessToken, thirdPartyUid, ext);
    }

    public Observable<ConfigResponse> queryConfig() {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();
        return RetrofitManager.getInstance().getConfigFromServer(appId, deviceId, deviceInfo, sdkVersion);
    }

    public Observable<UserResponse> guestLogin() {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();

        return RetrofitManager.getInstance().guestLogin(appId, deviceId, deviceInfo, sdkVersion);
    }

    /**
     * The uid and token passed in go ahead of the bind type and third-party access token. A fixed
     * empty string fills the slot before ext.
     */
    public Observable<BindResponse> bindAccount(String uid, String token, int type, String accessToken, String ext) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();

        return RetrofitManager.getInstance().bindAccount(appId, deviceId, deviceInfo, sdkVersion, uid, token, type, accessToken,"", ext);
    }

    public Observable<UserResponse> verifyAccount(int type, String accessToken, String thirdPartyUid, String ext) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();

        return RetrofitManager.getInstance().verifyAccount(appId, deviceId, deviceInfo, sdkVersion, type, accessToken, thirdPartyUid, ext);
    }

    /**
     * Differs from the other binds: it takes no device fields and reads the uid and token from
     * SdkConfig instead of parameters. It therefore depends on SdkConfig already holding a
     * session.
     */
    public Observable<BindResponse> bindSeasunAccount(SdkCredentials credentials, String code) {
        // Hashes the trimmed password the way PassportApi does, but builds a new string and leaves
        // credentials' password unchanged.
        String pwd = new String(Base64.encode(Md5Digest.md5Bytes(credentials.getPassword().trim()), Base64.NO_WRAP));
        String passportId = credentials.getAccount();
        String captcha = credentials.getCaptcha();
        String uid = SdkConfig.getInstance().getUid();
        String token = SdkConfig.getInstance().getToken();

        return RetrofitManager.getInstance().bindSeasunAccount(uid, token, passportId, pwd, captcha, code);
    }

    public Observable<UserResponse> restoreAccount(String uid,String token) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();

        return RetrofitManager.getInstance().restoreAccount(appId, deviceId, deviceInfo, sdkVersion, uid, token);
    }

    public Observable<UserResponse> getBindGuestLogin() {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();

        return RetrofitManager.getInstance().getBindGuestLogin(appId, deviceId, deviceInfo, sdkVersion);
    }

    public Observable<UserResponse> loginByToken(String uid, String token, int type, String accessToken) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();

        return RetrofitManager.getInstance().loginByToken(appId, deviceId, deviceInfo, sdkVersion, uid, token, type, accessToken);
    }

    public Observable<BaseResponse> cancelAccount(String uid, String token) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();

        return RetrofitManager.getInstance().cancelAccount(appId, deviceId, deviceInfo, sdkVersion, uid, token);
    }

    // migrate bind
    public Observable<MigrateBindResponse> migrateBind(int status, String accountId, String type, String code, String sign) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();
        return RetrofitManager.getInstance().migrateBind(appId, deviceId, deviceInfo, sdkVersion, status, accountId, type, code, sign);
    }
    /**
     * Same request as migrateBind, with the access token in the account id slot plus
     * upperProductId, which selects RetrofitManager's longer migrateBind overload.
     */
    public Observable<MigrateBindResponse> migrateBindWithCode(int status, String accessToken, String type, String code, String sign, String upperProductId ) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();
        return RetrofitManager.getInstance().migrateBind(appId, deviceId, deviceInfo, sdkVersion, status, accessToken, type, code, sign, upperProductId);
    }

    // check migrate Code
    public Observable<CheckMigrateCodeResponse> checkMigrateCode(String code) {
        String appId = SdkConfig.getInstance().getAppId();
        String deviceId = SdkConfig.getInstance().getDeviceId();
        String sdkVersion = SdkConfig.getInstance().getSdkVersion();
        String deviceInfo = SdkConfig.getInstance().getDeviceInfo();
        return RetrofitManager.getInstance().checkMigrateCode(appId, deviceId, deviceInfo, sdkVersion, code);
    }
}
