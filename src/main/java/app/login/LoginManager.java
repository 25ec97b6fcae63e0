/*
 * Runs the SDK login and reports its outcome through CallbackDispatcher. prepareLogin reloads the
 * saved user and picks one route: a silent guest login, the login screen, fresh Google
 * authentication, or a login with the saved token. Server answers return to the AccountCallback
 * and RestoreCallback methods. A success updates the shared account field, saves it and notifies
 * the dispatcher. Code 22 offers to restore the account, and other failures either reopen the
 * login screen or report failure. init must run before any other call, since it sets the activity,
 * API client, loading dialog, config and platform manager.
 */
package app.login;

import account.AccountInfo;
import app.account.presenter.AccountRemoteSource;
import app.callback.AccountCallback;
import app.callback.AuthCallback;
import app.callback.DialogAction;
import app.callback.RestoreCallback;
import app.overseas.dialog.CommonDialog;
import app.sdk.core.CallbackDispatcher;
import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import app.sdk.trace.LoginPlatform;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import app.sdk.util.LoadingDialog;
import app.sdk.util.LogUtils;
import app.sdk.util.ResourceUtils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.velberia.xgoversea.android.activity.oversea.LoginActivity;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

public class LoginManager implements AccountCallback, RestoreCallback {

    private static LoginManager mInstance;
    private Activity activity;
    /**
     * Static, so the value given to init is shared by every instance and returned by getConfig.
     * prepareLogin reads onlyGuestSilentLogin from it when no user is logged in.
     */
    private static ConfigData config;
    private AccountRemoteSource apiClient;
    private LoadingDialog loading;

    /**
     * The working account. prepareLogin replaces it with the saved data, and saveAccount fills it
     * from server responses. Its loginType labels tracking for auto-login and restore results.
     */
    private AccountInfo account = new AccountInfo();
    private PlatformManager authFlow;


    /**
     * Set by startLogin and cleared by prepareLogin. It selects getBind over verifyAccount, and
     * getBindGuestLogin over guestLogin.
     */
    protected boolean autoLogin = false;

