/*
 * Checks that ApiWatchdog reports each watched call's elapsed milliseconds to the lifecycle
 * plug-in held by PluginRegistry. A dynamic proxy stands in for PluginLifecycle and records only
 * reportEvent calls of kind "time" that carry a sessionId. The watch is timed on the wall clock
 * with waitPast, and the reported time must fall between that wait and the time measured by the
 * test.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syverio.client.api.PluginRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;

/** The host's lifecycle plug-in receives the watched calls' timings. */
@RunWith(RobolectricTestRunner.class)
public class ApiWatchdogTest {

    /** path -> elapsed ms, from the "time" events (carrying the session id) the plug-in got. */
    private final Map<String, Integer> reports = new TreeMap<>();

    private void registerPlugin() {
        PluginRegistry.setLifecyclePlugin((PluginLifecycle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PluginLifecycle.class}, (proxy, method, args) -> {
                    // Arguments 1 to 4 of reportEvent are taken as the path, the event kind, the
                    // elapsed milliseconds and a JSON object; events of other kinds are ignored.
                    if (method.getName().equals("reportEvent") && "time".equals(args[2])
                            && ((JSONObject) args[4]).has("sessionId")) {
                        reports.put((String) args[1], (Integer) args[3]);
                    }
                    return null;
                }));
    }

    /** Lets ms pass on the wall clock, which the watchdog reads. */
    private static void waitPast(long ms) throws InterruptedException {
        // Loops on short sleeps until the wall clock has moved by ms, because a single sleep can
        // wake early.
        for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < ms; ) {
            Thread.sleep(5);
        }
    }

    private void assertElapsed(String path, long min, long since) {
        Integer ms = reports.get(path);
        // The upper bound is the time since before was taken: a report larger than that cannot
        // come from this watch.
        assertTrue(path + " " + reports, ms != null && ms >= min && ms <= System.currentTimeMillis() - since);
    }

    @After
    public void unregister() {
        // The registry is static, so the proxy is removed after each test to keep later tests from
        // recording into it.
        PluginRegistry.setLifecyclePlugin(null);
    }

    @Test
    public void endWatchReportsElapsedTime() throws Exception {
        registerPlugin();
        long before = System.currentTimeMillis();
        ApiWatchdog.startWatch(ApiWatchdog.ApiName.XG_LOGIN);
        waitPast(120);
        ApiWatchdog.endWatch(ApiWatchdog.ApiName.XG_LOGIN);
        assertEquals(1, reports.size());
        assertElapsed("xg_api/login", 120, before);
    }

    @Test
    public void finishedTimingsWaitForThePluginAndRunningOnesForTheirEnd() throws Exception {
        long before = System.currentTimeMillis();
        ApiWatchdog.startWatch(ApiWatchdog.ApiName.XG_PAY);
        waitPast(60);
        ApiWatchdog.endWatch(ApiWatchdog.ApiName.XG_PAY);
        // The pay watch ended before any plug-in was registered, yet it must be reported once the
        // plug-in is in place.
        registerPlugin();
        ApiWatchdog.startWatch(ApiWatchdog.ApiName.XG_LOAD);
        ApiWatchdog.startWatch(ApiWatchdog.ApiName.XG_OnStart);
        ApiWatchdog.endWatch(ApiWatchdog.ApiName.XG_LOAD);
        // The keys come from a TreeMap and so appear sorted, not in report order. onstart is still
        // running and is absent.
        assertEquals("[xg_api/load, xg_api/pay]", reports.keySet().toString());
        assertElapsed("xg_api/pay", 60, before);
        reports.clear();
        ApiWatchdog.endWatch(ApiWatchdog.ApiName.XG_OnStart);
        assertEquals("[xg_api/onstart]", reports.keySet().toString());
    }
}
