/*
 * Binds a third-party platform login to an existing account, or switches to the account that
 * platform is already bound to. A bind call records the account, then asks PlatformManager to log
 * in with this object as AuthCallback. A successful login sends a bind request whose answer comes
 * back to the BindCallback methods. Bind code 106 opens a dialog whose confirm restores the other
 * account through the RestoreCallback methods, while a failed platform login offers a retry. init
 * must run first, since the activity, platform manager, API client and listener stay null until
 * then.
 */
package app.login;

import account.AccountInfo;
import app.account.presenter.AccountRemoteSource;
import app.callback.AuthCallback;
import app.callback.BindCallback;
import app.callback.BindFlowCallback;
import app.callback.DialogAction;
import app.callback.RestoreCallback;
import app.overseas.dialog.CommonDialog;
import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import app.sdk.util.LogUtils;

import android.app.Activity;

import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.network.entity.oversea.BindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.UserResponse;

public class BindManager implements BindCallback, RestoreCallback, AuthCallback {

    private static BindManager mInstance;
    /**
     * These four fields are assigned only in init; every bind, dialog and callback path reads
     * them.
     */
    private PlatformManager authFlow;
    private AccountRemoteSource apiClient;
    private Activity hostActivity;

    /**
     * The account being bound, replaced by each bindX call; onBindSuccess writes the server's id,
     * token and type into this same object.
     */
    private AccountInfo currentAccount = new AccountInfo();
    /**
     * Collects the login type and platform token in onLoginSuccess, then the restored id, token
     * and type in onRestoreSuccess. It is reused across attempts, so fields are overwritten rather
     * than reset.
     */
    private AccountInfo pendingAccount = new AccountInfo();

    private BindFlowCallback listener;

    /**
     * Creates the instance lazily, checking again under the class lock so two threads cannot both
     * construct one.
     */
    public static BindManager getInstance() {
        if (mInstance == null) {
            synchronized (BindManager.class) {
                if (mInstance == null) {
                    mInstance = new BindManager();
                }
            }
        }
        return mInstance;
    }

    public void bindGoogle(AccountInfo user) {
        // The reference is kept, not copied, so a later bind success changes the caller's
        // AccountInfo in place.
        this.currentAccount = user;
        authFlow.dispatchPlatformCall(hostActivity, ChannelType.GOOGLE, this);
    }

    /**
     * Same as bindGoogle, but starts a type 5 login.
     */
    public void bindTwitter(AccountInfo user) {
        this.currentAccount = user;
        authFlow.dispatchPlatformCall(hostActivity, ChannelType.TWITTER, this);
    }

    /**
     * Uses the server's message from the failed bind as the dialog body. Cancel reports
     * onCancelled, and confirm's result returns through onRestoreSuccess or onRestoreFailed.
     */
    private void showSwitchAccountDialog(BindResponse data) {
        LogUtils.logDebug("BindManager", "Prepare to switch to a new account");

        // Shown for bind code 106. Confirm restores the account already bound (toUid, toToken).
        String title = SdkConfig.getInstance().getStringResource("bindFailed_title");
        String explain = data.msg;
        String cancel = SdkConfig.getInstance().getStringResource("btn_cancel");
        String confirm = SdkConfig.getInstance().getStringResource("btn_confirm");

        CommonDialog alertDialog = new CommonDialog(hostActivity);
        alertDialog.setLeftClickListener(new DialogAction() {
            @Override
            public void onClick() {
                LogUtils.logDebug("BindManager", "Cancel to switch to a new account.");
                if (null != listener) {
                    listener.onCancelled();
                }
            }
        });

        alertDialog.setRightClickListener(new DialogAction() {
            @Override
            public void onClick() {
                LogUtils.logDebug("BindManager", "prepare to verify new account.");
                // The restore targets the account the platform is already bound to, not
                // currentAccount.
                apiClient.restoreAccount(data.toUid, data.toToken, BindManager.this);
            }
        });
        alertDialog.showDialog(title, explain, cancel, confirm);
    }

    /**
     * Creates a fresh AccountRemoteSource on each call, and a second call replaces the activity,
     * platform manager and listener used by later flows.
     */
    public void init(Activity activity, PlatformManager authFlow, BindFlowCallback callback) {
        this.hostActivity = activity;
        this.listener = callback;
        this.authFlow = authFlow;
        this.apiClient = new AccountRemoteSource();
    }

    /**
     * Same as bindGoogle, but starts a type 3 login.
     */
    public void bindFacebook(AccountInfo user) {
        this.currentAccount = user;
        authFlow.dispatchPlatformCall(hostActivity, ChannelType.FACEBOOK, this);
    }

    @Override
    public void onLoginSuccess(int loginType, String token, String nickName, String uid) {
        // pendingAccount keeps the login type and stores the platform token in accessToken. The
        // bind request pairs currentAccount's id and token with the new credentials.
        pendingAccount.loginType = loginType;
        pendingAccount.accessToken = token;
        // Passes this object as BindCallback, so the server's answer lands in onBindSuccess or
        // onBindFailed.
        apiClient.bindAccount(currentAccount.userId, currentAccount.token, loginType, token, uid, this);
    }

    @Override
    public void onLoginFailed(int loginType, int code, String message) {
        LogUtils.logWarning("BindManager", "Login to a new account failed.");
        promptLogin(loginType);
    }

    @Override
    public void onBindSuccess(BindResponse data) {
        currentAccount.userId = data.uid;
        currentAccount.token = data.token;
        currentAccount.accountType = data.type;
        listener.onAccountSwitched(currentAccount);
    }

    @Override
    public void onBindFailed(int code, String message, BindResponse data) {
        // For example, code 106 with data opens the switch dialog. Code 106 with null data, or any
        // other code, goes to onBindError. If no listener is set, the failure is neither logged
        // nor reported.
        if (106 == code && null != data) {
            showSwitchAccountDialog(data);
        } else if (null != listener) {
            LogUtils.logWarning("BindManager", "Bind account failed.code:" + code + " message:" + message);
            listener.onBindError(code, message);
        }
    }

    /**
     * Retries with the same loginType and this object as callback, so a second failure reopens
     * this dialog.
     */
    private void promptLogin(final int loginType) {
        String title = SdkConfig.getInstance().getStringResource("login_title");
        String explain = SdkConfig.getInstance().getStringResource("login_explain");
        String cancel = SdkConfig.getInstance().getStringResource("btn_cancel");
        String confirm = SdkConfig.getInstance().getStringResource("btn_confirm");

        CommonDialog alertDialog = new CommonDialog(hostActivity);
        alertDialog.setLeftClickListener(new DialogAction() {
            @Override
            public void onClick() {
                LogUtils.logDebug("BindManager", "Cancel to login a new  account");
                if (null != listener) {
                    listener.onCancelled();
                }
            }
        });

        alertDialog.setRightClickListener(new DialogAction() {
            @Override
            public void onClick() {
                LogUtils.logDebug("BindManager", "Continue to login a new  account.");
                authFlow.dispatchPlatformCall(hostActivity, loginType, BindManager.this);
            }
        });
        alertDialog.showDialog(title, explain, cancel, confirm);
    }

    @Override
    public void onRestoreSuccess(UserResponse data) {
        pendingAccount.userId = data.uid;
        pendingAccount.token = data.token;
        pendingAccount.accountType = data.type;
        listener.onAccountLoaded(pendingAccount);
    }

    @Override
    public void onRestoreFailed(int code, String message) {
        listener.onBindError(code, message);
    }
}
