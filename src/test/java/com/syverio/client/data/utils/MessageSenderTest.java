/*
 * Exercises the process-wide MessageSender. Before each test, XGInfo is set up with a config that
 * sends data to the test server, and the heartbeat is started. Messages go in through send(), are
 * posted in batches to /bisdk/batchpush, and are read back by received() and batchWith(). Failure
 * cases use reflection on private fields: stopping the server or swapping the upload executor
 * leaves a batch in a resend_ file, which resendAll() then posts. Filter tests run MessageFilter's
 * strategy refresh directly.
 */
package com.syverio.client.data.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import testsupport.SdkTestSupport;

/**
 * The host's calls into the data sender. MessageSender is one process-wide sender whose threads
 * outlive a test, so each test tags its messages and reads back only its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest extends SdkTestSupport {

    private Context app;

    @Before
    public void configureHost() {
        app = RuntimeEnvironment.getApplication();
        Map<String, String> config = new HashMap<>();
        config.put("appId", APP_ID);
        config.put("channelId", "7");
        config.put("XgDataUrl", server.url());
        // These three configs drive head precedence in batchHeadPrecedenceAndSignature: appId
        // comes from APP_ID, not "other"; region eu from xgConfigs beats p; tier p from
        // persistenceConfigs beats c; extra c comes only from customCommonAttributes.
        config.put("xgConfigs", "{\"appId\":\"other\",\"region\":\"eu\"}");
        config.put("persistenceConfigs", "{\"region\":\"p\",\"tier\":\"p\"}");
        config.put("customCommonAttributes", "{\"tier\":\"c\",\"extra\":\"c\"}");
        XGInfo.init(app, config);
        MessageSender.startHeartbeat(app);
    }

    private void sendTagged(String tag, String msgType, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // received() matches on the tag, so messages left over from other tests are ignored.
            MessageSender.send(new JSONObject().put("msgType", msgType).put("tag", tag));
        }
    }

    /** The messages tagged tag that reached /bisdk/batchpush. */
    private List<JsonObject> received(String tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject batch : server.received("/bisdk/batchpush")) {
            batch.getAsJsonArray("content").forEach(e -> {
                if (e.toString().contains("\"tag\":\"" + tag + "\"")) {
                    out.add(e.getAsJsonObject());
                }
            });
        }
        return out;
    }

    /** The first batch holding the value text, e.g. a tag or a msgType. */
    private JsonObject batchWith(String tag) {
        for (JsonObject batch : server.received("/bisdk/batchpush")) {
            // Searches the whole batch text, head included, so it also finds a msgType such as
            // "device.heartbeat".
            if (batch.toString().contains("\"" + tag + "\"")) {
                return batch;
            }
        }
        return null;
    }

    /** The sender waits up to 6 seconds for a partial batch; allow for that on a busy machine. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails once 30 s pass without the condition holding.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void sentMessagesArePostedAsSignedEncryptedBatch() throws Exception {
        sendTagged("batch", "role.login", 50);
        await(() -> received("batch").size() == 50);
        JsonObject head = batchWith("batch").getAsJsonObject("head");
        // The head carries appId from the config, channel "7" from channelId, and datasource
        // "client".
        assertEquals(APP_ID + " 7 client", head.get("appId").getAsString() + " " + head.get("channel").getAsString()
                + " " + head.get("datasource").getAsString());
        JsonObject msg = received("batch").get(0);
        assertTrue(msg.has("msgId") && msg.has("msgSeq") && msg.has("timestamp"));
    }

    @Test
    public void failedBatchIsKeptAndResent() throws Exception {
        // Takes the text after the last colon, so a url ending ":5000" gives 5000; the restarted
        // server then listens where the sender still posts.
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        // Stopping the server first makes the upload fail, so the batch is written to a resend_
        // file.
        server.stop();
        sendTagged("resend", "role.logout", 50);
        await(() -> resendFiles().length > 0);
        MessageSender.instance.resendAll();
        assertTrue("a resend that fails keeps the file", resendFiles().length > 0);
        server = new StandInServer(port, APP_KEY).tracePort(0);
        server.start();
        // The checks below do not wait, so this call must post and delete the file before it
        // returns.
        MessageSender.instance.resendAll();
        assertEquals(50, received("resend").size());
        assertEquals(0, resendFiles().length);
    }

    @Test
    public void batchRejectedByAFullUploadQueueIsKeptForResend() throws Exception {
        Field f = MessageSender.class.getDeclaredField("httpExecutor");
        f.setAccessible(true);
        Object executor = f.get(MessageSender.instance);
        CountDownLatch slowPost = new CountDownLatch(1);
        // One thread and a queue of one: the first task holds the thread on the latch and the
        // second fills the queue. The sender's next upload is therefore rejected, and its batch
        // must be kept on disk.
        ThreadPoolExecutor full = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1));
        full.execute(() -> { try { slowPost.await(); } catch (InterruptedException e) { } });
        full.execute(() -> { });
        f.set(MessageSender.instance, full);
        try {
            sendTagged("rejected", "role.logout", 50);
            await(() -> resendFiles().length > 0);
        } finally {
            // Restores the real executor and frees the blocked thread even if the wait fails,
            // since the sender outlives this test.
            f.set(MessageSender.instance, executor);
            slowPost.countDown();
        }
        // Calls resendAll() on each poll until all 50 tagged messages have arrived.
        await(() -> { MessageSender.instance.resendAll(); return received("rejected").size() == 50; });
    }

    private File[] resendFiles() throws Exception {
        Field f = MessageSender.class.getDeclaredField("cacheDir");
        f.setAccessible(true);
        File dir = (File) f.get(MessageSender.instance);
        return dir.listFiles((d, name) -> name.startsWith("resend_"));
    }

    @Test
    public void enterGameSendsHeartbeatWithRole() throws Exception {
        try {
            // The heartbeat must carry this role's roleId and serverId plus an onlineSessionId;
            // onLogoutFinish in the finally block ends the role session.
            MessageSender.onEnterGame(new RoleInfo("r1", "Hero", "12", "s1", "Server 1"));
            await(() -> batchWith("device.heartbeat") != null);
            JsonObject beat = batchWith("device.heartbeat").getAsJsonArray("content").get(0).getAsJsonObject();
            assertEquals("r1", beat.get("roleId").getAsString());
            assertEquals("s1", beat.get("serverId").getAsString());
            assertNotNull(beat.get("onlineSessionId"));
        } finally {
            MessageSender.onLogoutFinish();
        }
    }

    @Test
    public void batchHeadPrecedenceAndSignature() throws Exception {
        // Of the three entries, "not json" is dropped, leaving two in content.
        JSONObject batch = MessageSender.instance.buildBatchJsonMsg(
                Arrays.asList("{\"msgType\":\"a\"}", "not json", "{\"msgType\":\"b\"}"));
        assertEquals(2, batch.getJSONArray("content").length());
        JSONObject head = batch.getJSONObject("head");
        assertEquals(APP_ID + " eu p c", head.getString("appId") + " " + head.getString("region") + " "
                + head.getString("tier") + " " + head.getString("extra"));

        // Traces the signature: the key is the lowercase hex MD5 of APP_ID followed by a fixed
        // text. The sign is the hex HMAC-SHA1 of the body bytes under that key, and the url adds
        // crypto=1 and platform=android.
        byte[] body = batch.toString().getBytes();
        String url = MessageSender.instance.getSendDataUrl(body, true);
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        String key = hex(java.security.MessageDigest.getInstance("MD5").digest((APP_ID + "YOUR_BISDK_APP_KEY").getBytes()));
        mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(), "HmacSHA1"));
        assertEquals(server.url() + "/bisdk/batchpush?appId=" + APP_ID + "&sign=" + hex(mac.doFinal(body))
                + "&crypto=1&platform=android", url);
    }

    private static String hex(byte[] bytes) {
        // Pads to two digits per byte so leading zero bytes are kept; a 16-byte MD5 always gives
        // 32 characters.
        return String.format("%0" + bytes.length * 2 + "x", new java.math.BigInteger(1, bytes));
    }

    /** Runs the refresh the filter's strategy thread makes after its first delay (300-600 s). */
    private static void refreshStrategy(MessageFilter filter) throws Exception {
        // Waits until every thread named UPDATE-DATA_SDK_STRATEGY-THREAD is in TIMED_WAITING, so
        // the manual refresh below does not race the thread's own run.
        await(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("UPDATE-DATA_SDK_STRATEGY-THREAD") && t.getState() != Thread.State.TIMED_WAITING) {
                    return false;
                }
            }
            return true;
        });
        Field f = MessageFilter.class.getDeclaredField("dataReportStrategy");
        f.setAccessible(true);
        ((DataReportStrategy) f.get(filter)).initStrategyByStrategyServer();
    }

    @Test
    public void filterDropsWhatTheStrategyExcludes() throws Exception {
        // The served strategy excludes role.excluded; initMessageFilter installs a filter on the
        // sender that reads the strategy from /bisdk/strategy.
        server.strategy("role.excluded");
        MessageSender.instance.initMessageFilter(app, server.url() + "/bisdk/strategy", APP_ID);
        Field f = MessageSender.class.getDeclaredField("messageFilter");
        f.setAccessible(true);
        refreshStrategy((MessageFilter) f.get(MessageSender.instance));
        sendTagged("filter", "role.excluded", 2);
        sendTagged("filter", "role.kept", 50);
        // Only kept messages are counted, so reaching 50 means the role.kept ones arrived; none of
        // them may be role.excluded.
        await(() -> received("filter").size() >= 50);
        assertFalse(received("filter").toString().contains("role.excluded"));
    }

    @Test
    public void filterRules() throws Exception {
        MessageFilter filter = new MessageFilter(app, server.url() + "/bisdk/strategy", APP_ID);
        // The checks below trace these rules. Matching ignores case, so "Role.Login" excludes
        // role.login. custom.event.<id> excludes custom events whose eventId matches, ignoring
        // case. A message with no msgType is kept, and "all" excludes everything.
        server.strategy("Role.Login,custom.event.levelup");
        refreshStrategy(filter);
        assertTrue(filter.exclude(new JSONObject().put("msgType", "role.login")));
        assertTrue(filter.exclude(new JSONObject().put("msgType", "custom.event").put("eventId", "LevelUp")));
        assertFalse(filter.exclude(new JSONObject().put("msgType", "custom.event").put("eventId", "Pay")));
        assertFalse(filter.exclude(new JSONObject().put("msgType", "role.logout")));
        assertFalse("no msgType: kept", filter.exclude(new JSONObject().put("eventId", "LevelUp")));
        try {
            server.strategy("all");
            refreshStrategy(filter);
            assertTrue(filter.exclude(new JSONObject().put("msgType", "role.logout")));
        } finally {
            // The strategy is shared by every filter, the sender's too.
            server.strategy("");
            // The refresh makes the empty strategy take effect before the next test.
            refreshStrategy(filter);
        }
    }
}
