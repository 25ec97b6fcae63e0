/*
 * Wraps Google sign-in and Play Games achievements and leaderboards behind PlatformSdk. The
 * constructor builds one sign-in client. login either signs in silently when a cached account with
 * an id token exists, or starts the sign-in screen with request code 1, whose result has to come
 * back through handleActivityResult. login stores the callback and activity that
 * handleActivityResult later reads. Each games helper checks the last signed-in account and does
 * nothing without one, while share and trackPurchase are empty.
 */
package app.share;

import app.callback.AuthCallback;
import app.sdk.core.SdkConfig;
import sdk.platform.PlatformSdk;
import app.sdk.util.LogUtils;
import app.sdk.util.DialogUtils;
import app.sdk.trace.ResultStatus;
import app.sdk.trace.TraceReporter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.velberia.xgoversea.android.api.callback.ShareCallback;
import com.velberia.xgoversea.android.api.entity.ChannelType;
import com.velberia.xgoversea.android.api.entity.ErrorCode;
import com.velberia.xgoversea.android.api.entity.ShareDate;
import com.velberia.xgoversea.android.network.entity.oversea.ConfigData;

public class GoogleSdk implements PlatformSdk {

    /**
     * Built once in the constructor and reused by login, silent sign-in and logout.
     */
    private GoogleSignInClient signInClient;
    /**
     * Replaced on each login and read only by handleActivityResult; silent sign-in uses the
     * callback argument directly instead.
     */
    private AuthCallback loginCallback;
    /**
     * Updated on each login, so handleActivityResult attaches Games popups and toasts to the most
     * recent activity.
     */
    private Activity activity;

    public GoogleSdk(final Activity activity, ConfigData config) {
        this.activity = activity;
        // When disableApplyPermissions is true, email and profile are not requested. Both branches
        // ask for an id token and server auth code using the value from SdkConfig.getAppSecret().
        GoogleSignInOptions gso = config.disableApplyPermissions ?
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestIdToken(SdkConfig.getInstance().getAppSecret())
                        .requestServerAuthCode(SdkConfig.getInstance().getAppSecret())
                        .build() :
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail()
                        .requestProfile()
                        .requestIdToken(SdkConfig.getInstance().getAppSecret())
                        .requestServerAuthCode(SdkConfig.getInstance().getAppSecret())
                        .build();
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void login(final Activity activity, final AuthCallback callback) {
        this.activity = activity;
        this.loginCallback=callback;
        LogUtils.logDebug("Google", "Login by Google");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Counts as signed in only when a cached account exists and its id token is non-empty;
        // otherwise the full sign-in screen is started.
        boolean isLoggedIn = account != null && !TextUtils.isEmpty(account.getIdToken());
        if (isLoggedIn) {
            // With a null callback the cached-account path does nothing at all: no silent sign-in
            // and no screen.
            if (callback != null) {
                signInClient.silentSignIn().
                        addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                            @Override
                            public void onSuccess(GoogleSignInAccount data) {
                                // The server auth code is passed as the token and the account id
                                // as the user id, with an empty fourth argument.
                                callback.onLoginSuccess(ChannelType.GOOGLE,data.getServerAuthCode(),data.getId(),"");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                LogUtils.logDebug("Google", "Login by Google onFailure");
                                callback.onLoginFailed(ChannelType.GOOGLE,ErrorCode.LOGIN_FAILED,e.getMessage());
                                // Only failures are traced on this path; a successful silent
                                // sign-in is not traced.
                                TraceReporter.getInstance(activity).trackLogin(ResultStatus.failure, "google", "account");
                            }
                        });
            }
        } else {
            // Request code 1: Google sign-in
            activity.startActivityForResult(signInClient.getSignInIntent(), 1);
        }
    }

    @Override
    public void logout(final Activity activity) {
        // Signs the client out but leaves the stored callback and activity in place.
        signInClient.signOut();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // Only request code 1 is handled, so the results for codes 2 and 3 started below are
        // ignored here.
        if (requestCode == 1) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in did not succeed, which is handled by
                // the catch below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String authCode=account.getServerAuthCode();
                // Popups are bound to the stored activity's decor view, which is why login must
                // have stored the current activity.
                GamesClient client = Games.getGamesClient(activity,account);
                client.setViewForPopups(activity.getWindow().getDecorView());
                LogUtils.logDebug("Google", "Google login success");
                if(loginCallback!=null){
                    loginCallback.onLoginSuccess(ChannelType.GOOGLE,authCode,account.getId(),"");
                }
            } catch (ApiException e) {
                e.printStackTrace();
                LogUtils.logDebug("Google", "Google login error.Exception is " + e.getLocalizedMessage());
                // The toast and trace happen only when a callback is set; otherwise the error is
                // only logged.
                if(loginCallback!=null){
                    DialogUtils.showToast(activity,"Google login error.Exception is " + e.getMessage());
                    loginCallback.onLoginFailed(ChannelType.GOOGLE,ErrorCode.LOGIN_FAILED,e.getMessage());
                    TraceReporter.getInstance(activity).trackLogin(ResultStatus.failure, "google", "account");
                }
            }
        }
    }

    public void unlockAchievement(final Activity activity, String achievementId){

        // Without a signed-in account the call returns silently and the caller gets no signal.
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }
        Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity)).unlock(achievementId);
    }

    public void showAchievements(final Activity activity){
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }
        Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity)).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // Request code 2 is not handled by handleActivityResult.
                activity.startActivityForResult(intent,2);
            }
        });
    }

    public void incrementAchievement(final Activity activity, String achievementId, int step){

        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }
        // Adds step to the achievement's progress.
        Games.getAchievementsClient(activity,GoogleSignIn.getLastSignedInAccount(activity)).increment(achievementId, step);
    }

    public void submitScore(final Activity activity, String leaderboardId, long score){

        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }
        Games.getLeaderboardsClient(activity,GoogleSignIn.getLastSignedInAccount(activity))
                .submitScore(leaderboardId, score);
    }

    public void showLeaderboard(final Activity activity, String leaderboardId){

        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }
        Games.getLeaderboardsClient(activity,GoogleSignIn.getLastSignedInAccount(activity)).getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Request code 3 is not handled by handleActivityResult.
                        activity.startActivityForResult(intent, 3);
                    }
                });
    }

    /**
     * No sharing on this platform, and the share callback is never invoked.
     */
    @Override
    public void share(Activity activity, ShareDate shareData, ShareCallback shareCallback) {
    }

    /**
     * Purchases are not tracked on this platform.
     */
    @Override
    public void trackPurchase(int numItems, String contentType, int contentId, String currency, double valueToSum) {
    }

}
