/*
 * Exercises XGChannelImpl the way a host app calls it. createChannel puts the app credentials into
 * XGInfo, along with an sdk_env JSON whose sdkserver is the server object's URL. It then installs
 * a UserCallBack whose methods append "name:code" strings to host. Each test creates and
 * initialises the channel and drives one host-facing method. Afterwards it waits for an entry in
 * host, pops the next activity start recorded on game, or clicks a dialog Robolectric reports as
 * the latest. server, game, waitFor and the key constants come from SdkTestSupport.
 */
package com.syverio.client.xgoversea.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.inner.XGChannel;
import com.velberia.oversea.android.R;
import com.velberia.xgoversea.android.activity.oversea.LoginActivity;
import com.velberia.xgoversea.android.activity.oversea.UserCenterActivity;
import com.velberia.xgoversea.android.activity.passport.PrivacyAgreementActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.SdkTestSupport;

/** The xgoversea channel plug-in as the host calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XgOverseaChannelTest extends SdkTestSupport {

    /** What the host's UserCallBack received: "init:200", "initFail:1000", "login:200", "loginFail:1100", ... */
    private final List<String> host = new ArrayList<>();
    /**
     * One "status:code:data" entry for each agreement screen that answered a showAgreement
     * callback.
     */
    private final List<String> generic = new ArrayList<>();
    private XGChannelImpl channel;
    /**
     * The JSON string that onLoginSuccess received last; its uid field is used to ask the server
     * for the account type.
     */
    private String authInfo;

    @Before
    public void createChannel() {
        Map<String, String> config = new HashMap<>();
        config.put("appId", APP_ID);
        config.put("appKey", APP_KEY);
        config.put("googleClientId", GAME_KEY);
        config.put("channelId", "xgoversea");
        // sdk_env is itself a JSON string inside the map, so the server URL is spliced in between
        // escaped quotes.
        config.put("sdk_env", "{\"sdkserver\":\"" + server.url() + "\"}");
        XGInfo.init(game, config);
        channel = new XGChannelImpl();
        // Every callback adds exactly one entry, so comparing host.toString() checks both which
        // answers came and their order.
        channel.setUserCallBack(new XGChannel.UserCallBack() {
            public void onInitSuccess(int code, String msg, String extra) { host.add("init:" + code); }
            public void onInitFail(int code, String msg, String extra) { host.add("initFail:" + code); }
            public void onLoginSuccess(int code, String authInfo) {
                XgOverseaChannelTest.this.authInfo = authInfo;
                host.add("login:" + code);
            }
            public void onLoginFail(int code, String msg, String extra) { host.add("loginFail:" + code); }
            public void onLoginCancel(int code, String msg) { host.add("cancel:" + code); }
            public void onLogoutFinish(int code, String msg) { host.add("logout:" + code); }
        });
    }

    /**
     * onCreate starts initialisation and returns; waiting for "init:200" makes the later calls run
     * against an initialised SDK.
     */
    private void createAndInit() {
        channel.onCreate(game);
        waitFor(() -> host.contains("init:200"));
    }

    /**
     * Each call consumes one recorded start, so calls must follow the order in which the channel
     * started screens.
     */
    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void accountCallsReachTheSdkAndItsAnswersTheHost() throws Exception {
        createAndInit();
        // Guest login answers asynchronously; the uid parsed from authInfo must then show account
        // type "9" on the server.
        channel.login(game, "guest");
        waitFor(() -> host.contains("login:200"));
        assertEquals("9", server.accountType(new JSONObject(authInfo).getString("uid")));

        // openUserCenter and bindAccount each open UserCenterActivity, and switchAccount opens
        // LoginActivity with isGetBind set to true.
        channel.openUserCenter(game, "");
        assertEquals(UserCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        channel.bindAccount(game, "");
        assertEquals(UserCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        channel.switchAccount(game, "");
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isGetBind", false));

        // logout first shows a confirmation dialog; only pressing dialog_rightBtn makes the host
        // receive "logout:200".
        channel.logout(game, "");
        click(ShadowDialog.getLatestDialog(), R.id.dialog_rightBtn);
        waitFor(() -> host.contains("logout:200"));

        // onDestroy and releaseResource add nothing to host: the list holds only the three
        // answers.
        channel.onDestroy(game);
        channel.releaseResource(game, "");
        assertEquals("[init:200, login:200, logout:200]", host.toString());
    }

    @Test
    public void shareAgreementPurchasedAndTimeZone() throws Exception {
        createAndInit();
        List<String> shares = new ArrayList<>();
        ShareCallBack shareCallBack = new ShareCallBack() {
            public void onShareSuccess(String msg) { shares.add("success:" + msg); }
            public void onShareFail(String msg) { shares.add("fail:" + msg); }
        };
        // The facebook share returns true at once and starts an activity for result with request
        // code 3002. Feeding RESULT_OK back through onActivityResult yields
        // onShareSuccess("success").
        assertTrue(channel.share(game, new ShareInfo("facebook", "title", "https://example.org", null), shareCallBack));
        assertEquals(3002, shadowOf(game).getNextStartedActivityForResult().requestCode);
        channel.onActivityResult(game, 3002, Activity.RESULT_OK, new Intent());
        // The twitter share starts an activity but adds nothing to shares, since the list ends
        // with only two entries.
        channel.share(game, new ShareInfo("twitter", "title", "https://example.org", null), shareCallBack);
        assertTrue(nextStarted() != null);
        // A line share with no URL is refused through onShareFail; the expected message ends with
        // a space after "can't share".
        channel.share(game, new ShareInfo("line", "title", null, null), shareCallBack);
        assertEquals("[success:success, fail:shareInfo.shareChannel can't share ]", shares.toString());

        // All five fields are present here, and one AppEventsLogger log entry results; the next
        // test leaves out contentId and gets none.
        channel.purchased("{\"numItem\":1,\"contentType\":\"gem\",\"contentId\":7,\"currency\":\"USD\",\"valueToSum\":0.99}",
                null, "p1");
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());

        // timeZoneId and language must equal the JVM defaults, and the backslash check shows the
        // returned JSON string is not escaped a second time.
        JSONObject zone = new JSONObject(channel.getTimeZoneAndLanguage());
        assertEquals(java.util.TimeZone.getDefault().getID(), zone.getString("timeZoneId"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), zone.getString("language"));
        assertFalse(channel.getTimeZoneAndLanguage().contains("\\"));

        // showAgreement returns "success" at once and answers later: bt_ok yields data 1 and
        // actionbar_right yields data 0, each tagged with the id passed as the third argument.
        assertEquals("success", channel.showAgreement("", (status, code, data) -> generic.add(status + ":" + code + ":" + data), "c1"));
        // The started intent is built into a PrivacyAgreementActivity through resume, so its
        // buttons exist and can be clicked.
        Activity agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, nextStarted()).setup().get();
        agreement.findViewById(R.id.bt_ok).performClick();
        channel.showAgreement("", (status, code, data) -> generic.add(status + ":" + code + ":" + data), "c2");
        agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, nextStarted()).setup().get();
        agreement.findViewById(R.id.actionbar_right).performClick();
        assertEquals("[200:c1:1, 200:c2:0]", generic.toString());

        // "PURCHASED" is queried in capitals and the others in camel case, while "pay" is reported
        // as unsupported.
        assertTrue(channel.isMethodSupported("PURCHASED"));
        assertTrue(channel.isMethodSupported("getTimeZoneAndLanguage"));
        assertTrue(channel.isMethodSupported("showAgreement"));
        assertFalse(channel.isMethodSupported("pay"));
    }

    @Test
    public void purchasedWithAFieldMissingIsOnlyLogged() {
        createAndInit();
        // contentId is the field left out, and no event is logged for it.
        channel.purchased("{\"numItem\":1,\"contentType\":\"gem\",\"currency\":\"USD\",\"valueToSum\":0.99}", null, "p1");
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());
    }

    @Test
    public void eachUserTypeStartsItsFlow() {
        createAndInit();
        // The second login argument picks the flow: oldUser and marUser show dialogs holding
        // bt_bind and bt_marLogin, getBind starts LoginActivity with isGetBind true, and null
        // starts it without that extra.
        channel.login(game, "oldUser");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_bind) != null);
        channel.login(game, "marUser");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_marLogin) != null);
        channel.login(game, "getBind");
        assertTrue(nextStarted().getBooleanExtra("isGetBind", false));
        channel.login(game, null);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra("isGetBind"));
        // The migrate flow reads its code from the clipboard, so a server-issued code is written
        // there with the prefix this test uses.
        String code = server.issueMigrateCode(null);
        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("code", "com.marvelous:" + code));
        channel.login(game, "migrate");
        // Success of the migrate step shows only in the server log, as a POST to check-code
        // answered "200/0".
        waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("POST /sdk/migrate/check-code -> 200/0")));
        channel.login(game, "guest");
        waitFor(() -> host.contains("login:200"));
    }

    @Test
    public void initFailureIsReportedAndLoginRunsInitFirst() {
        // failNext makes the next /sdk/config request fail with HTTP 500, so onCreate reports
        // "initFail:1000".
        server.failNext("/sdk/config", 500, "server busy");
        channel.onCreate(game);
        waitFor(() -> host.contains("initFail:1000"));
        // Login after a failed init runs init again first, so "init:200" comes before "login:200".
        channel.login(game, "guest");
        waitFor(() -> host.contains("login:200"));
        assertEquals("[initFail:1000, init:200, login:200]", host.toString());

        // A failed guest login request reaches the host as "loginFail:1100".
        server.failNext("/sdk/guest/login", 500, "server busy");
        channel.login(game, "guest");
        waitFor(() -> host.contains("loginFail:1100"));
        // The default login opens LoginActivity; pressing its actionbar_right closes it, and the
        // host gets "cancel:1200".
        channel.login(game, "default");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        screen.findViewById(R.id.actionbar_right).performClick();
        waitFor(() -> host.contains("cancel:1200"));
    }
}
