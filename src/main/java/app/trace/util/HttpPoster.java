/*
 * Sends one HTTP POST with a JSON content type and returns the response body as a string. The
 * connect and read timeouts, in milliseconds, both use the timeout argument. IOExceptions reach
 * the caller, and any status other than 200 raises a RuntimeException.
 */
package app.trace.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    public static String post(byte[] buffers, String url, int timeout) throws IOException {
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        InputStreamReader reader = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            out = urlConnection.getOutputStream();
            out.write(buffers);
            out.flush();
            // Reading the response code completes the request. A non-200 status, even 201 or 204,
            // counts as failure.
            int code = urlConnection.getResponseCode();
            if (code != 200) {
                throw new RuntimeException("HttpUrLConnection.responseCode = " + urlConnection.getResponseCode());
            }
            StringBuffer sb = new StringBuffer();
            reader = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(reader);
            String line;
            // Lines are joined without separators, so a body of "a" then "b" on two lines returns
            // "ab".
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (out != null) {
                out.close();
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
