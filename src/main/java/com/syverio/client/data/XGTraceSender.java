/*
 * Builds trace events as JSON and posts them asynchronously to a fixed trace endpoint. Every
 * xgTrace overload funnels into the four-argument form, which merges result, remark and action
 * into an optional caller object, adds device and user attributes, and queues an HTTP POST on a
 * small thread pool. The uid field is shared state: it is set on login success, cleared on logout
 * and on "xgLoginBegin", and copied into each event when that event is built. Pay outcomes are
 * mapped from result codes to result strings before being traced.
 */
package com.syverio.client.data;

import android.content.Context;
import app.trace.util.DeviceInfo;
import android.util.Log;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.data.utils.HttpUtil;
import com.syverio.client.data.utils.NetworkUtil;
import com.syverio.client.data.utils.XGTraceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class XGTraceSender {
    private static final int HTTP_TIMEOUT = 30000;

    private static final String MsgId = "msg_id";
    private static final String UId = "uid";
    private static final String ActionTime = "action_time";
    private static final String DeviceId = "device_id";
    private static final String DeviceOS = "device_os";
    private static final String DeviceOSVersion = "device_os_version";
    private static final String DeviceNetMode = "device_net_mode";

    private static final String Result = "result";
    private static final String Remark = "remark";
    private static final String Action = "action";
    private static final String PayAmuont = "pay_amount";
    private static final String TradeNo = "trade_no";

    private static final String XGChannel = "xg_channel";
    private static final String XGAppId = "xg_appid";

    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Starts empty, so events built before a login carry an empty uid.
     */
    private String uid = "";
    private String deviceId;
    private String androidOSVersion;
    private Context appContext;
    private String XGTraceUrl = "http://trace-server.example:6015/push/trace";

    private ThreadPoolExecutor httpExecutor;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile XGTraceSender instance;

    public XGTraceSender(Context context) {
        appContext = context;
        deviceId = DeviceInfo.getAndroidId(appContext);
        androidOSVersion = DeviceInfo.getOsVersion();
        // With zero core threads, tasks wait in the 100-slot queue and a single worker runs them;
        // extra threads, up to 5, start only when the queue is full, after which execute throws
        // RejectedExecutionException, which xgTrace catches and logs.
        httpExecutor = new ThreadPoolExecutor(0, 5, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static XGTraceSender getInstance(Context context) {
        if (instance == null) {
            synchronized (XGTraceSender.class) {
                if (instance == null) {
                    instance = new XGTraceSender(context);
                }
            }
        }
        return instance;
    }

    public void xgTrace(String action) {
        xgTrace(action, null);
    }

    public void xgTrace(String action, String result) {
        xgTrace(action, result, null);
    }

    public void xgTrace(String action, String result, String remark) {
        xgTrace(action, result, remark, null);
    }

    public void xgTrace(String action, String result, String remark, final JSONObject msg) {
        try {
            // A passed-in msg is filled in place rather than copied.
            JSONObject jsonObject = msg;
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            // Null or empty result and remark are left out of the event.
            if (result != null && !result.isEmpty()) {
                jsonObject.put(Result, result);
            }
            if (remark != null && !remark.isEmpty()) {
                jsonObject.put(Remark, remark);
            }
            // A null action throws NullPointerException at the equals check below; the catch logs
            // it and nothing is sent.
            jsonObject.put(Action, action);

            // uid is cleared before putCommonAttributes runs, so the login-begin event itself
            // already carries an empty uid.
            if (action.equals("xgLoginBegin")) {
                uid = "";
            }

            putCommonAttributes(jsonObject);
            postXGTrace(jsonObject);
        } catch (Exception e) {
            Log.e("syverio", "[XGTrace] send xgTrace msg failed", e);
        }
    }

    private void putCommonAttributes(JSONObject msg) throws JSONException {
        // Strips the hyphens from the UUID, leaving 32 hex characters.
        msg.put(MsgId, UUID.randomUUID().toString().replaceAll("\\-", ""));
        msg.put(UId, uid);
        msg.put(ActionTime, DATE_FORMAT.format(new Date()));
        msg.put(DeviceId, deviceId);
        msg.put(DeviceOS, "Android");
        msg.put(DeviceOSVersion, androidOSVersion);
        msg.put(DeviceNetMode, NetworkUtil.getNetworkTypeName(appContext));
        // A failure reading the channel or app id is swallowed, so the event is still sent without
        // those fields.
        try{
            msg.put(XGChannel, XGInfo.getChannelId());
            msg.put(XGAppId, XGInfo.getXGAppId());
        }catch (Exception e){
            // ignore
        }
    }

    private void postXGTrace(final JSONObject msg) {
        // The JSON is serialized only when the task runs, so changes the caller makes to a
        // passed-in msg afterwards can still show up in the post.
        httpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("syverio", "[XGTrace] post data , msg is " + msg.toString());
                    String ret=HttpUtil.httpPost(msg.toString().getBytes(), XGTraceUrl, HTTP_TIMEOUT);
                    Log.i("syverio", "[XGTrace] post data success, ret is " + ret);
                } catch (Exception e) {
                    Log.e("syverio", "[XGTrace] post xgTrace fail ", e);
                }
            }
        });
    }

    /**
     * 在用户登录成功的时候调用
     */
    public void onXGLoginSuccess(String authInfo, JSONObject msg) {
        // uid is set before tracing so the login event already carries the new uid.
        uid = XGTraceUtils.getUidByAuthInfo(authInfo);
        xgTrace("xgLogin", "success", null, msg);
    }

    /**
     * 在用户登出逻辑中调用
     */
    public void onXGLogoutSuccess() {
        // Only clears uid; no event is sent.
        uid = "";
    }

    //=============================支付事件================================================

    /**
     * 在充值结束后调用
     */
    public void onXGPayTrace(PayInfo payInfo, PayResult payRst) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(PayAmuont, payInfo.getPayAmount());
            msg.put(TradeNo, payInfo.getGameTradeNo());
            // Code 200 gives "success", 2090 gives "unknown" with the server message, 2100 gives
            // "cancelled" with a fixed remark, and any other code gives "failure" with the server
            // message; for example, 404 is reported as failure.
            switch (payRst.getCode()) {
                case 200:
                    xgTrace("xgPay", "success", null, msg);
                    break;
                case 2090:
                    xgTrace("xgPay", "unknown", payRst.getMsg(), msg);
                    break;
                case 2100:
                    xgTrace("xgPay", "cancelled", "user pay cancelled", msg);
                    break;
                default:
                    xgTrace("xgPay", "failure", payRst.getMsg(), msg);

            }
        } catch (JSONException e) {
            Log.e("syverio", "[XGTrace] onXGPayTrace fail ", e);
        }
    }
}
