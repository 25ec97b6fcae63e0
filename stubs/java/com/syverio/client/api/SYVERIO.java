// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): its event and push entry points.
package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.entity.PushInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs each event and push message and keeps the last ones (up to KEEP of each) for the host to
 * read back.
 */
public class SYVERIO {
    private static final int KEEP = 100;
    private static final SYVERIO instance = new SYVERIO();

    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final List<PushInfo> pushMessages = new ArrayList<PushInfo>();

    public static SYVERIO getInstance() {
        return instance;
    }

    public synchronized void onEvent(Activity activity, String eventId, String eventDesc, int value, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            event.put("eventDesc", eventDesc);
            event.put("value", value);
            event.put("data", data);
        } catch (JSONException e) {
            XGLog.e("event not recorded", e);
            return;
        }
        XGLog.i("onEvent " + event);
        keep(events, event);
    }

    public synchronized void onPushMessage(PushInfo pushInfo) {
        XGLog.i("onPushMessage " + pushInfo);
        keep(pushMessages, pushInfo);
    }

    /** Each event as {eventId, eventDesc, value, data}, oldest first. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(events);
    }

    public synchronized List<PushInfo> getPushMessages() {
        return new ArrayList<PushInfo>(pushMessages);
    }

    private static <T> void keep(List<T> list, T item) {
        list.add(item);
        if (list.size() > KEEP) {
            list.remove(0);
        }
    }
}
