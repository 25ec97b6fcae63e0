/*
 * Acts as the SDK entry point as a lazily created singleton. attachActivity stores the activity
 * and requests the config. onConfigLoaded then sets up the platform, login, user-center and
 * migration managers, sets initialized, and reports init success. Until then most public methods
 * return silently, while login reports a failure and traces it. release undoes the EventBus
 * registration and the platform setup of an earlier init before a new one runs.
 */
package app.login;

import account.AccountInfo;
import app.account.presenter.AccountRemoteSource;
import app.callback.ConfigCallback;
import app.sdk.core.CallbackDispatcher;
import app.sdk.core.PlatformManager;
import app.sdk.core.SdkConfig;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;
import app.sdk.util.DialogUtils;
import app.sdk.util.LogUtils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velberia.xgoversea.android.activity.passport.PrivacyAgreementActivity;
import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.AgreementCallback;
import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.api.entity.ShareDate;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

import org.greenrobot.eventbus.EventBus;

/**
 * SDK核心管理类，提供初始化、多种登录方式触发、用户中心展示等功能。
 */
public class SdkManager implements ConfigCallback {
    private UserCenterManager userCenter;
    /**
     * Set only when onConfigLoaded gets through all its setup; it never goes back to false.
     */
    private boolean initialized = false;
    /**
     * Stored by attachActivity and given to every manager at init. Methods that take their own
     * Activity use that one only for their own call.
     */
    private Activity activity;
    private static SdkManager instance;
    private LoginManager loginManager;
    private AccountRemoteSource apiClient;
    private PlatformManager platformManager;
    private MigrateManager migrateManager;

    private SdkManager() {
        apiClient = AccountRemoteSource.getInstance();
    }

