/*
 * Error handler for RxJava streams. accept logs the throwable's class name and stack trace, maps
 * its type to a short message and stores that message in errorMsg. It then passes the throwable
 * and the message to afterAccept, which subclasses implement. The checks run in order, so a
 * subclass of an earlier type gets that earlier message.
 */
package com.velberia.xgoversea.android.network;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.functions.Consumer;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

@SuppressLint("NewApi")
public abstract class NetworkExceptionConsumer implements Consumer<Throwable> {

    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    public String errorMsg;

    @Override
    public void accept(Throwable e) {
        Log.i("NetworkException", e.getClass().getName());
        e.printStackTrace();
        if (e instanceof HttpException) {
            errorMsg = "Network error";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            errorMsg = "Parsing error";
        } else if (e instanceof ConnectException) {
            errorMsg = "Network error";
        } else if (e instanceof SSLHandshakeException) {
            errorMsg = "Certificate verification failed";
        } else if (e instanceof UnknownHostException) {
            errorMsg = "Network error";
        } else {
            // The fallback appends the raw message; an exception with no message yields "unknown
            // mistake : null".
            errorMsg = "unknown mistake : " + e.getMessage();
        }

        afterAccept(e, errorMsg);
    }

    /**
     * Called on every accept, after errorMsg has been set.
     */
    public abstract void afterAccept(Throwable e, String errorMsg);
}
