/*
 * A tracking front end whose overloads all funnel into sendTrace. sendTrace adds the app id and
 * user id to the event properties and forwards the event to the singleton of
 * app.trace.TraceReporter, a different class with the same simple name. Login events reach the
 * same path through trackLoginDetail, which fills in channel and type properties first. One
 * instance is shared through getInstance.
 */
package app.sdk.trace;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.SdkConfig;

public class TraceReporter {

    private static final String TAG = "TraceReporter";
    /**
     * Created by the first getInstance call. Later calls return this object and ignore the context
     * they pass.
     */
    private static TraceReporter instance;
    /**
     * When false, sendTrace returns before building or sending anything.
     */
    private boolean enabled = true;
    private Context appContext;

    public TraceReporter(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The null check only logs; it does not return early. The double-checked lock makes concurrent
     * first calls create a single instance.
     */
    public static TraceReporter getInstance(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
        }
        if (instance == null) {
            synchronized (TraceReporter.class) {
                if (instance == null) {
                    instance = new TraceReporter(context);
                }
            }
        }
        return instance;
    }

    public void trackEvent(String eventName) {
        trackEventWithStatus(eventName, null);
    }

    public void trackEventWithStatus(String eventName, ResultStatus status) {
        trackEventWithStatusAndMessage(eventName, status, null);
    }

    public void trackEventWithStatusAndMessage(String eventName, ResultStatus status, String message) {
        sendTrace(eventName, status, message, null);
    }

    /**
     * A props object passed in by the caller is changed in place, since ks_appid and passport_id
     * are written into it.
     */
    public void sendTrace(String eventName, ResultStatus status, String message, JSONObject props) {
        if (!enabled) {
            return;
        }
        if (props == null) {
            props = new JSONObject();
        }
        // If either put throws, the failure is only logged and the event is still sent, possibly
        // without passport_id.
        try {
            props.put("ks_appid", SdkConfig.getInstance().getAppId());
            props.put("passport_id", SdkConfig.getInstance().loadUserData().userId);
        } catch (Exception ex) {
            Log.w(TAG, "[KSTrace] put ksTrace msg failed");
        }
        // A non-null status is sent as its enum name, so success becomes "success"; a null status
        // is passed on as null.
        if (status != null) {
            app.trace.TraceReporter.getInstance(appContext).report(eventName, status.toString(), message, props);
        } else {
            app.trace.TraceReporter.getInstance(appContext).report(eventName, null, message, props);
        }

    }

    public void trackLogin(ResultStatus status, String channel, String passportOpType) {
        trackLoginDetail(status, channel, passportOpType, null);
    }

    /**
     * Events from here are always named "ksLogin". A JSON failure while adding channel or type is
     * logged, and the possibly partial props are still sent.
     */
    public void trackLoginDetail(ResultStatus status, String channel, String passportOpType, String message) {
        JSONObject props = new JSONObject();
        try {
            props.put("channel", channel);
            props.put("type", passportOpType);
        } catch (JSONException e) {
            Log.e(TAG, "[KSTrace] put ksLoginTrace msg failed", e);
        }
        sendTrace("ksLogin", status, message, props);
    }
}
