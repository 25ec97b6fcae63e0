/*
 * Game-facing entry point: a lazily created singleton whose methods hand their work to the shared
 * SdkManager, SdkConfig, CallbackDispatcher and TraceReporter singletons. init stores the caller's
 * InitCallback in CallbackDispatcher and checks Google Play availability. It then writes the app
 * credentials into SdkConfig and attaches the activity to SdkManager, reporting failure through
 * the dispatcher. setLoginCallback registers the login callback with that same dispatcher. The
 * remaining calls, including onActivityResult and onDestroy, are one-line forwards to SdkManager.
 */
package com.velberia.xgoversea.android.api;

import app.login.SdkManager;
import app.sdk.core.CallbackDispatcher;
import app.sdk.core.SdkConfig;
import app.sdk.trace.TraceReporter;
import app.sdk.util.GooglePlayUtils;
import app.sdk.util.LogUtils;
import app.sdk.util.SystemInfoUtils;

import android.app.Activity;
import android.content.Intent;

import com.velberia.xgoversea.android.api.callback.AgreementCallback;
import com.velberia.xgoversea.android.api.callback.InitCallback;
import com.velberia.xgoversea.android.api.callback.LoginCallback;
import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ShareDate;

public class XGOverseaSDK {

    private static XGOverseaSDK instance;

    private XGOverseaSDK() {
    }

    /**
     * Double-checked locking: the outer null test skips synchronization once the instance exists,
     * and the inner test stops two threads that both saw null from each creating an instance.
     */
    public static XGOverseaSDK getInstance() {
        if (instance == null) {
            synchronized (XGOverseaSDK.class) {
                if (instance == null) {
                    instance = new XGOverseaSDK();
                }
            }
        }
        return instance;
    }

    /**
     * APP初始化（带附加参数）
     */
    public void init(Activity app, String appId, String appKey, String appSecret, String productId,
            String gameKey, String clientId, String authHost, String extraInfo,
            InitCallback initCallback) {
        // The launch event is recorded before any check, so it is sent even when the Google Play
        // check below fails.
        TraceReporter.getInstance(app).trackEvent("ksLaunch");

        // The callback is registered before the checks so that both failure paths below report
        // through a dispatcher that already holds it.
        CallbackDispatcher.getInstance().setInitCallback(initCallback);

        SystemInfoUtils.disableHiddenApiWarning();
        // Without Google Play services the method stops here, so SdkConfig is never initialized
        // and no activity is attached.
        if (!GooglePlayUtils.isGooglePlayAvailable(app)) {
            CallbackDispatcher.getInstance().notifyInitFailed();
            return;
        }

        // Any exception from these three steps is caught below, so a half-finished setup ends in
        // notifyInitFailed instead of reaching the game.
        try {
            SdkConfig.getInstance().init(app, appId, appKey, appSecret);
            SdkConfig.getInstance().setConfig(productId, gameKey, clientId, authHost, extraInfo);
            SdkManager.getInstance().attachActivity(app);
        } catch (Exception e) {
            LogUtils.logError("", e.getMessage());
            CallbackDispatcher.getInstance().notifyInitFailed();
        }
    }

    /**
     * APP初始化
     */
    public void init(Activity app, String appId, String appKey, String appSecret, InitCallback initCallback) {

        // Same steps as the overload above, minus the launch event and the setConfig call, so this
        // call leaves product, game, client, auth and extra settings unwritten.
        CallbackDispatcher.getInstance().setInitCallback(initCallback);

        SystemInfoUtils.disableHiddenApiWarning();
        if (!GooglePlayUtils.isGooglePlayAvailable(app)) {
            CallbackDispatcher.getInstance().notifyInitFailed();
            return;
        }

        try {
            SdkConfig.getInstance().init(app, appId, appKey, appSecret);
            SdkManager.getInstance().attachActivity(app);
        } catch (Exception e) {
            LogUtils.logError("", e.getMessage());
            CallbackDispatcher.getInstance().notifyInitFailed();
        }
    }

    /**
     * 设置登录回调函数
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        CallbackDispatcher.getInstance().setLoginCallback(loginCallback);
    }

    /**
     * 设置服务器地址
     */
    public void setServerUrl(String url) {
        // Only SdkConfig is updated; RetrofitManager builds its ServiceApi from the server address
        // when it is first created, so a later change reaches requests only after
        // RetrofitManager.resetServiceApi runs.
        SdkConfig.getInstance().setServerUrl(url);
    }

