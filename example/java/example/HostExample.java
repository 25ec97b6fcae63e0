// Example: the host's part (the aggregator SDK that loads the channel plug-ins) under Robolectric, against the stand-in server.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.inner.XGChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Creates each channel plug-in, gives it the host's configuration and callbacks, calls onCreate and
 * then the host's calls, and prints what the host received. Run:
 * mvn -B -q -Pexample test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static final String APP_ID = "10001";
    private static final String APP_KEY = "example-app-key";
    private static final String GAME_KEY = "example-game-key";

    /**
     * Set by the UserCallBack in xgoversea on success and on failure alike, so waitFor stops as
     * soon as any answer arrives.
     */
    private boolean initDone;
    private boolean loginDone;

    @Test
    public void host() throws Exception {
        StandInServer server = new StandInServer(0, APP_KEY).gameKey(GAME_KEY).tracePort(0);
        server.start();
        try {
            // The same sdkEnv string goes into the manifest meta-data and into config under
            // "sdk_env", so both readers point at this server.
            String sdkEnv = "{\"sdkserver\":\"" + server.url() + "\"}";
            // The game's manifest carries the same sdk_env as meta-data; the SDK reads it there.
            Context app = RuntimeEnvironment.getApplication();
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.velberia.xgoversea.sdk_env", sdkEnv);
            // A plain Activity plays the game's activity, and its shadow records the activities
            // started for a result, which google reads below.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();

            // Both plug-in runs share this map; each overwrites "channelId" and calls XGInfo.init
            // again with it.
            Map<String, String> config = new HashMap<>();
            config.put("appId", APP_ID);
            config.put("appKey", APP_KEY);
            config.put("googleClientId", GAME_KEY);
            config.put("sdk_env", sdkEnv);
            // XgRechargeUrl uses the same server URL, so recharge calls go to this server too.
            config.put("XgRechargeUrl", server.url());
            config.put("google.payPlanId", "7");
            config.put("google_EncodedPublicKey", "example-public-key");

            // google runs before xgoversea, and xgoversea sets channelId to "xgoversea" in the
            // same map.
            google(game, config);
            xgoversea(game, config);
        } finally {
            server.stop();
        }
    }

    private void google(Activity game, Map<String, String> config) {
        config.put("channelId", "google");
        // XGInfo.init comes before the plug-in is created, because settings such as those in
        // XGDataConfig are read through XGInfo.getValue.
        XGInfo.init(game, config);
        com.syverio.client.google.impl.XGChannelImpl google = new com.syverio.client.google.impl.XGChannelImpl();
        google.onCreate(game);
        google.onResume(game);
        // The same role enters at level "1" and then levels up to "2".
        google.onEnterGame(new RoleInfo("r1", "Hero", "1", "s1", "Server 1"));
        google.onRoleLevelup(new RoleInfo("r1", "Hero", "2", "s1", "Server 1"));
        PayCallBack payCallBack = new PayCallBack() {
            public void onPaySuccess(PayInfo payInfo, PayResult payResult) { print("onPaySuccess " + payResult); }
            public void onPayFail(PayInfo payInfo, PayResult payResult) { print("onPayFail " + payResult); }
            public void onPayCancel(PayInfo payInfo, PayResult payResult) { print("onPayCancel " + payResult); }
        };
        // The store screen's answer comes back to the game's activity, which hands it to the plug-ins.
        google.pay(game, new PayInfo("u1", "game-trade-1", "gem_100", 99), payCallBack);
        // Robolectric does not deliver activity results by itself, so the request code of the
        // activity that pay started is read from the shadow and sent back through
        // onActivityResult. In this first pass the result is RESULT_OK with null data.
        int requestCode = shadowOf(game).getNextStartedActivityForResult().requestCode;
        google.onActivityResult(game, requestCode, Activity.RESULT_OK, null);
        // The second order has a new game trade id and is answered with RESULT_CANCELED, so a
        // second outcome of pay is exercised.
        google.pay(game, new PayInfo("u1", "game-trade-2", "gem_100", 99), payCallBack);
        requestCode = shadowOf(game).getNextStartedActivityForResult().requestCode;
        google.onActivityResult(game, requestCode, Activity.RESULT_CANCELED, null);
        google.exit(game, () -> print("onNoChannelExiter"), "");
        google.onDestroy(game);
        // The events recorded by SYVERIO are printed after onDestroy, so the list covers the whole
        // google run.
        for (JSONObject event : SYVERIO.getInstance().getEvents()) {
            print("event " + event);
        }
    }

    private void xgoversea(final Activity game, Map<String, String> config) throws Exception {
        config.put("channelId", "xgoversea");
        XGInfo.init(game, config);
        com.syverio.client.xgoversea.impl.XGChannelImpl xg = new com.syverio.client.xgoversea.impl.XGChannelImpl();
        // The callbacks are set before onCreate because the init answer comes after onCreate, on
        // the main looper.
        xg.setUserCallBack(new XGChannel.UserCallBack() {
            public void onInitSuccess(int code, String msg, String extra) { initDone = true; print("onInitSuccess " + code); }
            public void onInitFail(int code, String msg, String extra) { initDone = true; print("onInitFail " + code); }
            public void onLoginSuccess(int code, String authInfo) { loginDone = true; print("onLoginSuccess " + code + " " + authInfo); }
            public void onLoginFail(int code, String msg, String extra) { loginDone = true; print("onLoginFail " + code + " " + extra); }
            public void onLoginCancel(int code, String msg) { print("onLoginCancel " + code); }
            public void onLogoutFinish(int code, String msg) { print("onLogoutFinish " + code); }
        });
        xg.onCreate(game);
        // Without this wait, login would run before init had answered.
        waitFor(() -> initDone);
        xg.login(game, "guest");
        waitFor(() -> loginDone);
        print("getTimeZoneAndLanguage " + xg.getTimeZoneAndLanguage());
        print("isMethodSupported(purchased) " + xg.isMethodSupported("purchased"));
        // The JSON fields match the parameters of PlatformSdk.trackPurchase: numItem, contentType,
        // contentId, currency and valueToSum.
        xg.purchased("{\"numItem\":1,\"contentType\":\"gem\",\"contentId\":7,\"currency\":\"USD\",\"valueToSum\":0.99}",
                null, "p1");
        xg.share(game, new ShareInfo("line", "Play with me", null, null), new ShareCallBack() {
            public void onShareSuccess(String msg) { print("onShareSuccess " + msg); }
            public void onShareFail(String msg) { print("onShareFail " + msg); }
        });
        // The return value of showAgreement is printed at once; the data handed to the callback is
        // printed when the callback runs.
        print("showAgreement " + xg.showAgreement("", (status, code, data) -> print("agreement " + data), "a1"));
        xg.onDestroy(game);
        // releaseResource is called after onDestroy, in that order.
        xg.releaseResource(game, "");
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }

    /** Runs the main looper until the condition holds: the plug-ins answer there. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 10 seconds the method returns without an error, so xgoversea goes on even when no
        // answer came; nothing is asserted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // idle runs the tasks posted to the main looper, and the sleep gives other threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
