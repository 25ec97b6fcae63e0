// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): its HTTP helper.
package com.syverio.client.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final int TIMEOUT = 30000;

    /**
     * Posts body (UTF-8) on a new worker thread and calls back from that thread with the status
     * and the response body. json selects the Content-Type application/json, else text/plain.
     */
    public static void executeHttpPost(final String url, final String body, final boolean json,
                                       final IHttpExecuteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String response;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(TIMEOUT);
                    con.setReadTimeout(TIMEOUT);
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type",
                            (json ? "application/json" : "text/plain") + "; charset=utf-8");
                    OutputStream os = con.getOutputStream();
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                    code = con.getResponseCode();
                    InputStream is = code < 400 ? con.getInputStream() : con.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; is != null && (n = is.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    response = out.toString("UTF-8");
                } catch (Exception e) {
                    XGLog.e("post to " + url + " failed", e);
                    code = -1;
                    response = String.valueOf(e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                callback.callback(code, response);
            }
        }, "xg-http-post").start();
    }
}
