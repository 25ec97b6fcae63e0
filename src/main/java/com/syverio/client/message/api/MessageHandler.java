/*
 * Loads up to three optional message-push implementations by class name through a caller-supplied
 * ClassLoader, then routes application setup, activity setup, listener registration and push start
 * to them. init must run first: it fills the static handler and monitor fields, and each later
 * call checks its handler for null, logs and returns when that implementation could not be loaded.
 * startXGMsgPush reads the enabled, registered and token state from the activity handler, caches
 * the token on the singleton, then passes uid and token to the monitor. Incoming push messages are
 * forwarded to the SYVERIO singleton.
 */
package com.syverio.client.message.api;

import android.app.Activity;
import android.app.Application;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PushInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.message.callback.IMessageMonitor;
import com.syverio.client.message.unity3d.IMessageReceiveListener;

public class MessageHandler {

    public static final String MESSAGE_API_VERSION = "2.6.0";

    /**
     * Names resolved in init; each must name a class that implements the matching interface and
     * has an accessible no-argument constructor, otherwise the field stays null.
     */
    private static final String MESSAGE_ACTIVITY_CLASS_NAME = "com.syverio.message.impl.MessageActivityHandler";
    private static final String MESSAGE_APPLICATION_CLASS_NAME = "com.syverio.message.impl.MessageApplicationHandler";

    private static final String MESSAGE_MONITOR_CLASS_NAME = "com.syverio.message.impl.MessageMonitor";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile MessageHandler instance;
    /**
     * Static and set only by init; null until init runs, or when loading fails.
     */
    private static IMessageActivityHandler activityHandler;
    private static IMessageApplicationHandler applicationHandler;
    private static IMessageMonitor monitor;

    /**
     * Last token seen by startXGMsgPush; starts empty and can become null or blank, because it is
     * stored before the emptiness check.
     */
    private String deviceToken = "";

    private MessageHandler() {
    }

    public static MessageHandler getInstance() {
        if (instance == null) {
            synchronized (MessageHandler.class) {
                if (instance == null) {
                    instance = new MessageHandler();
                }
            }
        }
        return instance;
    }

    public IMessageActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public IMessageMonitor getMonitor() {
        return monitor;
    }

    // Instantiates className through the loader if it implements baseClass; null otherwise.
    private static <T> T loadClass(ClassLoader classLoader, String className, Class<T> baseClass) {
        T loaded = null;
        // Without a loader every implementation counts as absent, so init leaves all three fields
        // null.
        if (classLoader == null) {
            return loaded;
        }

        // Failures never propagate: a missing class is logged as a warning, any other problem (for
        // example no accessible no-argument constructor) is logged as an error, and null is
        // returned.
        try {
            Class<?> cls = classLoader.loadClass(className);
            // Checked before instantiating, so a class that exists but implements another
            // interface yields null; the unchecked cast below relies on this check.
            if (baseClass.isAssignableFrom(cls)) {
                loaded = (T) cls.newInstance();
            }
        } catch (ClassNotFoundException e) {
            XGLog.w("can not find class " + className);
        } catch (Exception e) {
            XGLog.e("can not create instance for class " + className, e);
        }

        return loaded;
    }

    public void init(ClassLoader classLoader) {
        XGLog.i("message handler init start");
        // Each call loads fresh instances and overwrites all three fields, including with null
        // when a class cannot be loaded.
        applicationHandler = loadClass(classLoader, MESSAGE_APPLICATION_CLASS_NAME,
                IMessageApplicationHandler.class);
        activityHandler = loadClass(classLoader, MESSAGE_ACTIVITY_CLASS_NAME,
                IMessageActivityHandler.class);
        monitor = loadClass(classLoader, MESSAGE_MONITOR_CLASS_NAME,
                IMessageMonitor.class);
        XGLog.i("message handler init end, applicationHandler : " + applicationHandler
                + ", activityHandler : " + activityHandler);
    }

    public void configInApplication(Application application) {
        XGLog.i("message handler config application");
        if (applicationHandler == null) {
            XGLog.e("can not find applicationHandler");
            return;
        }
        applicationHandler.configApplication(application);
    }

    public void configInActivity(Activity activity) {
        XGLog.i("message handler config activity");
        if (activityHandler == null) {
            XGLog.e("can not find activityHandler");
            return;
        }
        activityHandler.configActivity(activity);
    }

    public void setCallback(IMessageReceiveListener listener) {
        XGLog.i("message handler set callback");
        // The listener is only stored by the application handler, so without one it is dropped
        // after an error log.
        if (applicationHandler == null) {
            XGLog.e("can not find applicationHandler");
            return;
        }
        applicationHandler.setMessageListener(listener);
        XGLog.i("message handler set callback end");
    }

    public void startXGMsgPush(String uid) {
        // Reads the handler through the singleton; because the field is static, this is the same
        // object as activityHandler.
        IMessageActivityHandler handler = MessageHandler.getInstance().getActivityHandler();
        if (handler == null) {
            XGLog.e("can not find activityHandler");
            return;
        }
        XGLog.i("start to send uid and drivertoken to message server, handler is "
                + handler
                + ", enable : "
                + handler.isEnabled()
                + ", registered : "
                + handler.isRegistered());
        XGLog.i("uid = " + uid);
        // Any of these four conditions ends the call with no further log. For example, a uid of "
        // " trims to length 0 and returns before the token is read.
        if (uid == null ||
                uid.trim().length() == 0 ||
                !handler.isEnabled() ||
                !handler.isRegistered()) {
            return;
        }
        String devicetoken = handler.getDevicetoken();
        // The token is cached before it is validated, so getDeviceToken can return null or blank
        // after a start that did not go through.
        MessageHandler.getInstance().setDeviceToken(devicetoken);
        if (devicetoken == null || devicetoken.trim().length() == 0) {
            XGLog.i("message handler can not start push, devicetoken is empty");
            return;
        }
        // Checked after the token is cached, so a missing monitor still leaves the token stored.
        if (monitor == null) {
            XGLog.e("can not find monitor");
            return;
        }
        MessageHandler.getInstance().getMonitor().onStartMsgPush(uid, devicetoken);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Delegates straight to the SYVERIO singleton; pushInfo is not checked here.
     */
    public void onPushMessage(PushInfo pushInfo) {
        SYVERIO.getInstance().onPushMessage(pushInfo);
    }
}