    // 获取核心管理器单例（双重校验锁）
    public static SdkManager getInstance() {
        // 如果instance为空，则进入同步代码块
        if (instance == null) {
            // The lock is taken on XGOverseaSDK.class, not on this class, so it is shared with any
            // other code that synchronizes on that class.
            synchronized (XGOverseaSDK.class) {
                // 避免多线程访问下instance被实例化多次
                // 如果instance为空，则new新对象
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        // 返回instance
        return instance;
    }

    // 初始化成功 ，对所有的管理类进行实例化
    @Override
    public void onConfigLoaded(ConfigData configData) {
        // Any exception during setup is printed and reported as an init failure. initialized stays
        // false, so login keeps failing with 1500.
        try {
            // A new init first releases what an earlier init registered on the default EventBus.
            release();
            SdkConfig.getInstance().setLanguage(configData.langSetting);
            platformManager = PlatformManager.getInstance();
            platformManager.initPlatforms(activity, configData);
            loginManager = LoginManager.getInstance();
            loginManager.init(activity, configData);
            userCenter = UserCenterManager.getInstance();
            userCenter.init(activity, configData);
            // A new MigrateManager is made on each init and registers itself on the EventBus; the
            // release call above has already unregistered the previous one.
            migrateManager = new MigrateManager(activity, configData);
            initialized = true;
            CallbackDispatcher.getInstance().notifyInitSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            CallbackDispatcher.getInstance().notifyInitFailed();
        }
    }

    public void login(Activity activity) {
        // SDK未初始化则返回init fail,并上报数据
        if (!initialized) {
            CallbackDispatcher.getInstance().notifyLoginFailed(ErrorCode.LOGIN_FAILED_UNINIT,"Login failed, SDK has not been initialized");
            // The failure is also traced as a failed ksLogin event with the same message.
            TraceReporter.getInstance(activity).trackEventWithStatusAndMessage("ksLogin", ResultStatus.failure, "Login failed, SDK has not been initialized");
            return;
        }
        // Once initialized, the login flow continues in LoginManager.
        loginManager.prepareLogin();
    }

    public void guestLogin() {
        if (!initialized) {
            return;
        }
        loginManager.autoLogin = false;
        loginManager.autoLogin();
    }

    public void logout() {
        if (!initialized) {
            return;
        }
        userCenter.logout(activity);
    }

    /**
     * This checks migrateManager instead of initialized. The two agree, because migrateManager is
     * set just before initialized in onConfigLoaded.
     */
    public void startMigrateLogin(){
        if (migrateManager!=null){
            migrateManager.startLoginFlow();
        }
    }

    // 调取用户中心接口
    public void openUserCenter() {
        if (!initialized) {
            return;
        }
        LogUtils.logDebug("SDKManager", "Start to open user center.");
        userCenter.openUserCenter();
    }

    public void showMigrateChoice(){
        Log.i("SDKManager", "transMarUser");
        if ( migrateManager != null){
            migrateManager.showLoginChoice();
        }
    }

    public void showMigrateTipsEntry(){
        if (migrateManager != null){
            migrateManager.showMigrateTips();
        }
    }

    public void showAchievements(Activity act){
        if (!initialized) {
            return;
        }
        platformManager.showAchievements(act);
    }

    /**
     * Reads the stored account, so the result follows the last saveUserData call, whether from
     * onMigrateSuccess or from a logout reset.
     */
    public boolean isMarvelousUser(){
        AccountInfo account = SdkConfig.getInstance().loadUserData();
        // This is true only when the stored accountType is "9", the value onMigrateSuccess copies
        // from the bind response type.
        if(account.accountType.equals("9")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * This must be called before anything else. The config result comes back through
     * onConfigLoaded or onConfigFailed, and only the first one initializes the SDK.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        apiClient.fetchConfig(this);
    }

    public void unlockAchievement(Activity activity, String achievementId){
        if (!initialized) {
            return;
        }
        platformManager.unlockAchievement(activity, achievementId);
    }

    @Override
    // init fail
    public void onConfigFailed(int code, String message) {
        LogUtils.logWarning("SDKManager", "Init failure. code:" + code + " message:" + message);
        CallbackDispatcher.getInstance().notifyInitFailed();
        DialogUtils.showToast(activity,"init fail " + message);
    }

    /**
     * This only works once an init has created loginManager; the passed activity is not used.
     */
    public void getBind(Activity activity){
        if(loginManager != null){
            loginManager.startLogin(true);
        }
    }

    public void shareContent(Activity activity, int platform, ShareDate data, ShareCallback callback) {
        if (!initialized) {
            return;
        }
        platformManager.share(activity,platform,data,callback);
    }

    public void trackPurchase(int platform, int numItems, String contentType, int contentId, String currency, double valueToSum) {
        if (!initialized) {
            return;
        }
        platformManager.trackPurchase(platform, numItems, contentType, contentId, currency, valueToSum);
    }

    public void incrementAchievement(Activity activity, String achievementId,int value){
        if (!initialized) {
            return;
        }
        platformManager.incrementAchievement(activity, achievementId, value);
    }

    public void updateLeaderboard(Activity activity, String leaderboardId,long value){
        if (!initialized) {
            return;
        }
        platformManager.updateLeaderboard(activity, leaderboardId, value);
    }

    public void showLeaderboard(Activity activity,String leaderboardId){
        if (!initialized) {
            return;
        }
        platformManager.showLeaderboard(activity, leaderboardId);
    }

    /**
     * Lets platform logins receive their activity results; nothing is forwarded before init.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!initialized) {
            return;
        }
        platformManager.onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        // Releases what init registered on the default EventBus, so that after the next init only
        // its own subscribers answer.
        if (initialized) {
            // Platforms are released only after an earlier successful init, since platformManager
            // is null before one.
            platformManager.releasePlatforms();
            EventBus.getDefault().unregister(migrateManager);
        }
    }

    /**
     * This is not guarded by initialized, but it needs the activity stored by attachActivity.
     */
    public void showPrivacyAgreement(AgreementCallback agreementCallback) {
        CallbackDispatcher.getInstance().setAgreementCallback(agreementCallback);
        Intent intent = new Intent(activity, PrivacyAgreementActivity.class);
        activity.startActivity(intent);
    }

    public void bindGuestAccount(){
        if (!initialized) {
            return;
        }
        userCenter.bindGuestAccount();
    }
}
