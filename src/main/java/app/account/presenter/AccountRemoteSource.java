/*
 * Wraps each account request from AccountApi in an RxJava pipeline and turns its outcome into
 * calls on a callback supplied by the caller. Each request is subscribed on the io scheduler, its
 * result is delivered on the Android main thread, and the returned Disposable is added to one
 * CompositeDisposable shared by the instance that getInstance hands out. A response whose
 * isSuccess() is true goes to the callback's success method, and any other response goes to the
 * failure method with the server's code and msg. In every method except fetchConfig, a thrown
 * ErrorResponse keeps its own code and message, while any other throwable is reported as
 * ErrorCode.NETWORK_ERROR with the throwable's message. Only bindSeasunAccount checks its input
 * locally before it sends anything.
 */
package app.account.presenter;

import app.callback.AccountCallback;
import app.callback.BindCallback;
import app.callback.ConfigCallback;
import app.callback.ErrorCallback;
import app.callback.MigrateBindCallback;
import app.callback.MigrateCodeCallback;
import app.callback.RestoreCallback;
import app.account.remote.AccountApi;
import account.model.SdkCredentials;
import app.user.callback.BindAccountCallback;
import app.sdk.core.SdkConfig;

import android.util.Log;

import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.NetworkExceptionConsumer;
import com.velberia.xgoversea.android.network.base.BaseResponse;
import com.velberia.xgoversea.android.network.base.ErrorResponse;
import com.velberia.xgoversea.android.network.entity.migrate.CheckMigrateCodeResponse;
import com.velberia.xgoversea.android.network.entity.migrate.MigrateBindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Keeps no per-request state: each public method builds a fresh pipeline, so several requests can
 * be in flight at once, and their callbacks fire in whatever order the responses arrive.
 */
public class AccountRemoteSource {

    /**
     * Declared volatile so that a thread which reads a non-null value in getInstance's unlocked
     * first check also sees a fully constructed object.
     */
    private static volatile AccountRemoteSource instance;
    /**
     * The single AccountApi used for all requests. Each method here only adds threading and result
     * mapping on top of the Observable it returns.
     */
    private AccountApi api = new AccountApi();
    /**
     * Collects the Disposable of every subscription made by this instance. It holds a reference to
     * each one after its request has finished.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Lazily creates the shared instance with double-checked locking. After the first call, it
     * returns the cached value without taking the lock.
     */
    public static AccountRemoteSource getInstance() {
        if (instance == null) {
            synchronized (AccountRemoteSource.class) {
                // Checked again under the lock because a second thread may have passed the outer
                // check and built the instance while this one waited.
                if (instance == null) {
                    instance = new AccountRemoteSource();
                }
            }
        }

        return instance;
    }


