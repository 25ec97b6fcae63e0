/*
 * Turns account model objects into RetrofitManager Observables for AccountPresenter. Before
 * sending, every method that carries a password trims it, hashes it with Md5Digest.md5Bytes and
 * Base64-encodes the bytes. It writes the result back into the model object. The other calls
 * forward their argument unchanged.
 */
package app.account.remote;

import account.model.AccessTokenInfo;
import account.model.ClientCredentials;
import account.model.PassportInfo;
import account.model.ProgressEntry;
import account.model.SdkCredentials;
import account.model.Token;

import app.account.presenter.AccountPresenter;

import util.digest.Md5Digest;

import android.util.Base64;

import com.velberia.xgoversea.android.network.RetrofitManager;
import com.velberia.xgoversea.android.network.base.BaseResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;
import com.velberia.xgoversea.android.network.entity.passport.ForgotPasswordResponse;
import com.velberia.xgoversea.android.network.entity.passport.GetPrivacyPolicyResponse;
import com.velberia.xgoversea.android.network.entity.passport.UpdateCaptchaResponse;

import io.reactivex.rxjava3.core.Observable;

public class PassportApi {
    public PassportApi(AccountPresenter accountPresenter) {
    }

    public Observable<UserResponse> loginByPassport(SdkCredentials credentials) {
        // Trimming first means "  secret " and "secret" produce the same hash, so surrounding
        // spaces never reach the server.
        String pwd = credentials.getPassword().trim();
        // NO_WRAP keeps the Base64 output on one line, with no line terminators inside the value.
        pwd = new String(Base64.encode(Md5Digest.md5Bytes(pwd), Base64.NO_WRAP));

        // Writes the hash back into the caller's object, so the plain password is gone from it and
        // a second call with the same object would hash the hash.
        credentials.setPassword(pwd);

        return RetrofitManager.getInstance().loginByPassport(credentials);
    }

    public Observable<UserResponse> register(PassportInfo passportInfo) {
        String pwd = passportInfo.getPassword().trim();
        pwd = new String(Base64.encode(Md5Digest.md5Bytes(pwd), Base64.NO_WRAP));
        passportInfo.setPassword(pwd);
        return RetrofitManager.getInstance().register(passportInfo);
    }

    public Observable<BaseResponse> sendRegisterEmail(Token token) {
        return RetrofitManager.getInstance().sendRegisterEmail(token);
    }

    public Observable<UserResponse> registerBind(PassportInfo passportInfo) {
        String pwd = passportInfo.getPassword().trim();
        pwd = new String(Base64.encode(Md5Digest.md5Bytes(pwd), Base64.NO_WRAP));
        passportInfo.setPassword(pwd);
        return RetrofitManager.getInstance().registerBind(passportInfo);
    }

    /**
     * No hashing here; the credentials are sent as given.
     */
    public Observable<ForgotPasswordResponse> forgotPassword(ClientCredentials clientCredentials) {
        return RetrofitManager.getInstance().forgotPassword(clientCredentials);
    }

    /**
     * Only the new password is hashed and written back.
     */
    public Observable<UserResponse> changePassword(AccessTokenInfo accessTokenInfo) {
        String pwd = accessTokenInfo.getNewPassword().trim();
        pwd = new String(Base64.encode(Md5Digest.md5Bytes(pwd), Base64.NO_WRAP));
        accessTokenInfo.setNewPassword(pwd);
        return RetrofitManager.getInstance().changePassword(accessTokenInfo);
    }

    public Observable<UpdateCaptchaResponse> updateCaptcha(ProgressEntry entry) {
        return RetrofitManager.getInstance().updateCaptcha(entry);
    }

    public Observable<GetPrivacyPolicyResponse> fetchPrivacyPolicy () {
        return RetrofitManager.getInstance().getUserLaAndPrivacyPolicy();
    }

    public Observable<BaseResponse> readPrivacyPolicy (String policyId) {
        return RetrofitManager.getInstance().readUserLaAndPrivacyPolicy(policyId);
    }
}
