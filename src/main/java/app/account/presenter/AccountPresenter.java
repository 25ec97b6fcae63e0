/*
 * Runs the account flows (register, login, email code, bind-registration, forgot and change
 * password, captcha refresh, privacy policy) through PassportApi on the RxJava io scheduler and
 * reports results on the Android main thread through the caller's callback. Methods that take user
 * input check required fields locally first and report a failure without touching the network when
 * a check fails. Each response is split on isSuccess(): success goes to the callback's success
 * method, otherwise the server's code and msg go to its failure method. Every subscription is kept
 * in one shared CompositeDisposable so clearDisposables() can cancel all pending requests at once.
 */
package app.account.presenter;

import account.model.AccessTokenInfo;
import account.model.ClientCredentials;
import account.model.PassportInfo;
import account.model.ProgressEntry;
import account.model.SdkCredentials;
import account.model.Token;

import app.account.remote.PassportApi;
import app.sdk.core.SdkConfig;
import app.sdk.util.PasswordValidator;
import app.user.callback.CancelableCallback;
import app.user.callback.ForgotPasswordCallback;
import app.user.callback.PrivacyPolicyCallback;
import app.user.callback.TokenCallback;
import app.user.callback.UserCallback;
import app.user.callback.UserInfoCallback;
import app.user.callback.UserLoginCallback;

