/*
 * Migrates an account into this SDK through a transfer-code path and a browser sign-in path, then
 * binds it to a chosen login. startLoginFlow picks the path. A clipboard code goes through
 * checkMigrateCode, the confirm dialog and showMigrateCode, which stores migrateIdToken. The
 * browser path goes through launchMigrateBrowser, the EventBus event checked against state, and
 * the user-data request, which stores marvelousUid and marvelousToken. A platform or guest login
 * then binds with whichever of these the shared fields hold. onMigrateSuccess fills accountData,
 * and the SDK login success is reported only when the success dialog is confirmed.
 */
package app.login;

import account.AccountInfo;
import account.Credentials;
import app.account.presenter.AccountRemoteSource;
import app.account.presenter.MarvelousUserPresenter;
import app.callback.AuthCallback;
import app.callback.DialogAction;
import app.callback.MarvelousCallback;
import app.callback.MigrateBindCallback;
import app.callback.MigrateCodeCallback;
import app.callback.ShowListener;
import app.model.AccountWrapper;
import app.overseas.dialog.CommonDialog;
import app.overseas.dialog.migrate.BindDescriptionDialog;
import app.overseas.dialog.migrate.BindDialogBase;
import app.overseas.dialog.migrate.MigrateConfirmDialog;
import app.overseas.dialog.migrate.MigrateLoginDialog;
import app.overseas.dialog.migrate.TransferDialog;
import app.sdk.core.CallbackDispatcher;
import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import app.sdk.util.ClipboardUtils;
import app.sdk.util.LoadingDialog;
import app.sdk.util.ResourceUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.network.entity.migrate.CheckMigrateCodeResponse;
import com.velberia.xgoversea.android.network.entity.migrate.MarvelousUserData;
import com.velberia.xgoversea.android.network.entity.migrate.MigrateBindResponse;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes the callbacks of its dialogs, of the platform logins and of the remote requests, so each
 * result comes back to the methods below, which read and write the same token fields.
 */
