/*
 * Handles user-center actions: opening the user-center screen, a logout prompt that resets the
 * stored account and then finishes every activity, and a guest-account bind prompt. init must run
 * first to store the activity, config and platform manager. The prompts build a CommonDialog and
 * act only in their button listeners.
 */
package app.login;

import account.AccountInfo;
import app.callback.DialogAction;
import app.overseas.dialog.CommonDialog;
import app.sdk.core.CallbackDispatcher;
import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import app.sdk.util.ActivityStack;
import app.sdk.util.LogUtils;

import android.app.Activity;
import android.content.Intent;

import com.velberia.xgoversea.android.activity.oversea.UserCenterActivity;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

/**
 * Singleton whose activity, config and platformManager come only from init. Methods that use them
 * need init first, which SdkManager.onConfigLoaded does.
 */
public class UserCenterManager {
    private ConfigData configData;
    private Activity activity;
    private static UserCenterManager instance;
    private PlatformManager platformManager;

    // 获取用户中心单例
    public static UserCenterManager getInstance() {
        // 如果instance为空，则进入同步代码块
        if (instance == null) {
            // 避免多线程访问下instance被实例化多次
            synchronized (UserCenterManager.class) {
                // 如果instance为空，则new新对象
                if (instance == null) {
                    // Made without arguments; every field stays null until init is called.
                    instance = new UserCenterManager();
                }
            }
        }
        // 返回instance
        return instance;
    }

    /**
     * Returns the config stored by init, or null before init.
     */
    public ConfigData getConfig(){
        return this.configData;
    }

    public void logoutAndReset() {
        // Order matters: platforms log out, stored user data is replaced by an empty AccountInfo,
        // and then logout is reported.
        platformManager.logoutPlatforms(activity);
        SdkConfig.getInstance().saveUserData(new AccountInfo());
        CallbackDispatcher.getInstance().notifyLogoutSuccess();
    }

    public void openUserCenter() {
        // Uses the activity stored by init as the starting context.
        Intent intent = new Intent(this.activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Calling this again replaces the stored activity and config, so later screens and dialogs use
     * the newest ones.
     */
    public void init(Activity activity, ConfigData data) {
        this.activity = activity;
        this.configData = data;
        platformManager = PlatformManager.getInstance();
    }

    // 退出登录
    public void logout(final Activity activity) {
        LogUtils.logDebug("UserCenter", "Prepare to restore account");
        String title = SdkConfig.getInstance().getStringResource("logout");
        String content = SdkConfig.getInstance().getStringResource("logout_explain");
        String leftBtnText = SdkConfig.getInstance().getStringResource("btn_cancel");
        String rightBtnText = SdkConfig.getInstance().getStringResource("logout");
        CommonDialog customDialog = new CommonDialog(activity);
        customDialog.setRightClickListener(new DialogAction() {
            @Override
            public void onClick() {
                // 点击right按钮后，需要重置SDK登录数据并将所有activity进行销毁
                UserCenterManager.getInstance().logoutAndReset();
                // Activities are finished only after the stored data is reset and logout is
                // reported.
                ActivityStack.finishAll();
            }
        });
        customDialog.showDialogCancelable(title, content, leftBtnText, rightBtnText, true);
    }

    /**
     * The right button opens the user-center screen with the extra bindAccountByPay set to true.
     * The left button sends a broadcast instead.
     */
    public void bindGuestAccount() {
        String title = SdkConfig.getInstance().getStringResource("guest_account_connect_notice");
        String content = SdkConfig.getInstance().getStringResource("guest_account_connect_content");
        String leftBtnText = SdkConfig.getInstance().getStringResource("guest_account_connect_cancel");
        String rightBtnText = SdkConfig.getInstance().getStringResource("guest_account_connect_now");

        CommonDialog customDialog = new CommonDialog(activity);
        customDialog.setRightClickListener(new DialogAction() {
            @Override
            public void onClick() {
                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("bindAccountByPay",true);
                activity.startActivity(intent);
            }
        });
        customDialog.setLeftClickListener(new DialogAction() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                // The cancel is not sent through CallbackDispatcher; it goes only to receivers
                // registered for this action.
                intent.setAction("xg.cancel.bind.action");
                activity.sendBroadcast(intent);

            }
        });
        customDialog.showDialogCancelable(title, content, leftBtnText, rightBtnText, true);

    }

}