    /**
     * 登录
     */
    public void login(Activity app) {
        TraceReporter.getInstance(app).trackEvent("ksLoginBegin");
        SdkManager.getInstance().login(app);
    }

    /**
     * 登出
     */
    public void logout(Activity app) {
        SdkManager.getInstance().logout();
    }

    /**
     * 支付事件上报
     */
    public void purchased(int platform, int numItems, String contentType, int contentId, String currency, double valueToSum) {
        SdkManager.getInstance().trackPurchase(platform, numItems, contentType, contentId, currency, valueToSum);
    }

    /**
     * 查看成就
     */
    public void showAchievements(Activity app) {
        SdkManager.getInstance().showAchievements(app);
    }

    /**
     * 解锁成就
     */
    public void unlockAchievement(Activity app, String achievementId, int steps) {
        SdkManager.getInstance().incrementAchievement(app, achievementId, steps);
    }

    /**
     * Unlocks the achievement at once. The overload above increments it by a number of steps.
     */
    public void unlockAchievement(Activity app, String achievementId) {
        SdkManager.getInstance().unlockAchievement(app, achievementId);
    }

    /**
     * 查看排行榜
     */
    public void showLeaderboard(Activity app, String leaderboardId) {
        SdkManager.getInstance().showLeaderboard(app, leaderboardId);
    }

    /**
     * 更新排行榜分数
     *
     * @param leaderboardId 排行榜ID
     * @param score         分数
     */
    public void updateLeaderboards(Activity app, String leaderboardId, long score) {
        SdkManager.getInstance().updateLeaderboard(app, leaderboardId, score);
    }

    /**
     * Reads the success flag kept by CallbackDispatcher; this class holds no init state of its
     * own.
     */
    public boolean isInitSuccess() {
        return CallbackDispatcher.getInstance().isInitSuccess();
    }

    /**
     * 分享游戏
     */
    public void share(Activity app, int channelType, ShareDate shareDate, ShareCallback shareCallback) {
        SdkManager.getInstance().shareContent(app, channelType, shareDate, shareCallback);
    }

    /**
     * 获取绑定信息
     */
    public void getBind(Activity app) {
        SdkManager.getInstance().getBind(app);
    }

    /**
     * 游客模式登录
     */
    public void guestLogin() {
        SdkManager.getInstance().guestLogin();
    }

    /**
     * 是否是游客模式登录
     */
    public boolean isGuestLogin() {
        // Guest status comes from SdkManager.isMarvelousUser; no separate guest flag is kept here.
        return SdkManager.getInstance().isMarvelousUser();
    }

    /**
     * 用户中心
     */
    public void openUserCenter(Activity app) {
        SdkManager.getInstance().openUserCenter();
    }

    /**
     * Opens SdkManager's migrate choice, whereas transOldUser opens the migrate tips entry and
     * migrate starts the migrate login directly.
     */
    public void transMarUser(Activity app) {
        SdkManager.getInstance().showMigrateChoice();
    }


    /**
     * 显示迁移入口
     */
    public void transOldUser(Activity app){
        SdkManager.getInstance().showMigrateTipsEntry();
    }

    /**
     *  绑定账号
     */
    public void bindAccountByPay(){
        SdkManager.getInstance().bindGuestAccount();
    }

    /**
     * Teardown goes to SdkManager.release; this facade's own singleton instance is not cleared.
     */
    public void onDestroy(){
        SdkManager.getInstance().release();
    }

    /**
     * Passes the activity result's request code, result code and data unchanged to
     * SdkManager.handleActivityResult.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        SdkManager.getInstance().handleActivityResult(requestCode,resultCode,data);
    }

    /**
     * 显示用户协议和隐私政策界面
     */
    public void showAgreementActivity(AgreementCallback agreementCallback) {
        // Unlike the init and login callbacks, this AgreementCallback goes straight to SdkManager
        // rather than to CallbackDispatcher.
        SdkManager.getInstance().showPrivacyAgreement(agreementCallback);
    }

    /**
     * 账号迁移
     */
    public void migrate(Activity activity){
        SdkManager.getInstance().startMigrateLogin();
    }
}
