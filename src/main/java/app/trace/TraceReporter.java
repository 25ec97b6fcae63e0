/*
 * Sends trace events as JSON to a fixed HTTP endpoint off the calling thread. report merges
 * result, remark and action into the caller's params, and appendCommonFields adds a message id,
 * timestamp, device and network fields, and channel and app ids. postAsync then hands the message
 * to a small thread pool that posts it with HttpPoster. Any failure is only logged, and nothing is
 * retried.
 */
package app.trace;

import app.trace.util.DeviceInfo;
import app.trace.util.HttpPoster;
import com.syverio.client.data.utils.NetworkUtil;

import android.content.Context;
import android.util.Log;

import com.syverio.client.api.utils.XGInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceReporter {
    /**
     * volatile is needed so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile TraceReporter instance;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private String userId = "";
    private final Context appContext;
    private final String deviceId;
    private final String osVersion;
    private final String traceUrl = "http://trace.example:6015/push/sdk";
    private ThreadPoolExecutor executor;

    /**
     * The Context is used only by the first call that creates the instance; later calls ignore it.
     */
    public static TraceReporter getInstance(Context ctx) {
        if (instance == null) {
            synchronized (TraceReporter.class) {
                if (instance == null) {
                    instance = new TraceReporter(ctx);
                }
            }
        }
        return instance;
    }

    public TraceReporter(Context ctx) {
        this.appContext = ctx.getApplicationContext();
        this.deviceId = DeviceInfo.getAndroidId(ctx);
        this.osVersion = DeviceInfo.getOsVersion();
        // With zero core threads, tasks wait in the 100-slot queue, served by one worker. Extra
        // workers, up to 5, start only when the queue is full. Past that, execute throws and
        // report logs the failure. Idle workers exit after 10 seconds.
        this.executor = new ThreadPoolExecutor(
                0,
                5,
                10L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(100)
        );
    }

    /**
     * Mutates and sends the params object that is passed in, or a new one if it is null. Result
     * and remark are added only when non-empty.
     */
    public void report(String action, String result,String remark,JSONObject params) {
        try {
            if (params==null) {
                params = new JSONObject();
            }
            if(result!=null&&!result.isEmpty()){
                params.put("result",result);
            }
            if(remark!=null&&!remark.isEmpty()){
                params.put("remark",remark);
            }
            params.put("action", action);

            appendCommonFields(params);

            postAsync(params);

        } catch (Exception e) {
            Log.e("syverio", "[XGTrace] send xgTrace msg failed", e);
        }
    }

    private void appendCommonFields(JSONObject msg) throws JSONException {
        // A random UUID with its hyphens removed, giving 32 hexadecimal characters.
        msg.put("msg_id", UUID.randomUUID().toString().replaceAll("\\-", ""));
        msg.put("uid", userId);
        msg.put("action_time", dateFormat.format(new Date()));
        msg.put("device_id", deviceId);
        msg.put("device_os", "Android");
        msg.put("device_os_version", osVersion);
        msg.put("device_net_mode", NetworkUtil.getNetworkTypeName(appContext));
        // A failure here leaves out both ids but still lets the message be sent.
        try {
            msg.put("xg_channel", XGInfo.getChannelId());
            msg.put("xg_appid", XGInfo.getXGAppId());
        } catch (Exception ignore) {
        }
    }

    private void postAsync(final JSONObject msg) {
        // Each message is posted once with a 30-second connect and read timeout; errors are logged
        // and dropped.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("syverio", "[XGTrace] post data , msg is " + msg.toString());
                    String ret = HttpPoster.post(
                            msg.toString().getBytes(),
                            traceUrl,
                            30000
                    );
                    Log.i("syverio", "[XGTrace] post data success, ret is " + ret);
                } catch (Exception e) {
                    Log.e("syverio", "[XGTrace] post xgTrace fail ", e);
                }
            }
        });
    }



}
