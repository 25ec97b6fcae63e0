package com.velberia.xgoversea.android.network;

import com.velberia.xgoversea.android.network.base.BaseResponse;
import com.velberia.xgoversea.android.network.entity.migrate.CheckMigrateCodeResponse;
import com.velberia.xgoversea.android.network.entity.migrate.MigrateBindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;
import com.velberia.xgoversea.android.network.entity.passport.ForgotPasswordResponse;
import com.velberia.xgoversea.android.network.entity.passport.GetPrivacyPolicyResponse;
import com.velberia.xgoversea.android.network.entity.passport.UpdateCaptchaResponse;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Created by RetrofitManager with SdkConfig's server URL as its base URL. Every body is the signed
 * JSON that RetrofitManager builds; only updateCaptcha sends its signed params as a query.
 */
public interface ServiceApi {

    /**
     * Retrofit sends the Content-Type given here in place of the media type the RequestBody
     * carries. This is why every JSON endpoint declares it the same way.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/config")
    Observable<ConfigResponse> getConfigFromServer(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/guest/login")
    Observable<UserResponse> guestLogin(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/bind/get")
    Observable<UserResponse> getBind(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/account/verify")
    Observable<UserResponse> verifyAccount(@Body RequestBody body);

    /**
     * thirdPartyLoginByToken and loginByToken differ only in path; both reply with UserResponse,
     * like most of the login, register and account calls.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/login/third-party-token")
    Observable<UserResponse> thirdPartyLoginByToken(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/login/token")
    Observable<UserResponse> loginByToken(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/bind")
    Observable<BindResponse> bindAccount(@Body RequestBody body);

    /**
     * Only cancelAccount, sendRegisterEmail and readUserLaAndPrivacyPolicy reply with the plain
     * BaseResponse; every other call has its own typed reply.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/account/cancel")
    Observable<BaseResponse> cancelAccount(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/account/restore")
    Observable<UserResponse> restoreAccount(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/migrate/bind")
    Observable<MigrateBindResponse> migrateBind(@Body RequestBody body);

    /**
     * checkMigrateCode and verifyInputMigrateCode share the CheckMigrateCodeResponse type and
     * differ only in path.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/migrate/check-code")
    Observable<CheckMigrateCodeResponse> checkMigrateCode(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/migrate/verify-code")
    Observable<CheckMigrateCodeResponse> verifyInputMigrateCode(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/passport/login")
    Observable<UserResponse> loginByPassport(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/passport/register")
    Observable<UserResponse> register(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/passport/register-bind")
    Observable<UserResponse> registerBind(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/passport/register-email")
    Observable<BaseResponse> sendRegisterEmail(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/passport/forgot-password")
    Observable<ForgotPasswordResponse> forgotPassword(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/passport/change-password")
    Observable<UserResponse> changePassword(@Body RequestBody body);

    /**
     * This is the only GET and the only call without a body, so it declares no Content-Type.
     * Retrofit URL-encodes each map entry into the query string and throws
     * IllegalArgumentException on a null key or value.
     */
    @Headers({"Accept: application/json"})
    @GET("/passport/captcha")
    Observable<UpdateCaptchaResponse> updateCaptcha(@QueryMap Map<String, String> params);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/agreement")
    Observable<GetPrivacyPolicyResponse> getUserLaAndPrivacyPolicy(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/sdk/agreement/read")
    Observable<BaseResponse> readUserLaAndPrivacyPolicy(@Body RequestBody body);

}