    /**
     * Lazy creation, with a second null check under the class lock.
     */
    public static LoginManager getInstance() {
        if (mInstance == null) {
            synchronized (LoginManager.class) {
                if (mInstance == null) {
                    mInstance = new LoginManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the shared AccountRemoteSource that init assigns; it is null before init.
     */
    public AccountRemoteSource getApiClient() {
        return apiClient;
    }

    /**
     * Shows the loading dialog and then sends a guest login request with this object as callback.
     * In the shown code only onVerifySuccess and onVerifyFailed dismiss that dialog.
     */
    public void autoLogin() {
        loading.show(activity, activity.getString(ResourceUtils.getStringId(activity, "logging_in")));

        // When called from prepareLogin the flag has just been cleared, so that path always uses
        // guestLogin.
        if (autoLogin) {
            apiClient.getBindGuestLogin(this);
        } else {
            apiClient.guestLogin(this);
        }
    }

    /**
     * Not logged in: silent guest login when the config allows it, otherwise the login screen
     * without an isGetBind extra. Logged in: Google users authenticate again, and every other type
     * logs in with the saved userId, token, loginType and accessToken.
     */
    public void prepareLogin() {
        if (autoLogin) {
            autoLogin = false;
        }
        // Loading the saved data replaces the account object, discarding any in-memory changes to
        // the previous one.
        account = SdkConfig.getInstance().loadUserData();
        if (!SdkConfig.getInstance().isLoggedIn()) {
            if (config.onlyGuestSilentLogin) {
                autoLogin();
            } else {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        } else {
            // Login type 1 authenticates with the platform again; other types are checked with the saved token
            if (account.loginType == ChannelType.GOOGLE) {
                // The anonymous callback writes into the account field as it stands when the
                // platform answers.
                authFlow.dispatchPlatformCall(activity, ChannelType.GOOGLE, new AuthCallback() {
                    @Override
                    public void onLoginSuccess(int platform, String token, String nickName, String uid){
                        account.loginType = platform;
                        // As in BindManager, accessToken holds the platform token.
                        account.accessToken = token;

                        // The flag is read when the platform answers, so a startLogin in between
                        // selects getBind.
                        if (autoLogin) {
                            apiClient.getBind(platform, token, nickName, uid, LoginManager.this);
                        } else {
                            apiClient.verifyAccount(platform, token, nickName, uid, LoginManager.this);
                        }
                    }

                    @Override
                    public void onLoginFailed(int platform, int code, String message) {
                        // A failed Google authentication logs out the platforms and reports
                        // failure, without contacting the server.
                        notifyFailure(code,message);
                    }
                });
            } else {
                apiClient.loginByToken(account.userId, account.token, account.loginType, account.accessToken, this);
            }
        }
    }

    /**
     * The config is stored in the static field, so this also changes what getConfig returns.
     */
    public void init(Activity activity, ConfigData config) {
        this.apiClient = AccountRemoteSource.getInstance();
        this.loading = new LoadingDialog();
        this.activity = activity;
        this.config = config;
        this.authFlow = PlatformManager.getInstance();
    }

    @Override
    public void onAutoLoginSuccess(UserResponse user) {
        LogUtils.logDebug("LoginManager", "Auto login success.");
        String method = LoginPlatform.platformName(account.loginType);
        TraceReporter.getInstance(activity).trackLogin(ResultStatus.success, method, "auto");
        saveAccount(user, account.loginType);
    }

    @Override
    public void onAutoLoginFailed(int code, String message, UserResponse user) {
        LogUtils.logWarning("LoginManager", "Auto login failed.code:" + code + " message:" + message);
        if (22 == code && null != user) {
            account.userId = user.uid;
            account.token = user.token;
            promptRestore(user);
        } else {
            SdkConfig.getInstance().saveUserData(new AccountInfo());
            prepareLogin();
        }

        // This runs after prepareLogin has reloaded account, so loginType comes from the reloaded
        // data.
        String method = LoginPlatform.platformName(account.loginType);
        TraceReporter.getInstance(activity).trackLogin(ResultStatus.failure, method, "auto");
    }

    /**
     * The flag stays true until the next prepareLogin, so guest and Google logins in between use
     * getBindGuestLogin and getBind. The getBind argument only travels to LoginActivity as the
     * isGetBind extra.
     */
    public void startLogin(boolean getBind) {
        autoLogin = true;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isGetBind", getBind);
        activity.startActivity(intent);
    }

    /**
     * Cancel reports LOGIN_FAILED through notifyFailure, which also logs out the platforms.
     * Confirm restores the given uid and token, and the answer arrives at onRestoreSuccess or
     * onRestoreFailed.
     */
    private void promptRestore(final UserResponse user) {
        LogUtils.logDebug("LoginManager", "Prepare to restore account");

        String title = SdkConfig.getInstance().getStringResource("restore_title");
        String explain = SdkConfig.getInstance().getStringResource("restore_explain");
        String cancel = SdkConfig.getInstance().getStringResource("btn_cancel");
        String confirm = SdkConfig.getInstance().getStringResource("btn_restore");

        CommonDialog alertDialog = new CommonDialog(activity);
        alertDialog.setLeftClickListener(new DialogAction() {
            @Override
            public void onClick() {
                LogUtils.logDebug("LoginManager", "Cancel to restore account");
                notifyFailure(ErrorCode.LOGIN_FAILED, "cancel to restore account");
            }
        });
        alertDialog.setRightClickListener(new DialogAction() {
            @Override
            public void onClick() {
                apiClient.restoreAccount(user.uid, user.token, LoginManager.this);
            }
        });

        alertDialog.showDialog(title, explain, cancel, confirm);
    }

    @Override
    public void onVerifySuccess(UserResponse user, int loginType) {
        LogUtils.logDebug("LoginManager", "Account verify success");
        if (loading != null) {
            loading.dismiss();
        }

        if (SdkConfig.getInstance().isFirstBind()) {
            SdkConfig.getInstance().setFirstBind(Boolean.FALSE);
        }
        if (ChannelType.GUEST == loginType) {
            TraceReporter.getInstance(activity).trackLogin(ResultStatus.success, "guest", "trial");
        } else {
            String method = LoginPlatform.platformName(loginType);
            TraceReporter.getInstance(activity).trackLogin(ResultStatus.success, method, "account");
        }
        saveAccount(user, loginType);
    }

    /**
     * Persists the account before notifying the dispatcher, so a listener that reads the saved
     * data sees the new user.
     */
    private void saveAccount(UserResponse user, int loginType){
        account.userId = user.uid;
        account.token = user.token;
        account.accountType = user.type;
        account.loginType = loginType;
        SdkConfig.getInstance().saveUserData(account);
        CallbackDispatcher.getInstance().notifyLoginSuccess(account);
    }

    /**
     * Public because dialogs, platform failures and verify failures all end the flow through it.
     */
    public void notifyFailure(int code, String message) {
        // Platforms are logged out before the failure is reported.
        authFlow.logoutPlatforms(activity);
        CallbackDispatcher.getInstance().notifyLoginFailed(code, message);
    }

    @Override
    public void onVerifyFailed(int code, String message, UserResponse user) {
        LogUtils.logWarning("LoginManager", "Account verify failed.code:" + code + " message:" + message);
        if (loading != null) {
            loading.dismiss();
        }

        if (22 == code && null != user) {
            promptRestore(user);
        } else if(201 == code) {
            authFlow.logoutPlatforms(activity);
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }else {
            // Tracks with account.loginType, the stored type, not the type of the failed attempt.
            if (ChannelType.GUEST == account.loginType) {
                TraceReporter.getInstance(activity).trackLogin(ResultStatus.failure, "guest", "trial");
            } else {
                String method = LoginPlatform.platformName(account.loginType);
                TraceReporter.getInstance(activity).trackLogin(ResultStatus.failure, method, "account");
            }
            notifyFailure(code, message);
        }
    }

    public ConfigData getConfig() {
        return config;
    }

    @Override
    public void onRestoreSuccess(UserResponse data) {
        LogUtils.logDebug("LoginManager", "Restore account success.");
        saveAccount(data, account.loginType);
    }

    @Override
    public void onRestoreFailed(int code, String message) {
        LogUtils.logWarning("LoginManager", "Restore account failed.code:" + code + " message:" + message);
        String text = SdkConfig.getInstance().getStringResource("restore_failedExplain");
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the live object, so callers see, and can change, what saveAccount persists.
     */
    public AccountInfo getAccount() {
        return account;
    }
}