public class MigrateManager implements
        AuthCallback,
        MigrateBindCallback,
        MigrateCodeCallback,
        ShowListener,
        MarvelousCallback {

    /**
     * Random value made fresh on each launchMigrateBrowser, sent as the sign-in's state and with the
     * user-data request. It stays null until the browser has been launched once.
     */
    private String state;
    /**
     * Built with this manager, so its user-data results come back through onUserDataLoaded or
     * onUserDataFailed.
     */
    private MarvelousUserPresenter authHelper;
    /**
     * Filled only by onMigrateSuccess and read only by notifyMigrateDone, after the success dialog
     * is confirmed.
     */
    private AccountInfo accountData = new AccountInfo();
    private LoadingDialog loadingDialog = new LoadingDialog();
    private AccountRemoteSource migrateApi;
    private TransferDialog loginChoiceDialog;
    private MigrateLoginDialog migrateCodeDialog;
    private MigrateConfirmDialog migrateConfirmDialog;
    private BindDialogBase bindDialog;
    /**
     * migrateIdToken comes from a checked transfer code, and the pair below from the browser
     * sign-in. The bind calls use the pair only when both of its values are non-empty, and
     * otherwise send migrateIdToken.
     */
    private String migrateIdToken = "";
    private String marvelousUid = "";
    private String marvelousToken = "";
    private BindDescriptionDialog migrateIntroDialog;
    private Activity activity;
    private String tag = "MigrateAccountManager";
    private PlatformManager platformManager;
    private ConfigData configData;

    /**
     * Registering on the default EventBus is what lets onAuthSuccessEvent receive the browser
     * result; SdkManager.release unregisters this instance before a new one is built.
     */
    public MigrateManager(Activity activity, ConfigData configData) {
        this.activity = activity;
        platformManager = PlatformManager.getInstance();
        migrateApi = new AccountRemoteSource();
        authHelper = new MarvelousUserPresenter(this);
        EventBus.getDefault().register(this);
        this.configData = configData;
    }

    /**
     * Reports the cancel without logging platforms out, unlike reportLoginError.
     */
    private void cancelSdkSession() {
        CallbackDispatcher.getInstance().notifyLoginCancel();
    }

    /** Saves the migrated account and reports the login success. */
    private void notifyMigrateDone() {
        SdkConfig.getInstance().saveUserData(accountData);
        CallbackDispatcher.getInstance().notifyLoginSuccess(accountData);
    }

    /** Clears all token information */
    private void clearTokens() {
        migrateIdToken = "";
        marvelousUid = "";
        marvelousToken = "";
    }

    /**
     * Guest bind: there is no platform token, openId or email, so empty strings are sent in their
     * place.
     */
    private void doMarvelousLogin() {
        // 显示loading
        loadingDialog.show(
                activity,
                activity.getString(ResourceUtils.getStringId(activity,"logging_in")));
        // After a browser sign-in both values are set, so migrateBindWithCode runs. After a
        // transfer code, showMigrateCode has cleared them, so migrateBind sends migrateIdToken.
        if (marvelousUid.equals("") || marvelousToken.equals("")) {
            migrateApi.migrateBind(ChannelType.GUEST, "", "", migrateIdToken, "", this);
        }else{
            migrateApi.migrateBindWithCode(ChannelType.GUEST,"", "", marvelousUid, marvelousToken,"", this);
        }
    }

    /**
     * With only the right button shown, the SDK success and the saving of the account wait until
     * that button is tapped.
     */
    private void showMigrateSuccess() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.hideLeftButton();
        dialog.setRightClickListener(new DialogAction() {
            @Override
            public void onClick() {
                // The account information of the user account has
                // been bound and the data has been migrated.
                // Continue with SDK login steps
                notifyMigrateDone();
            }
        });
        dialog.showDialog(
                SdkConfig.getInstance().getStringResource("tips"),
                SdkConfig.getInstance().getStringResource("migrate_success_tips"),
                SdkConfig.getInstance().getStringResource("btn_cancel"),
                SdkConfig.getInstance().getStringResource("btn_confirm"));
    }

    //******************************** Migrate Account   ********************************************
    // 数据迁移
    public void startLoginFlow() {
        String clipboardData = ClipboardUtils.getInstance(activity).getClipboardText();
        // Check if the clipboard contains a marvelous TransferCode
        if (clipboardData.startsWith("com.marvelous:")) {
            // Only the text between the first and second colon is sent, so "com.marvelous:AB12"
            // sends "AB12", and "com.marvelous:" sends "".
            String transferCode = clipboardData.split(":", -1)[1];
            migrateApi.checkMigrateCode(transferCode,this);
            return;
        }
        // Check the migration option switch: a user not logged in is offered the migration choice
        if (configData.showChoiceOldNewUser && !SdkConfig.getInstance().isLoggedIn()) {
            showLoginChoice();
        } else {
            // Falls back to the normal login of the SdkManager singleton when no migration choice
            // is to be offered.
            SdkManager.getInstance().login(activity);
        }
    }

    //*******************************Show Migrate Dialog ********************************************
    public void showMigrateDialog() {
        // The dialog is built once and reused. Whichever of this method and showMigrateCode builds
        // it first sets its listeners, and only this one adds the close listener.
        if (migrateCodeDialog == null) {
            migrateCodeDialog = new MigrateLoginDialog(activity, configData, this);
            // When the login dialog is closed, go back to the migration tips
            migrateCodeDialog.setCloseClickListener(new DialogAction() {
                @Override
                public void onClick() {
                    showMigrateTips();
                }
            });
            migrateCodeDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    migrateCodeDialog.dismiss();
                    cancelSdkSession();
                }
            });
        }
        migrateCodeDialog.hideCloseButton();
        migrateCodeDialog.show();
    }


    // 显示Migrate对话框 ************************************************************************
    /**
     * 选择是否使用Marvelous账号迁移，取消则返回登录失败
     */
    public void showLoginChoice() {
        // Built once; later calls only show the same dialog again.
        if (loginChoiceDialog == null) {
            loginChoiceDialog = new TransferDialog(activity);
            loginChoiceDialog.setMarLoginClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice dialog stays open while the browser runs, and onUserDataLoaded or
                    // onUserDataFailed dismisses it.
                    launchMigrateBrowser(activity);
                }
            });
            loginChoiceDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginChoiceDialog.dismiss();
                    // Going through reportLoginError logs platforms out before the cancel is
                    // reported as a failure.
                    reportLoginError(ErrorCode.LOGIN_CANCELED, "User login cancel");
                }
            });
        }
        loginChoiceDialog.show();
    }

    /**
     * 接收Event Bus事件，处理授权回调
     *
     * @param accountWrapper 账号包装类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthSuccessEvent(AccountWrapper accountWrapper) {
        Credentials account = accountWrapper.account;
        // Incomplete credentials, or a state other than the one of the last browser launch, end
        // the flow here without any callback.
        if (account.isIncomplete() || state == null || !state.equals(account.state)) {
            return;
        }
        // Runs on the main thread, as the subscription asks. The same state goes with the request,
        // so it matches the launch that produced these credentials.
        authHelper.requestMarvelousUser(account.username, account.password, state);
    }

    protected void showMigrateTips() {
        // Built once; its bind button leads back into showMigrateDialog, and its right button
        // cancels the session.
        if (migrateIntroDialog == null) {
            migrateIntroDialog = new BindDescriptionDialog(activity);
            migrateIntroDialog.setBindClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    migrateIntroDialog.dismiss();
                    showMigrateDialog();
                }
            });
            migrateIntroDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    migrateIntroDialog.dismiss();
                    cancelSdkSession();
                }
            });
        }
        migrateIntroDialog.show();
    }

    /**
     * 1. 迁移码检测成功后，展示迁移确认的弹窗
     *
     * @param response 迁移码检测成功的回调
     */
    private void showConfirmMigrate(final CheckMigrateCodeResponse response) {
        Log.i(tag, "confirmMigrate");
        // Each checked code gets its own dialog, whose listeners keep that code's response.
        migrateConfirmDialog = new MigrateConfirmDialog(activity, response);
        migrateConfirmDialog.setCancelClickListener(new DialogAction() {
            @Override
            public void onClick() {
                // Reports the failure directly, so platforms are not logged out here, unlike
                // reportLoginError.
                CallbackDispatcher.getInstance().notifyLoginFailed(ErrorCode.LOGIN_CANCELED, "User cancel login");
            }
        });
        migrateConfirmDialog.setMigrateClickListener(new DialogAction() {
            @Override
            public void onClick() {
                showMigrateCode(response);
            }
        });
        migrateConfirmDialog.show();
    }

    /**
     * The code and message reach the caller unchanged.
     */
    private void reportLoginError(int code, String message) {
        // Platforms are logged out before the failure is reported to the caller.
        platformManager.logoutPlatforms(activity);
        CallbackDispatcher.getInstance().notifyLoginFailed(code, message);
    }

    /**
     * 2. 确认迁移后，进入迁移码界面
     */
    public void showMigrateCode(CheckMigrateCodeResponse response) {
        if (migrateCodeDialog == null) {
            migrateCodeDialog = new MigrateLoginDialog(activity, configData, this);
            migrateCodeDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    migrateCodeDialog.dismiss();
                    cancelSdkSession();
                }
            });
        }
        // Set on every call, even when the dialog is reused, so the next bind uses the latest
        // checked code and not a Marvelous pair left from another flow.
        clearTokens();
        migrateIdToken = response.migrateIdToken;
        migrateCodeDialog.hideCloseButton();
        migrateCodeDialog.show();
    }

    @Override
    public void loginWithApple() {
        loginWithPlatform(ChannelType.APPLE);
    }

    /**
     * This manager is passed as the callback, so the platform result arrives in onLoginSuccess or
     * onLoginFailed.
     */
    public void loginWithPlatform(int platform) {
        platformManager.dispatchPlatformCall(activity, platform, this);
    }

    /**
     * The action runs on the right button, and the left button is hidden, so that is the only way
     * out of the dialog.
     */
    private void showErrorDialog(final int code, final String msg, DialogAction action) {
        CommonDialog errorDialog = new CommonDialog(activity);
        errorDialog.hideLeftButton();
        errorDialog.setRightClickListener(action);
        errorDialog.showDialog(
                SdkConfig.getInstance().getStringResource("tips"),
                msg,
                SdkConfig.getInstance().getStringResource("btn_cancel"),
                SdkConfig.getInstance().getStringResource("btn_confirm"));
    }

    @Override
    public void loginWithGoogle() {
        loginWithPlatform(ChannelType.GOOGLE);
    }

    //********************************* Request the Migrate Page
    // 转移Marvelous用户
    public void launchMigrateBrowser(Activity activity) {
        // A random UUID without dashes gives 32 hex characters. Each launch replaces it, so an
        // event from an earlier launch no longer matches in onAuthSuccessEvent.
        state = UUID.randomUUID().toString().replace("-", "");
        String url = SdkConfig.getInstance().buildAuthUrl(state);
        // Initialize an intent and select the corresponding action type
        Intent intent = new Intent();
        // A VIEW intent with the URL as data lets the system open it in a browser or in another
        // app that handles it.
        intent.setAction("android.intent.action.VIEW");
        // Set uri
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Enter the browser page and request data
        activity.startActivity(intent);
    }

    //*******************************Click to check the migration code callback ****************************************
    @Override
    // 迁移码检测失败的回调
    public void onCodeFailed(int code,String msg){
        Log.i(tag, "onCheckMigrateCodeFail");
        // Clearing the clipboard for these codes stops the next startLoginFlow from sending the
        // same code again.
        if(code == 210||code == 211||code == 212){
            // Clear the clipboard data
            ClipboardUtils.getInstance(activity).clearClipboard();
        }
        // When the error is confirmed, the failure goes to the caller with the same code and
        // message, and platforms are logged out.
        showErrorDialog(code,msg,new DialogAction() {
            @Override
            public void onClick() {
                reportLoginError(code, msg);
            }
        });
    }

    @Override
    // 登录成功后，调用绑定接口
    public void onLoginSuccess(int authType,String token, String openId,String email){
        // The bind variant is chosen as in doMarvelousLogin, but the platform's authType, token,
        // openId and email are sent.
        Log.e(tag, "token received");
        Log.e(tag, "uid = " + openId);
        // The loading dialog is shown after the request is sent, and onMigrateSuccess and
        // onMigrateFailed dismiss it.
        if (marvelousUid.equals("") || marvelousToken.equals("")) {
            migrateApi.migrateBind(authType, token, openId, migrateIdToken, email, this);
        }else{
            migrateApi.migrateBindWithCode(authType, token, openId, marvelousUid, marvelousToken,email, this);
        }
        // 显示loading
        loadingDialog.show(
                activity,
                activity.getString(ResourceUtils.getStringId(activity,"logging_in")));
    }

    @Override
    // Marvelous user data request failed
    public void onUserDataFailed(int code, String message) {
        Log.i(tag, "marvelous login fail");
        Log.i(tag, message);
        marvelousUid = "";
        marvelousToken = "";
        if(loginChoiceDialog!= null){
            loginChoiceDialog.dismiss();
        }
        showErrorDialog(code,message,new DialogAction() {
            @Override
            public void onClick() {
                launchMigrateBrowser(activity);
            }
        });
    }

    @Override
    public void loginWithTwitter() {
        loginWithPlatform(ChannelType.TWITTER);
    }

    @Override
    public void onLoginFailed(int loginType,final int code,final String message){
        reportLoginError(code, message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loginAsGuest() {
        doMarvelousLogin();
    }

    // 绑定迁移成功的回调
    @Override
    public void onMigrateSuccess(MigrateBindResponse response) {
        // The login or bind dialogs are closed before the success dialog opens.
        loadingDialog.dismiss();
        if(bindDialog!=null){
            bindDialog.dismiss();
            throw null;
        }
        if(migrateCodeDialog!=null){
            migrateCodeDialog.dismiss();
        }
        // The dialog can open before accountData is filled, because notifyMigrateDone reads
        // accountData only when the dialog is confirmed.
        showMigrateSuccess();
        // 清空剪切板
        ClipboardUtils.getInstance(activity).clearClipboard();
        accountData.userId = response.uid;
        accountData.token = response.token;
        String type  = response.type;
        accountData.accountType = type;
        // type must be numeric, or NumberFormatException is thrown before clearTokens. A type of
        // "9" stores accountType "9" and loginType 9.
        accountData.loginType = Integer.parseInt(type);
        // 清空token
        clearTokens();
    }

    // 绑定迁移失败的回调
    @Override
    public void onMigrateFailed(int code, String message) {
        // No token is cleared and no dialog is dismissed, so another login choice binds again with
        // the same stored values.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        loadingDialog.dismiss();
        Log.e(tag, "fail code =" + code);
        Log.e(tag, "fail message =" + message);
    }

    @Override
    // 点击检测迁移码的成功的回调
    public void onCodeChecked(CheckMigrateCodeResponse checkData) {
        Log.i(tag, "onCheckMigrateCodeSuccess");
        // Each checked code opens a fresh confirm dialog that holds this response.
        showConfirmMigrate(checkData);
    }

    @Override
    // Marvelous user data loaded
    public void onUserDataLoaded(MarvelousUserData account) {
        Log.i(tag, "marvelous login success");
        Log.i(tag, "userId : " + account.uid);
        Log.i(tag, "userToken received");
        if(loginChoiceDialog!=null){
            loginChoiceDialog.dismiss();
        }
        // Both values must be non-empty for the bind calls to use them; if either is empty, they
        // send migrateIdToken.
        marvelousUid = account.uid;
        marvelousToken = account.token;
        showMigrateDialog();
    }

    @Override
    public void loginWithFacebook() {
        loginWithPlatform(ChannelType.FACEBOOK);
    }

    @Override
    public void loginWithYahoo() {}

    @Override
    public void loginWithGameCenter() {}
}
