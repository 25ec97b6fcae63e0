package app.sdk.core;

import app.callback.AuthCallback;
import app.callback.user.UserCallback;
import app.share.AppleSdk;
import app.share.FacebookSdk;
import app.share.GoogleSdk;
import app.share.PassportLoginHandler;
import app.share.TwitterShare;
import app.sdk.util.LogUtils;

import account.AccountInfo;

import sdk.platform.PlatformSdk;

import android.app.Activity;
import android.content.Intent;

import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.api.entity.ShareDate;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 平台管理类
 */
public class PlatformManager {
    // keys: 1 Google, 3 Facebook, 5 Twitter, 7 Apple
    ConcurrentHashMap<Integer, PlatformSdk> handlers = new ConcurrentHashMap<>();
    /**
     * Set only when the config lists "Passport". passportLogin and passportBind do not catch, so
     * calling them without it throws NullPointerException to the caller.
     */
    private PassportLoginHandler passportHandler;

    private static PlatformManager instance;
    
    private PlatformManager() {
    }

    public static PlatformManager getInstance() {
        if (null == instance) {
            synchronized (PlatformManager.class) {
                if (null == instance) {
                    instance = new PlatformManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers handlers under fixed keys: 1 Google, 3 Facebook, 5 Twitter, 7 Apple. These keys are the
     * type values accepted by dispatchPlatformCall, share and trackPurchase. Matching is
     * exact and case-sensitive, and config.loginType must be non-null. A second call replaces
     * entries for the listed types but never removes the others.
     */
    public void initPlatforms(Activity context, ConfigData config) {
        List<String> loginTypes = Arrays.asList(config.loginType);

        if(loginTypes.contains("Google")) {
            PlatformSdk google = new GoogleSdk(context, config);
            handlers.put(ChannelType.GOOGLE, google);
        }

        if(loginTypes.contains("Facebook")) {
            PlatformSdk facebook = new FacebookSdk(context, config);
            handlers.put(ChannelType.FACEBOOK, facebook);
        }

        if(loginTypes.contains("Twitter")) {
            PlatformSdk twitter = new TwitterShare(context);
            handlers.put(ChannelType.TWITTER, twitter);
        }

        if(loginTypes.contains("appleid")) {
            handlers.put(ChannelType.APPLE, new AppleSdk());
        }
        
        if(loginTypes.contains("Passport")) {
            passportHandler = new PassportLoginHandler(context);
        }
        
    }

    /**
     * Unregisters from the default EventBus the handlers that initPlatforms registered.
     */
    public void releasePlatforms() {
        List<Object> subscribers = new ArrayList<Object>(handlers.values());
        subscribers.add(passportHandler);
        for (Object subscriber : subscribers) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /**
     * passport 账号登录
     */
    public void passportLogin(Activity activity, UserCallback callback) {
        passportHandler.openLogin(activity, callback);
    }

    public void unlockAchievement(Activity context, String achievementId){

        try {
            // If no Google handler is registered, get returns null and the call fails. A handler
            // of another type under key 1 fails the cast. Both are caught and only logged, which
            // holds for every achievement and leaderboard method here.
            PlatformSdk sdk = handlers.get(ChannelType.GOOGLE);
            ((GoogleSdk)sdk).unlockAchievement(context,achievementId);
        } catch (Exception e) {
            LogUtils.logWarning("Google","Unlock achievement error.Exception is " + e.getMessage());
        }

    }

    /**
     * show a pop-up window showing all the achievements
     */
    public void showAchievements(Activity activity){

        try {
            PlatformSdk sdk = handlers.get(ChannelType.GOOGLE);
            ((GoogleSdk)sdk).showAchievements(activity);
        } catch (Exception e) {
            LogUtils.logWarning("Google","Show achievements error.Exception is " + e.getMessage());
        }

    }

    /**
     * 触发平台登录
     * 
     * @param context 当前Activity上下文
     * @param type    platform key
     */
    public void dispatchPlatformCall(Activity context, int type, AuthCallback callback) {
        try {
            // An unregistered type throws here. It reaches the game as a login failure with code
            // 1100 and the exception message, which may be null.
            handlers.get(type).login(context, callback);
        } catch (Exception e) {
            CallbackDispatcher.getInstance().notifyLoginFailed(ErrorCode.LOGIN_FAILED, e.getMessage());
        }
    }
    
    /**
     * passport账号绑定
     */
    public void passportBind(Activity activity, UserCallback callback) {
        passportHandler.openBindAccount(activity, callback);
    }
    
    /**
     * 退出第三方账号
     */
    public void logoutPlatforms(Activity activity) {
        // The stored account is cleared first, then every registered platform is asked to log out.
        SdkConfig.getInstance().saveUserData(new AccountInfo());
        for (PlatformSdk sdk : handlers.values()) {
            sdk.logout(activity);
        }
    }

    /**
     * 触发平台分享
     */
    public void share(Activity activity, int shareType, ShareDate shareDate, ShareCallback shareCallback){
        try {
            // Failures, including an unregistered key, are only logged, and shareCallback is not
            // invoked for them.
            handlers.get(shareType).share(activity,shareDate,shareCallback);
        } catch (Exception e) {
            LogUtils.logErrorWithCause("Share", "share error.Exception is " + e.getMessage(),e);
        }
    }

    /**
     * Forwards a purchase event to the platform SDK registered under the given key.
     */
    public void trackPurchase(int platform, int numItems, String contentType, int contentId, String currency, double valueToSum) {
        // Unlike share, nothing is caught, so an unregistered key throws NullPointerException to
        // the caller.
        handlers.get(platform).trackPurchase(numItems, contentType,contentId, currency,valueToSum);
    }
    
    /**
     *  Increments the steps of an achievement with the given achievement ID for the currently signed-in player.
     * @param stepNumber to increment
     */
    public void incrementAchievement(Activity context, String achievementId, int stepNumber){

        try {
            PlatformSdk sdk = handlers.get(ChannelType.GOOGLE);
            ((GoogleSdk)sdk).incrementAchievement(context,achievementId,stepNumber);
        } catch (Exception e) {
            LogUtils.logWarning("Google","Unlock achievement error.Exception is " + e.getMessage());
        }

    }

    public void updateLeaderboard(Activity context,String leaderboardId,long score){

        try {
            PlatformSdk sdk = handlers.get(ChannelType.GOOGLE);
            ((GoogleSdk)sdk).submitScore(context,leaderboardId,score);
        } catch (Exception e) {
            LogUtils.logWarning("Google","Update leaderboards error.Exception is " + e.getMessage());
        }

    }

    /**
     * show a pop-up window showing the leaderBoards
     */
    public void showLeaderboard(Activity context,String leaderboardId){

        try {
            PlatformSdk sdk = handlers.get(ChannelType.GOOGLE);
            ((GoogleSdk)sdk).showLeaderboard(context,leaderboardId);
        } catch (Exception e) {
            LogUtils.logWarning("Google","Show leaderboards error.Exception is " + e.getMessage());
        }

    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect dispatch.
     */
    public ConcurrentHashMap<Integer,PlatformSdk> getHandlers(){
        return handlers;
    }

    /**
     * {@link Activity#onActivityResult(int, int, Intent)}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every registered handler receives every result, whatever the requestCode.
        for(PlatformSdk sdk : handlers.values()) {
            sdk.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
