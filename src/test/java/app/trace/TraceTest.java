/*
 * Checks the trace events the SDK posts under /push/sdk and /push/trace. configure() points trace
 * traffic at port 6015, and markDevice() gives this run its own ANDROID_ID. received() keeps only
 * events carrying that device_id, so actions() and last() see this run alone. Because events
 * arrive asynchronously, each check first waits for the event it reads, using last() returning
 * null or actions() lacking an entry as the wait condition.
 */
package app.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.gson.JsonObject;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.data.XGTraceSender;
import com.velberia.xgoversea.android.api.XGOverseaSDK;
import com.velberia.xgoversea.android.api.callback.InitCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.SdkTestSupport;

/** The fixed trace URLs reach the stand-in through stubs/hosts, so the server listens on 6015. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest extends SdkTestSupport {

    @Override
    protected void configure(StandInServer server) {
        // Sets onlyGuestSilentLogin in the served config; the login test then expects a guest
        // login of type trial.
        server.tracePort(6015).config("onlyGuestSilentLogin", true);
    }

    /** Other test runs on this machine post to port 6015 too: this run's events carry its own device id. */
    private final String deviceId = "trace-" + System.nanoTime();

    @Before
    public void markDevice() {
        // Runs before any test sends, under the key that each event's device_id is compared with;
        // nanoTime makes the id differ between runs.
        Settings.System.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    private List<JsonObject> received(String path) {
        List<JsonObject> out = server.received(path);
        // Drops events with no device_id or from another run, so counts such as size() ==
        // codes.length stay exact.
        out.removeIf(e -> !e.has("device_id") || !deviceId.equals(e.get("device_id").getAsString()));
        return out;
    }

    private List<String> actions(String path) {
        List<String> out = new ArrayList<>();
        for (JsonObject e : received(path)) {
            // Gives e.g. "ksInit:success", or just "ksLaunch" when the event has no result.
            out.add(e.get("action").getAsString() + (e.has("result") ? ":" + e.get("result").getAsString() : ""));
        }
        return out;
    }

    private JsonObject last(String path, String action) {
        JsonObject found = null;
        for (JsonObject e : received(path)) {
            if (action.equals(e.get("action").getAsString())) {
                found = e;
            }
        }
        return found;
    }

    @Test
    public void sdkEventsReachPushSdk() {
        XGOverseaSDK.getInstance().init(game, APP_ID, APP_KEY, GAME_KEY, "p1", GAME_KEY, "client", server.url(), server.url(),
                new InitCallback() {
                    public void onInitSuccess() { initEvents.add("success"); }
                    public void onInitFailed() { initEvents.add("failed"); }
                });
        waitFor(() -> !initEvents.isEmpty());
        XGOverseaSDK.getInstance().login(game);
        waitForLoginEvents(1);
        // The ksLogin event can arrive after the login callback, so the test waits for it before
        // reading the list.
        waitFor(() -> actions("/push/sdk").contains("ksLogin:success"));
        List<String> got = actions("/push/sdk");
        assertTrue(got.toString(), got.containsAll(List.of("ksLaunch", "ksInit:success", "ksLoginBegin", "ksLogin:success")));
        JsonObject e = last("/push/sdk", "ksLogin");
        // Joins five fields into one comparison; the expected trailing 32 means msg_id is 32
        // characters long.
        assertEquals("guest trial " + APP_ID + " Android 32", e.get("channel").getAsString() + " " + e.get("type").getAsString()
                + " " + e.get("ks_appid").getAsString() + " " + e.get("device_os").getAsString() + " " + e.get("msg_id").getAsString().length());
    }

    @Test
    public void xgTraceCarriesTheLoggedInUidUntilLogout() {
        XGTraceSender sender = XGTraceSender.getInstance(game);
        sender.xgTrace("xgInit", "success");
        // Login success puts uid u42 on later events until onXGLogoutSuccess clears it, giving "[,
        // u42, u42, ]": the uid is empty before login and after logout.
        sender.onXGLoginSuccess(AuthService.authInfo("1", "p", "tok", "u42", "name", null), null);
        waitFor(() -> actions("/push/trace").contains("xgLogin:success"));
        sender.xgTrace("xgEnterGame");
        waitFor(() -> last("/push/trace", "xgEnterGame") != null);
        sender.onXGLogoutSuccess();
        sender.xgTrace("xgAfterLogout");
        waitFor(() -> last("/push/trace", "xgAfterLogout") != null);
        List<String> uids = new ArrayList<>();
        for (String action : new String[]{"xgInit", "xgLogin", "xgEnterGame", "xgAfterLogout"}) {
            uids.add(last("/push/trace", action).get("uid").getAsString());
        }
        assertEquals("[, u42, u42, ]", uids.toString());
    }

    @Test
    public void payTraceMapsResultCodes() {
        XGTraceSender sender = XGTraceSender.getInstance(game);
        // Mapping traced by the assertion: 200 becomes success with no remark, 2090 becomes
        // unknown with the message as remark, 2100 becomes cancelled with "user pay cancelled",
        // and 500 becomes failure with its message.
        int[] codes = {200, 2090, 2100, 500};
        for (int code : codes) {
            sender.onXGPayTrace(new PayInfo("u1", "trade" + code, "gem", 99), new PayResult(code, "msg" + code, "trade" + code));
        }
        waitFor(() -> received("/push/trace").size() == codes.length);
        List<String> got = new ArrayList<>();
        for (JsonObject e : received("/push/trace")) {
            got.add(e.get("action").getAsString() + " " + e.get("pay_amount").getAsInt() + " " + e.get("trade_no").getAsString()
                    + "=" + e.get("result").getAsString() + "/" + (e.has("remark") ? e.get("remark").getAsString() : ""));
        }
        // Sorting means the comparison does not depend on the order in which the four events
        // arrive.
        got.sort(null);
        assertEquals("[xgPay 99 trade200=success/, xgPay 99 trade2090=unknown/msg2090, "
                + "xgPay 99 trade2100=cancelled/user pay cancelled, xgPay 99 trade500=failure/msg500]", got.toString());
    }
}