    /**
     * 获取用户数据
     */
    public void verifyAccount(int type, String accessToken, final String thirdPartyUid, final String ext, final AccountCallback callback) {
        // The request runs on an io thread, and both consumers below run on the main thread. That
        // makes it safe for callbacks to touch views, but they must not block.
        Disposable disposable = api.verifyAccount(type, accessToken, thirdPartyUid, ext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                               // Returns at once for a null callback, so the response is dropped
                               // without any other effect.
                               @Override
                               public void accept(UserResponse response) throws Exception {
                                   // A null callback gets no result, on this path and on the
                                   // error path below.
                                   if (callback == null)
                                       return;

                                   if (response.isSuccess()) {
                                       // The type passed in by the caller is echoed back, not a
                                       // type read from the response. That lets the callback know
                                       // which login channel was verified.
                                       callback.onVerifySuccess(response,type);
                                   } else {
                                       // The full response travels with the failure, so the
                                       // callback can read fields beyond code and msg.
                                       callback.onVerifyFailed(response.code, response.msg, response);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The stack trace is printed before the null check, so a failure
                                // is logged even when no one is listening.
                                throwable.printStackTrace();
                                if (callback == null)
                                    return;
                                // An ErrorResponse is a Throwable carrying a server-style code and
                                // message. Its code is passed through unchanged, so the callback
                                // sees the same kind of code as for a failed response.
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    // No response object exists on the error path, so null is
                                    // passed where the success-path failure passes the response.
                                    callback.onVerifyFailed(errorResponse.code, errorResponse.message,null);
                                } else {
                                    // Timeouts, I/O errors and any other throwable fall into this
                                    // branch. getMessage() may be null, and callbacks must accept
                                    // a null message.
                                    callback.onVerifyFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage(),null);
                                }
                            }
                        });
        // The subscription is stored only so it can be tracked together with the others. Nothing
        // in this method cancels it.
        this.disposables.add(disposable);
    }

    /**
     * Has no null check on either path, so callback must be non-null when a result arrives.
     */
    public void fetchConfig(final ConfigCallback callback) {
        Disposable disposable = api.queryConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConfigResponse>() {
                    @Override
                    public void accept(ConfigResponse configResponse) throws Exception {
                        if (configResponse.isSuccess()) {
                            // On success only the config payload is handed on, not the wrapping
                            // response.
                            callback.onConfigLoaded(configResponse.config);
                        } else {
                            // A failed response reports its own code and msg, like the other
                            // methods.
                            callback.onConfigFailed(configResponse.code, configResponse.msg);
                        }
                    }
                }, new NetworkExceptionConsumer() {
                    // This error path uses NetworkExceptionConsumer instead of the ErrorResponse
                    // split used elsewhere. afterAccept receives the throwable together with a
                    // message string already prepared by that consumer.
                    @Override
                    public void afterAccept(Throwable throwable, String errorMsg) {
                        callback.onConfigFailed(throwable.hashCode(),errorMsg);
                    }
                });
        // The disposable is tracked in the same shared container as all other requests.
        this.disposables.add(disposable);
    }




    /**
     * Looks up the account bound to a third-party login.
     */
    public void getBind(int type, String accessToken, final String thirdPartyUid, final String ext, final AccountCallback callback) {
        // Same result handling as verifyAccount: the caller's type is echoed to onSuccess, and
        // non-ErrorResponse failures become code 2000.
        Disposable disposable = api.getBind(type, accessToken, thirdPartyUid, ext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                               @Override
                               public void accept(UserResponse response) throws Exception {

                                   // This null check covers only the success consumer. The error
                                   // consumer below calls callback directly.
                                   if (callback == null)
                                       return;

                                   if (response.isSuccess()) {
                                       // As in verifyAccount, the caller's type argument is
                                       // reported, so getBind and verifyAccount results look the
                                       // same to the callback.
                                       callback.onVerifySuccess(response,type);
                                   } else {
                                       callback.onVerifyFailed(response.code, response.msg, response);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The stack trace is printed first, and then the throwable is
                                // mapped to a failure call.
                                throwable.printStackTrace();
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    callback.onVerifyFailed(errorResponse.code, errorResponse.message,null);
                                } else {
                                    // Any throwable that is not an ErrorResponse is reported as a
                                    // network error with its message, which may be null.
                                    callback.onVerifyFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage(),null);
                                }
                            }
                        });
        this.disposables.add(disposable);
    }

    /**
     * Takes no credentials. Any device or session identity is left to AccountApi.guestLogin.
     * callback is used without a null check, so it must be non-null.
     */
    public void guestLogin(final AccountCallback callback) {
        Disposable disposable = api.guestLogin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                               @Override
                               public void accept(UserResponse response) throws Exception {
                                   // A response counts as a success only when isSuccess() is true.
                                   // Any other response goes to onVerifyFailed with the response
                                   // attached.
                                   if (response.isSuccess()) {
                                       // Unlike verifyAccount and getBind, the type reported
                                       // here is always the fixed value 9, whatever user is
                                       // returned.
                                       callback.onVerifySuccess(response,ChannelType.GUEST);
                                   } else {
                                       callback.onVerifyFailed(response.code, response.msg, response);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The trace is printed before mapping, as in the other login
                                // methods.
                                throwable.printStackTrace();
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    // A thrown ErrorResponse keeps its code and message, and no
                                    // response object is passed.
                                    callback.onVerifyFailed(errorResponse.code, errorResponse.message,null);
                                } else {
                                    callback.onVerifyFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage(),null);
                                }
                            }
                        });
        // Tracked like every other subscription in this class.
        this.disposables.add(disposable);
    }

    /**
     * Logs in again with the stored uid and token, and the login type and platform token.
     */
    public void loginByToken(final String uid, final String token, int type, String accessToken, final AccountCallback callback) {
        // Results go to onAutoLoginSuccess and onAutoLoginFailed rather than onVerifySuccess and onVerifyFailed.
        // This lets one AccountCallback tell a token login apart from a fresh login result.
        Disposable disposable = api.loginByToken(uid, token, type, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                               @Override
                               public void accept(UserResponse response) throws Exception {
                                   // Drops a success or failed response when callback is null. The
                                   // error consumer below has no such check.
                                   if (callback == null)
                                       return;

                                   if (response.isSuccess()) {
                                       // Only the response is passed on success. Unlike
                                       // onVerifySuccess, no channel type goes with it.
                                       callback.onAutoLoginSuccess(response);
                                   } else {
                                       // The failed response is forwarded, so the callback can
                                       // inspect it after a rejected token login.
                                       callback.onAutoLoginFailed(response.code, response.msg, response);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    // A thrown ErrorResponse, or any other throwable, is also
                                    // routed to onAutoLoginFailed, so every outcome of a token
                                    // login reaches the auto-login methods.
                                    callback.onAutoLoginFailed(errorResponse.code, errorResponse.message,null);
                                } else {
                                    callback.onAutoLoginFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage(),null);
                                }
                            }
                        });
        // The token-login subscription shares the container with all other requests.
        this.disposables.add(disposable);
    }

    /**
     * Cancels the account given by uid and token.
     */
    public void cancelAccount(final String uid, final String token, final ErrorCallback callback) {
        // Both success and failure pass the server code and message. No response object is
        // forwarded.
        Disposable disposable = api.cancelAccount(uid, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    // The response is typed as plain BaseResponse, so only its code, msg and
                    // success flag are used.
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        if (baseResponse.isSuccess()) {
                            // Success passes the server's code and message as well, so the caller
                            // can show the server's confirmation text.
                            callback.onSuccess(baseResponse.code, baseResponse.msg);
                        } else {
                            callback.onError(baseResponse.code, baseResponse.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike the login methods, this error path prints no stack trace before
                        // mapping the throwable.
                        if (throwable instanceof ErrorResponse) {
                            ErrorResponse errorResponse = (ErrorResponse) throwable;
                            callback.onError(errorResponse.code, errorResponse.message);
                        } else {
                            // Non-ErrorResponse failures map to ErrorCode.NETWORK_ERROR, the same
                            // code the other methods use for this case.
                            callback.onError(ErrorCode.NETWORK_ERROR, throwable.getMessage());
                        }
                    }
                });
        // Tracked with the other subscriptions.
        this.disposables.add(disposable);
    }


    /**
     * Binds a third-party login (type, platform token, ext) to the account given by uid and token.
     */
    public void bindAccount(String uid, String token, int type, String accessToken, String ext, final BindCallback callback) {
        // No local validation is done here: uid, token, type, accessToken and ext go to the server
        // as given, and any rejection comes back through onBindFailed.
        Disposable disposable = api.bindAccount(uid, token, type, accessToken, ext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BindResponse>() {
                               @Override
                               public void accept(BindResponse response) throws Exception {
                                   if (response.isSuccess()) {
                                       // The whole BindResponse is handed to the callback on
                                       // success.
                                       callback.onBindSuccess(response);
                                   } else {
                                       // A failed response is attached so the callback can read
                                       // details beyond code and msg.
                                       callback.onBindFailed(response.code, response.msg,response);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    // No response exists on this path, so null is passed as the
                                    // third argument.
                                    callback.onBindFailed(errorResponse.code, errorResponse.message,null);
                                } else {
                                    callback.onBindFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage(),null);
                                }
                            }
                        });
        // Tracked with the other subscriptions.
        this.disposables.add(disposable);
    }


    /**
     * 使用账号密码登录 / 关联
     */
    public void bindSeasunAccount(SdkCredentials sdkCredentials,
                                  String openId, final BindAccountCallback callback
    ) {
        // 本地先检验账号密码是否为空
        if (sdkCredentials.getAccount().isEmpty()) {
            // The account is checked first, then the password, then the captcha, so when several
            // fields are empty only the first failure is reported. The message text is looked up
            // by key from SdkConfig's string resources.
            callback.onBindFailure(ErrorCode.PASSPORT_ID_IS_EMPTY, SdkConfig.getInstance().getStringResource("account_not_allow_empty"), null);
            // Returning here means no request is made and no disposable is added. The failure is
            // delivered on the calling thread, not through the main-thread scheduler.
            return;
        }
        if (sdkCredentials.getPassword().isEmpty()) {
            // Reached only when the account is non-empty. An empty password stops the flow the
            // same way.
            callback.onBindFailure(ErrorCode.PASSWORD_IS_EMPTY, SdkConfig.getInstance().getStringResource("pwd_not_allow_empty"), null);
            return;
        }
        // A null captcha is allowed and skips this check, but an empty one is rejected. For
        // example, captcha null sends the request, while captcha "" reports
        // ErrorCode.CAPTCHA_IS_EMPTY.
        if (sdkCredentials.getCaptcha() != null && sdkCredentials.getCaptcha().isEmpty()) {
            callback.onBindFailure(ErrorCode.CAPTCHA_IS_EMPTY, SdkConfig.getInstance().getStringResource("captcha_not_allow_empty"), null);
            return;
        }
        // Only input that passed all three checks reaches here. The credentials and openId go to
        // AccountApi together.
        Disposable disposable = api.bindSeasunAccount(sdkCredentials, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BindResponse>() {
                               @Override
                               public void accept(BindResponse response) throws Exception {
                                   if (response.isSuccess()) {
                                       // Success hands over the BindResponse, as in bindAccount.
                                       callback.onBindSuccess(response);
                                   } else {
                                       // This callback's failure method is onBindFailure, not
                                       // onBindFailed as in BindCallback, but it takes the same
                                       // arguments.
                                       callback.onBindFailure(response.code, response.msg,response);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    callback.onBindFailure(errorResponse.code, errorResponse.message,null);
                                } else {
                                    // Non-ErrorResponse failures are reported as a network error,
                                    // with a null response.
                                    callback.onBindFailure(ErrorCode.NETWORK_ERROR, throwable.getMessage(),null);
                                }
                            }
                        });
        // Stored only for valid input, since the early returns above skip this line.
        this.disposables.add(disposable);
    }

    /**
     * Looks up the account bound to this device's guest login.
     */
    public void getBindGuestLogin(final AccountCallback callback) {
        // Like guestLogin, success always reports type 9 to the callback.
        Disposable disposable = api.getBindGuestLogin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                    @Override
                    public void accept(UserResponse response) throws Exception {
                        // The success branch reports ChannelType.GUEST, the same type guestLogin
                        // reports, so the callback cannot tell the two methods apart by type.
                        if (response.isSuccess()) {
                            callback.onVerifySuccess(response,ChannelType.GUEST);
                        } else {
                            callback.onVerifyFailed(response.code, response.msg, response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The stack trace is printed, and then the same ErrorResponse or
                        // network-error mapping is applied as in guestLogin.
                        throwable.printStackTrace();
                        if (throwable instanceof ErrorResponse) {
                            ErrorResponse errorResponse = (ErrorResponse) throwable;
                            callback.onVerifyFailed(errorResponse.code, errorResponse.message,null);
                        } else {
                            callback.onVerifyFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage(),null);
                        }
                    }
                });
        // Tracked with the other subscriptions.
        this.disposables.add(disposable);
    }


    /**
     * Both failure paths report only a code and a message. Even a failed response from the server
     * is not forwarded to RestoreCallback.
     */
    public void restoreAccount(String uid, String token, final RestoreCallback callback) {
        Disposable disposable = api.restoreAccount(uid, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserResponse>() {
                               @Override
                               public void accept(UserResponse response) throws Exception {
                                   if (response.isSuccess()) {
                                       // The restored account's UserResponse is passed on whole.
                                       callback.onRestoreSuccess(response);
                                   } else {
                                       callback.onRestoreFailed(response.code, response.msg);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // No stack trace is printed on this path before the throwable is
                                // mapped.
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    callback.onRestoreFailed(errorResponse.code, errorResponse.message);
                                } else {
                                    // Any throwable that is not an ErrorResponse becomes
                                    // ErrorCode.NETWORK_ERROR with its message.
                                    callback.onRestoreFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage());
                                }
                            }
                        });
        // Tracked with the other subscriptions.
        this.disposables.add(disposable);
    }

    /**
     * 迁移账号绑定
     */
    public void migrateBind(int type,String uid,String openId,String phone,String token,final MigrateBindCallback callback) {

        // All five arguments go to AccountApi unchanged, and no local checks are made. Failures
        // reach the callback as code and message only, with no response object.
        Disposable disposable = api.migrateBind(type,uid,openId,phone,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MigrateBindResponse>() {
                               @Override
                               public void accept(MigrateBindResponse response) throws Exception {
                                   if (response.isSuccess()) {
                                       // The MigrateBindResponse is handed over whole on success.
                                       callback.onMigrateSuccess(response);
                                   } else {
                                       callback.onMigrateFailed(response.code, response.msg);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    // A thrown ErrorResponse keeps its code and message for
                                    // onMigrateFailed.
                                    callback.onMigrateFailed(errorResponse.code, errorResponse.message);
                                } else {
                                    callback.onMigrateFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage());
                                }
                            }
                        });
        // Tracked with the other subscriptions.
        this.disposables.add(disposable);
    }

    /**
     * 迁移账号绑定（带验证码）
     */
    public void migrateBindWithCode(int type,String uid,String openId,String phone,String token,String code,final MigrateBindCallback callback) {

        // Same flow and result mapping as migrateBind, with the extra code argument passed
        // through. Both methods report to a MigrateBindCallback, so callers handle their results
        // the same way.
        Disposable disposable = api.migrateBindWithCode(type,uid,openId,phone,token,code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MigrateBindResponse>() {
                               @Override
                               public void accept(MigrateBindResponse response) throws Exception {
                                   if (response.isSuccess()) {
                                       // A successful response goes to onMigrateSuccess, exactly
                                       // as in migrateBind.
                                       callback.onMigrateSuccess(response);
                                   } else {
                                       callback.onMigrateFailed(response.code, response.msg);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    // Error mapping matches migrateBind: an ErrorResponse keeps
                                    // its own code, and anything else becomes a network error.
                                    callback.onMigrateFailed(errorResponse.code, errorResponse.message);
                                } else {
                                    callback.onMigrateFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage());
                                }
                            }
                        });
        // Tracked with the other subscriptions.
        this.disposables.add(disposable);
    }
    /**
     * 迁移账号校验code
     */
    public void checkMigrateCode(String code, final MigrateCodeCallback callback) {

        // Sends only the code. On success, the server's CheckMigrateCodeResponse is forwarded to
        // the callback.
        Disposable disposable = api.checkMigrateCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckMigrateCodeResponse>() {
                               @Override
                               public void accept(CheckMigrateCodeResponse response) throws Exception {
                                   // The response code is logged for every response before it is
                                   // tested, so failed responses appear in the log as well.
                                   Log.i("checkMigrateCode",String.valueOf(response.code));
                                   if (response.isSuccess()) {
                                       Log.i("checkMigrateCode","success");
                                       // onCodeChecked receives the whole response, so the caller
                                       // can read the lookup result from it.
                                       callback.onCodeChecked(response);
                                   } else {
                                       // A failed response reports only code and msg. The response
                                       // object is not forwarded.
                                       callback.onCodeFailed(response.code, response.msg);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof ErrorResponse) {
                                    ErrorResponse errorResponse = (ErrorResponse) throwable;
                                    callback.onCodeFailed(errorResponse.code, errorResponse.message);
                                } else {
                                    // Only throwables that are not an ErrorResponse are logged as
                                    // a failure. An ErrorResponse reaches the callback without a
                                    // log line.
                                    Log.i("checkMigrateCode","fail");
                                    callback.onCodeFailed(ErrorCode.NETWORK_ERROR, throwable.getMessage());
                                }
                            }
                        });
        // Tracked with the other subscriptions, like every request in this class.
        this.disposables.add(disposable);
    }

}
