// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): its logger.
package com.syverio.client.api.utils;

import android.util.Log;

public class XGLog {
    private static final String TAG = "syverio";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
