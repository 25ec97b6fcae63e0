/*
 * Drives the Google billing XGChannelImpl through its lifecycle. createChannel() initializes
 * XGInfo, clears SYVERIO's event list, and calls onCreate then onResume, so each test starts with
 * only this channel's events. login() goes through the xgoversea XGChannelImpl, either as a guest
 * or by Google sign-in. pay() starts the store for request 10001, and answerStore() returns its
 * result. The default helper yields no purchase, so RESULT_OK ends in fail 2000. PaidHelper,
 * swapped into mHelper, yields a purchase that succeeds and is notified to /pay-notify.
 */
package com.syverio.client.google.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.JsonObject;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.Purchase;
import com.syverio.client.inner.XGChannel;
import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.oversea.LoginActivity;
import com.velberia.xgoversea.android.api.XGOverseaSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.SdkTestSupport;

/** The Google billing channel plug-in as the host calls it, on the billing stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoogleChannelTest extends SdkTestSupport {

    /**
     * Holds the login outcomes from the xgoversea channel, e.g. "login:200".
     */
    private final List<String> host = new ArrayList<>();
    /** What the host's PayCallBack received: "success:200", "fail:2000", "cancel:2100". */
    private final List<String> pays = new ArrayList<>();
    private final PayCallBack payCallBack = new PayCallBack() {
        public void onPaySuccess(PayInfo payInfo, PayResult payResult) { pays.add("success:" + payResult.getCode()); }
        public void onPayFail(PayInfo payInfo, PayResult payResult) { pays.add("fail:" + payResult.getCode()); }
        public void onPayCancel(PayInfo payInfo, PayResult payResult) { pays.add("cancel:" + payResult.getCode()); }
    };
    private final PayInfo payInfo = new PayInfo("u1", "game-trade-1", "gem_100", 99);
    private XGChannelImpl google;

    /** Paid: the one hook by which only a test makes the billing stand-in pay. */
    static class PaidHelper extends IabHelper {
        PaidHelper(Context context) {
            super(context, "key");
        }

        @Override
        protected Purchase purchase(String sku, String developerPayload) {
            try {
                return new Purchase(new JSONObject().put("orderId", "GPA.1").put("productId", sku)
                        .put("developerPayload", developerPayload).toString(), "signature-1");
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void createChannel() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("appId", APP_ID);
        config.put("appKey", APP_KEY);
        config.put("googleClientId", GAME_KEY);
        config.put("channelId", "google");
        config.put("google.payPlanId", "7");
        config.put("google_EncodedPublicKey", "encoded-key");
        config.put("sdk_env", "{\"sdkserver\":\"" + server.url() + "\"}");
        config.put("XgRechargeUrl", server.url());
        XGInfo.init(game, config);
        // The event list is a private field of the shared SYVERIO instance. Clearing it makes the
        // first test's list hold exactly the four init and inventory events.
        Field events = SYVERIO.class.getDeclaredField("events");
        events.setAccessible(true);
        ((List<?>) events.get(SYVERIO.getInstance())).clear();
        google = new XGChannelImpl();
        google.onCreate(game);
        // onResume registers the bind broadcast receiver, which the API 33 test removes and
        // registers again.
        google.onResume(game);
    }

    private List<String> eventIds() {
        List<String> ids = new ArrayList<>();
        for (JSONObject event : SYVERIO.getInstance().getEvents()) {
            // optString gives an empty id for an event that has no eventId.
            ids.add(event.optString("eventId"));
        }
        return ids;
    }

    /** Logs in through the xgoversea channel, as a guest or with Google (a bound account). */
    private void login(boolean guest) {
        // This channel class is fully qualified because it has the same simple name as the class
        // under test.
        com.syverio.client.xgoversea.impl.XGChannelImpl xg = new com.syverio.client.xgoversea.impl.XGChannelImpl();
        xg.setUserCallBack(new XGChannel.UserCallBack() {
            public void onInitSuccess(int code, String msg, String extra) { }
            public void onInitFail(int code, String msg, String extra) { }
            public void onLoginSuccess(int code, String authInfo) { host.add("login:" + code); }
            public void onLoginFail(int code, String msg, String extra) { host.add("loginFail:" + code); }
            public void onLoginCancel(int code, String msg) { }
            public void onLogoutFinish(int code, String msg) { }
        });
        xg.onCreate(game);
        // Login has to wait until the SDK reports init success.
        waitFor(() -> XGOverseaSDK.getInstance().isInitSuccess());
        if (guest) {
            xg.login(game, "guest");
        } else {
            xg.login(game, "default");
            // The default login opens LoginActivity: it is built from the started intent, its
            // first button is clicked, and a Google sign-in result with request code 1 is fed
            // back.
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            screen.findViewById(R.id.login_button0).performClick();
            xg.onActivityResult(game, 1, Activity.RESULT_OK, new Intent().putExtra("google_id", "g-1")
                    .putExtra("google_server_auth_code", "auth-1").putExtra("google_id_token", "id-1"));
        }
        waitFor(() -> !host.isEmpty());
        // Either path must end in exactly one login with code 200.
        assertEquals("[login:200]", host.toString());
    }

    private void answerStore(int resultCode) {
        // Checks that the store was launched for request 10001, then answers it with no data.
        assertEquals(10001, shadowOf(game).getNextStartedActivityForResult().requestCode);
        google.onActivityResult(game, 10001, resultCode, null);
    }

    private void setPaid() throws Exception {
        Field helper = XGChannelImpl.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(google, new PaidHelper(game));
    }

    @Test
    public void boundAccountPaysThroughTheStoreWhichAnswersUnpaid() throws Exception {
        assertEquals("[google_initStart, google_initFinish, google_queryInventoryStart, google_queryInventoryFinish]",
                eventIds().toString());
        // The role goes to level 3, then level 4; the failure event's data carries the latest
        // role, r1 at level 4.
        google.onEnterGame(new RoleInfo("r1", "Hero", "3", "s1", "Server 1"));
        google.onRoleLevelup(new RoleInfo("r1", "Hero", "4", "s1", "Server 1"));
        login(false);

        google.pay(game, payInfo, payCallBack);
        // With the default helper, RESULT_OK yields no purchase, so the host gets fail 2000 and
        // the last event is google_LaunchPurchaseFail.
        answerStore(Activity.RESULT_OK);
        assertEquals("[fail:2000]", pays.toString());
        List<JSONObject> events = SYVERIO.getInstance().getEvents();
        JSONObject fail = events.get(events.size() - 1);
        assertEquals("google_LaunchPurchaseFail", fail.getString("eventId"));
        assertEquals("4", fail.getJSONObject("data").getString("roleLevel"));
        assertEquals("r1", fail.getJSONObject("data").getString("roleId"));

        List<String> exits = new ArrayList<>();
        // exit calls back the given exiter, recorded here as noChannelExiter.
        google.exit(game, () -> exits.add("noChannelExiter"), "");
        assertEquals("[noChannelExiter]", exits.toString());
        google.onDestroy(game);
        google.releaseResource(game, "");
    }

    @Test
    public void guestIsAskedToBindAndTheBindBroadcastResumesThePayment() {
        login(true);
        google.pay(game, payInfo, payCallBack);
        // A guest is not sent to the store: a dialog asks them to bind, and no pay result is given
        // yet.
        assertTrue(pays.isEmpty());
        // The left button leads to the bind broadcast that resumes the payment; the store starts
        // asynchronously, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_leftBtn).performClick();
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        answerStore(Activity.RESULT_OK);
        assertEquals("[fail:2000]", pays.toString());
    }

    @Test
    public void belowApi33TheBindReceiverTakesOnlyThisAppsBroadcasts() {
        int sdk = Build.VERSION.SDK_INT;
        // Removes the receiver that onResume registered and clears the field, so the next onResume
        // registers a new one.
        game.unregisterReceiver(google.xgGooleBroadcastReceiver);
        google.xgGooleBroadcastReceiver = null;
        // SDK_INT is forced to 32 only around onResume and restored in the finally block, so later
        // code sees the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            google.onResume(game);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 33 the receiver is registered under the package name plus
        // .DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION. The guest test then runs again to show that
        // the bind broadcast still gets through.
        assertEquals(game.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", shadowOf(game.getApplication())
                .getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver == google.xgGooleBroadcastReceiver)
                .findFirst().get().broadcastPermission);
        guestIsAskedToBindAndTheBindBroadcastResumesThePayment();
    }

    @Test
    public void payResultCodes() throws Exception {
        google.pay(game, payInfo, payCallBack);
        // A canceled store result gives cancel 2100, a google_LaunchPurchaseCancel event, and a
        // log under tag syverio naming plan 7 from google.payPlanId.
        answerStore(Activity.RESULT_CANCELED);
        assertEquals("[cancel:2100]", pays.toString());
        assertTrue(eventIds().contains("google_LaunchPurchaseCancel"));
        assertTrue(ShadowLog.getLogsForTag("syverio").stream().anyMatch(l -> l.msg.contains(" cancelled on google plan 7")));

        setPaid();
        // With PaidHelper the success arrives during pay itself, but the consume event is recorded
        // later, hence the wait.
        google.pay(game, payInfo, payCallBack);
        assertEquals("[cancel:2100, success:200]", pays.toString());
        waitFor(() -> eventIds().contains("google_consumeAsyncSuccess"));
        // The notification carries appId, the purchase signature and its original JSON, whose
        // orderId is GPA.1.
        JsonObject notified = server.received("/pay-notify").get(0);
        assertEquals(APP_ID, notified.get("appId").getAsString());
        assertEquals("signature-1", notified.get("signature").getAsString());
        assertEquals("GPA.1", new JSONObject(notified.get("originalJson").getAsString()).getString("orderId"));
    }

    @Test
    public void aPendingPurchaseBlocksANewPaymentAndIsNotified() throws Exception {
        setPaid();
        google.pay(game, payInfo, payCallBack);
        // The first purchase is consumed only once the main looper runs, so it is still owned here.
        google.pay(game, payInfo, payCallBack);
        // The second pay fails with 2000 while the first purchase is still owned. Both purchases
        // are still notified and consumed, giving two notifications and two consume events.
        assertEquals("[success:200, fail:2000]", pays.toString());
        waitFor(() -> server.received("/pay-notify").size() == 2);
        waitFor(() -> eventIds().stream().filter("google_consumeAsyncSuccess"::equals).count() == 2);
    }
}