import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.NetworkExceptionConsumer;
import com.velberia.xgoversea.android.network.base.BaseResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;
import com.velberia.xgoversea.android.network.entity.passport.ForgotPasswordResponse;
import com.velberia.xgoversea.android.network.entity.passport.GetPrivacyPolicyResponse;
import com.velberia.xgoversea.android.network.entity.passport.UpdateCaptchaResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AccountPresenter {
    /**
     * Volatile so that the double-checked locking in getInstance() never hands out a reference to
     * a partly built presenter on another thread.
     */
    private static volatile AccountPresenter instance;
    private PassportApi passportApi;
    /**
     * Shared by every request this presenter starts; entries stay here until clearDisposables() is
     * called.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public AccountPresenter() {
        passportApi = new PassportApi(this);
    }

    /**
     * Lazily creates the shared presenter; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AccountPresenter getInstance() {
        if (instance == null) {
            synchronized (AccountPresenter.class) {
                if (instance == null) {
                    instance = new AccountPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run in order: empty password, then empty captcha, then password format, and the first
     * failure is the only one reported. An empty password therefore yields PASSWORD_IS_EMPTY, not
     * INVALID_PASSWORD_FORMAT.
     */
    public void registerAccount(final UserCallback callback, PassportInfo passportInfo) {
        if (passportInfo.getPassword().isEmpty()) {
            callback.onUserRequestFailure(ErrorCode.PASSWORD_IS_EMPTY, SdkConfig.getInstance().getStringResource("pwd_not_allow_empty"));
            return;
        }
        // Unlike loginAccount, there is no null guard here, so passportInfo must carry a non-null
        // captcha or isEmpty() throws before any callback runs.
        if (passportInfo.getCaptcha().isEmpty()) {
            callback.onUserRequestFailure(ErrorCode.CAPTCHA_IS_EMPTY, SdkConfig.getInstance().getStringResource("captcha_not_allow_empty"));
            return;
        }
        if (!PasswordValidator.isValidPassword(passportInfo.getPassword())) {
            callback.onUserRequestFailure(ErrorCode.INVALID_PASSWORD_FORMAT, SdkConfig.getInstance().getStringResource("invalid_password_format"));
            return;
        }
        // PassportApi.register overwrites passportInfo's password with its hashed form before
        // sending, so the caller's object no longer holds the plain text after this call.
        Disposable disposable = passportApi.register(passportInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                    @Override
                    public void accept(UserResponse userResponse) {
                        if (userResponse.isSuccess()) {
                            callback.onSuccess(userResponse);
                        } else {
                            callback.onUserRequestFailure(userResponse.code, userResponse.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onUserRequestFailure(throwable.hashCode(), msg);
                    }
                });
        // Tracked so that clearDisposables() can cancel the request; after that, neither consumer
        // calls back.
        disposables.add(disposable);
    }

    /**
     * The account and password must be non-empty; the captcha is optional.
     */
    public void loginAccount(final UserInfoCallback callback, SdkCredentials sdkCredentials) {
        if (sdkCredentials.getAccount().isEmpty()) {
            callback.onLoginFailure(ErrorCode.PASSPORT_ID_IS_EMPTY, SdkConfig.getInstance().getStringResource("account_not_allow_empty"));
            return;
        }
        if (sdkCredentials.getPassword().isEmpty()) {
            callback.onLoginFailure(ErrorCode.PASSWORD_IS_EMPTY, SdkConfig.getInstance().getStringResource("pwd_not_allow_empty"));
            return;
        }
        // A null captcha means none is being sent and passes; only a present but empty captcha is
        // rejected.
        if (sdkCredentials.getCaptcha() != null && sdkCredentials.getCaptcha().isEmpty()) {
            callback.onLoginFailure(ErrorCode.CAPTCHA_IS_EMPTY, SdkConfig.getInstance().getStringResource("captcha_not_allow_empty"));
            return;
        }
        // loginByPassport replaces the password on sdkCredentials with its hash, so retrying with
        // the same object would hash the already hashed value. Rebuild or reset the credentials
        // before a retry.
        Disposable disposable = passportApi.loginByPassport(sdkCredentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                    @Override
                    public void accept(UserResponse userResponse) {
                        if (userResponse.isSuccess()) {
                            callback.onSuccess(userResponse);
                        } else {
                            callback.onLoginFailure(userResponse.code, userResponse.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onLoginFailure(throwable.hashCode(), msg);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * clear() disposes every pending request but leaves the container usable, so later calls can
     * still add to it.
     */
    public void clearDisposables() {
        disposables.clear();
    }

    /**
     * Only the passport id is checked locally; the request itself is sent unchanged and success
     * carries no payload.
     */
    public void sendEmailCode(final CancelableCallback callback, Token token) {
        if (token.getPassportId().isEmpty()) {
            callback.onFailure(ErrorCode.PASSPORT_ID_IS_EMPTY, SdkConfig.getInstance().getStringResource("account_not_allow_empty"));
            return;
        }
        Disposable disposable = passportApi.sendRegisterEmail(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(baseResponse.code, baseResponse.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onFailure(throwable.hashCode(), msg);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Uses the same local checks and password hashing as registerAccount but calls
     * PassportApi.registerBind instead of register.
     */
    public void registerBind(final UserCallback callback, PassportInfo passportInfo) {
        if (passportInfo.getPassword().isEmpty()) {
            callback.onUserRequestFailure(ErrorCode.PASSWORD_IS_EMPTY, SdkConfig.getInstance().getStringResource("pwd_not_allow_empty"));
            return;
        }
        if (passportInfo.getCaptcha().isEmpty()) {
            callback.onUserRequestFailure(ErrorCode.CAPTCHA_IS_EMPTY, SdkConfig.getInstance().getStringResource("captcha_not_allow_empty"));
            return;
        }
        if (!PasswordValidator.isValidPassword(passportInfo.getPassword())) {
            callback.onUserRequestFailure(ErrorCode.INVALID_PASSWORD_FORMAT, SdkConfig.getInstance().getStringResource("invalid_password_format"));
            return;
        }
        Disposable disposable = passportApi.registerBind(passportInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                    @Override
                    public void accept(UserResponse userResponse) {
                        if (userResponse.isSuccess()) {
                            callback.onSuccess(userResponse);
                        } else {
                            callback.onUserRequestFailure(userResponse.code, userResponse.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onUserRequestFailure(throwable.hashCode(), msg);
                    }
                });
        disposables.add(disposable);
    }


    /**
     * The third failure argument carries a captcha image string. Local checks and network errors
     * always pass null there, so the UI only gets an image from a server reply.
     */
    public void forgotPassword(final ForgotPasswordCallback callback, ClientCredentials credentials) {
        if (credentials.getPassportId().isEmpty()) {
            callback.onForgotFailure(ErrorCode.PASSPORT_ID_IS_EMPTY, SdkConfig.getInstance().getStringResource("account_not_allow_empty"), null);
            return;
        }
        // Same rule as login: a null captcha passes and an empty one fails.
        if (credentials.getCaptcha() != null && credentials.getCaptcha().isEmpty()) {
            callback.onForgotFailure(ErrorCode.CAPTCHA_IS_EMPTY, SdkConfig.getInstance().getStringResource("captcha_not_allow_empty"), null);
            return;
        }
        Disposable disposable = passportApi.forgotPassword(credentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ForgotPasswordResponse>() {
                    @Override
                    public void accept(ForgotPasswordResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            callback.onForgotSuccess(baseResponse);
                        } else {
                            // When the server rejects the request and includes a fresh captcha
                            // image, it is forwarded so the UI can show it for the next attempt.
                            if (baseResponse.getCaptchaBase64() != null) {
                                callback.onForgotFailure(baseResponse.code, baseResponse.msg, baseResponse.getCaptchaBase64());
                            } else {
                                callback.onForgotFailure(baseResponse.code, baseResponse.msg, null);
                            }
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onForgotFailure(throwable.hashCode(), msg, null);
                    }
                });
        disposables.add(disposable);
    }


    /**
     * Only the new password is checked; the checks run empty, then captcha, then format, as in
     * registerAccount. PassportApi.changePassword then replaces the new password on
     * accessTokenInfo with its hash.
     */
    public void changePassword(final UserLoginCallback callback, AccessTokenInfo accessTokenInfo) {
        if (accessTokenInfo.getNewPassword().isEmpty()) {
            callback.onUserFailure(ErrorCode.PASSWORD_IS_EMPTY, SdkConfig.getInstance().getStringResource("pwd_not_allow_empty"));
            return;
        }
        if (accessTokenInfo.getCaptcha().isEmpty()) {
            callback.onUserFailure(ErrorCode.CAPTCHA_IS_EMPTY, SdkConfig.getInstance().getStringResource("captcha_not_allow_empty"));
            return;
        }
        if (!PasswordValidator.isValidPassword(accessTokenInfo.getNewPassword())) {
            callback.onUserFailure(ErrorCode.INVALID_PASSWORD_FORMAT, SdkConfig.getInstance().getStringResource("invalid_password_format"));
            return;
        }
        Disposable disposable = passportApi.changePassword(accessTokenInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                    @Override
                    public void accept(UserResponse userResponse) {
                        if (userResponse.isSuccess()) {
                            callback.onUserSuccess(userResponse);
                        } else {
                            callback.onUserFailure(userResponse.code, userResponse.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onUserFailure(throwable.hashCode(), msg);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * No local checks; on success the callback receives only the captcha image string from the
     * response, not the response itself.
     */
    public void updateCaptcha(final TokenCallback callback, ProgressEntry entry) {
        Disposable disposable = passportApi.updateCaptcha(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateCaptchaResponse>() {
                    @Override
                    public void accept(UpdateCaptchaResponse updateCaptchaResponse) {
                        if (updateCaptchaResponse.isSuccess()) {
                            callback.onSuccess(updateCaptchaResponse.getCaptchaBase64());
                        } else {
                            callback.onFailure(updateCaptchaResponse.code, updateCaptchaResponse.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onFailure(throwable.hashCode(), msg);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * No input to check; on success the whole response goes to the callback.
     */
    public void fetchPrivacyPolicy (final PrivacyPolicyCallback callback) {
        Disposable disposable = passportApi.fetchPrivacyPolicy()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetPrivacyPolicyResponse>() {
                    @Override
                    public void accept(GetPrivacyPolicyResponse response) {
                        if (response.isSuccess()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(response.code, response.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    @Override
                    public void afterAccept(Throwable throwable, String msg) {
                        callback.onFailure(throwable.hashCode(), msg);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Marks a policy as read without reporting back: the success handler ignores the response, and
     * there is no callback to notify on failure.
     */
    public void readPrivacyPolicy (String policyId) {
        Disposable disposable = passportApi.readPrivacyPolicy(policyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed; the caller is never told that the request
                        // failed.
                        throwable.printStackTrace();
                    }
                });
        disposables.add(disposable);
    }
}
