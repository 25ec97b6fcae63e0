/*
 * Exercises SDK start-up against a local test server. Each case first shapes the server, by
 * failing the config call, removing loginType or stopping it, and then checks that init reports
 * exactly one outcome in initEvents. The signing test rebuilds the HMAC on its own, compares it
 * with the sign the request parameters carry, and then shows that init fails with a wrong key. The
 * last test points the SDK at a second server and checks that a guest login reaches only that
 * server.
 */
package com.velberia.xgoversea.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velberia.xgoversea.android.api.callback.InitCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.sdk.util.RequestParams;
import standin.StandInServer;
import testsupport.SdkTestSupport;

/** init (both overloads) and setServerUrl, with the signature and failure rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestSupport {

    /**
     * Used by the tests that call init directly; it writes to the same initEvents list the other
     * tests read, so assertions look alike either way.
     */
    private final InitCallback record = new InitCallback() {
        public void onInitSuccess() { initEvents.add("success"); }
        public void onInitFailed() { initEvents.add("failed"); }
    };

    @Test
    public void initFetchesConfigAndReportsSuccess() {
        initSdk();
        assertEquals("[success]", initEvents.toString());
        assertTrue(XGOverseaSDK.getInstance().isInitSuccess());
    }

    @Test
    public void initWithExtraParametersFetchesConfigAndReportsSuccess() {
        // The long overload takes extra fields and two server URLs, both pointed at the test
        // server here.
        XGOverseaSDK.getInstance().init(game, APP_ID, APP_KEY, GAME_KEY, "product", GAME_KEY, "client",
                server.url(), server.url(), record);
        waitFor(() -> !initEvents.isEmpty());
        assertEquals("[success]", initEvents.toString());
        assertTrue(XGOverseaSDK.getInstance().isInitSuccess());
    }

    @Test
    public void serverAnsweringAnErrorFailsInit() {
        // The config request answers 500 with "maintenance", and the toast below shows that
        // message shown after "init fail ".
        server.failNext("/sdk/config", 500, "maintenance");
        initSdk();
        assertEquals("[failed]", initEvents.toString());
        assertFalse(XGOverseaSDK.getInstance().isInitSuccess());
        assertEquals("init fail maintenance", ShadowToast.getTextOfLatestToast());
    }

    /** A config that names no login types can't set the platforms up: init fails rather than never answering. */
    @Test
    public void aConfigThatCantBeSetUpFailsInit() {
        // A null loginType leaves the config with no login types to register platforms for.
        server.config("loginType", null);
        initSdk();
        assertEquals("[failed]", initEvents.toString());
        assertFalse(XGOverseaSDK.getInstance().isInitSuccess());
    }

    @Test
    public void unreachableServerFailsInit() {
        // With the server stopped the request cannot connect, and init must still call back failed
        // so the list is not empty.
        server.stop();
        initSdk();
        assertEquals("[failed]", initEvents.toString());
        assertFalse(XGOverseaSDK.getInstance().isInitSuccess());
    }

    /** Requests are signed with HmacSHA1 over the sorted params, keyed with init's app key, as the server checks. */
    @Test
    public void requestsAreSignedWithTheAppKeyGivenToInit() throws Exception {
        initSdk();
        RequestParams params = new RequestParams();
        params.put("uid", "7");
        params.put("thirdPartyType", 9);
        // toJsonSequence yields the signed body, including sign and appId, so the base string can
        // be rebuilt from exactly what would be sent.
        JSONObject body = new JSONObject(params.toJsonSequence());
        // TreeSet sorts the keys, so the base string follows ascending key order, which the
        // signature depends on.
        TreeSet<String> keys = new TreeSet<>();
        body.keys().forEachRemaining(keys::add);
        StringBuilder base = new StringBuilder();
        for (String key : keys) {
            if (!key.equals("sign")) {
                // Each key except sign is appended as "&key=value", so thirdPartyType=9 comes
                // before uid=7 among the other fields; substring(1) below drops the leading '&'.
                base.append('&').append(key).append('=').append(body.getString(key));
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(APP_KEY.getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(base.substring(1).getBytes("UTF-8"))) {
            // Each MAC byte becomes two lowercase hex digits, so the 20-byte HmacSHA1 result gives
            // a 40-character sign.
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), body.getString("sign"));
        assertEquals(APP_ID, body.getString("appId"));

        // Signed with another key, the server refuses the request and init fails.
        initEvents.clear();
        XGOverseaSDK.getInstance().init(game, APP_ID, "another-key", GAME_KEY, record);
        waitFor(() -> !initEvents.isEmpty());
        assertEquals("[failed]", initEvents.toString());
    }

    @Test
    public void setServerUrlSendsLaterRequestsToTheNewServer() throws Exception {
        initSdk();
        // Built with the same app key, so requests signed after setServerUrl still verify there.
        StandInServer other = new StandInServer(0, APP_KEY).tracePort(0);
        other.start();
        try {
            XGOverseaSDK.getInstance().setServerUrl(other.url());
            XGOverseaSDK.getInstance().guestLogin();
            waitForLoginEvents(1);
            assertTrue(loginEvents.get(0).startsWith("success:"));
            // Type "9" is the guest account type, recorded by the new server.
            assertEquals("9", other.accountType(lastUser.uid));
            // The first server's log must show no guest login, proving the URL change took effect
            // for later requests.
            assertFalse(server.log().toString().contains("/sdk/guest/login"));
        } finally {
            other.stop();
        }
    }
}
