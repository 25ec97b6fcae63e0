/*
 * Times named SDK calls and reports each duration through the lifecycle plugin. startWatch and
 * endWatch turn an ApiName into its path and forward it to markStart and sendCompleted. These
 * write "start" and "end" milliseconds into a per-path JSON record kept in a static concurrent
 * map. Every record carries the same sessionId, drawn once per class load. A record is reported
 * and removed only after it holds both stamps, so start must come before end for each path.
 */
package app.plugin;

import android.text.TextUtils;

import com.syverio.client.api.PluginRegistry;
import com.syverio.client.api.utils.XGLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiWatchdog {
    private static final Map<String, JSONObject> sessions;
    private static final String sessionId;

    static {
        sessionId = UUID.randomUUID().toString();
        // Pre-fills one record per ApiName holding only sessionId; such records are skipped until
        // both stamps are added.
        sessions = new ConcurrentHashMap<String, JSONObject>();
        try {
            for (ApiName name : ApiName.values()) {
                sessions.put(name.path, new JSONObject().put("sessionId", sessionId));
            }
        } catch (JSONException e) {
            XGLog.e("error in init xg watch dog", e);
        }
    }

    public static void markStart(String apis) {
        try {
            // An unknown path gets a fresh record, and calling again for the same path overwrites
            // the earlier start.
            JSONObject data = sessions.get(apis);
            if (data == null) {
                data = new JSONObject().put("sessionId", sessionId);
                sessions.put(apis, data);
            }
            data.put("start", System.currentTimeMillis());
        } catch (Exception e) {
            XGLog.e("error in xg api watch start", e);
        }
    }

    public static void sendCompleted(String apis) {
        try {
            Map<String, JSONObject> map = sessions;
            JSONObject data = map.get(apis);
            if (data == null) {
                data = new JSONObject().put("sessionId", sessionId);
                map.put(apis, data);
            }
            data.put("end", System.currentTimeMillis());

            // With no lifecycle plugin nothing is reported or removed, so end stamps stay in the
            // map for a later call.
            PluginLifecycle lifecycle = PluginRegistry.getLifecyclePlugin();
            if (lifecycle != null) {
                List<String> remove = new LinkedList<String>();
                // Scans every record, not just the one that ended, so a complete pair left by an
                // earlier call is reported now too.
                for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
                    try {
                        JSONObject obj = entry.getValue();
                        if (obj == null) {
                            continue;
                        }

                        // getString throws when "end" or "start" is missing; the inner catch then
                        // keeps that record.
                        String end = obj.getString("end");
                        if (end == null) {
                            continue;
                        }

                        XGLog.i("xg api watch send:" + apis);

                        // The duration is end minus start, cast to int and passed as the result
                        // code; start 1000 and end 1250 give 250.
                        lifecycle.reportEvent(null, entry.getKey(), "time", (int) (parseTimestamp(end) - parseTimestamp(obj.getString("start"))), obj);
                        remove.add(entry.getKey());
                    } catch (Exception e) {
                        // entries without both timestamps are kept for a later report
                    }
                }

                // Keys are collected during the scan and deleted afterwards; a later markStart for
                // the same path starts a new record.
                for (String key : remove) {
                    map.remove(key);
                }
            }
        } catch (Exception e) {
            XGLog.e("error in xg api watch over", e);
        }
        XGLog.i("xg api watch cache map size:" + sessions.size());
    }

    /**
     * Returns 0 for empty or non-numeric text instead of throwing.
     */
    private static long parseTimestamp(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            return Long.parseLong(date);
        } catch (Exception e) {
            XGLog.e("xg api watch parse ts", e);
            return 0;
        }
    }

    public static void startWatch(ApiName apiName) {
        XGLog.i("xg api watch start:" + apiName.toString());
        markStart(apiName.path);
    }

    public static void endWatch(ApiName apiName) {
        XGLog.i("xg api watch end:" + apiName.toString());
        sendCompleted(apiName.path);
    }

    public static enum ApiName {
        XG_Splash("xg_api/splash"),
        XG_LOAD("xg_api/load"),
        XG_ApplicationAttachBaseContext("xg_api/appattach"),
        XG_ApplicationCreate("xg_api/appcreate"),
        XG_ApplicationTerminate("xg_api/appterminate"),
        XG_OnCreate("xg_api/oncreate"),
        XG_OnStart("xg_api/onstart"),
        XG_OnResume("xg_api/onresume"),
        XG_LOGIN("xg_api/login"),
        XG_PAY("xg_api/pay");

        private String path;

        private ApiName(String path) {
            this.path = path;
        }
    }
}
