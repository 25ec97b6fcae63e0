/*
 * Blocking HTTP helpers over HttpURLConnection that send or fetch a body and return the response
 * text with its line breaks removed. Any status other than 200 becomes a RuntimeException, and I/O
 * failures surface as IOException to the caller. Streams and the connection are closed in finally
 * blocks on both the success and the failure paths.
 */
package com.syverio.client.data.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * timeout is in milliseconds and applies separately to connecting and to each read.
     */
    public static String httpPost(byte[] data, String urlPath, int timeout) throws IOException {
        OutputStream os = null;
        InputStreamReader isr = null;
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlPath);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            // Asks the server to close the connection after this exchange instead of keeping it
            // alive.
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Encoding","gzip");
            con.setUseCaches(false); // not use cache
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setInstanceFollowRedirects(true);
            con.connect();

            // send data
            os = con.getOutputStream();
            // The bytes are written exactly as given.
            os.write(data);
            os.flush();

            // getResponseCode waits for the server's reply; any code other than 200, including
            // other 2xx codes such as 204, throws.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("HttpUrLConnection.responseCode = "
                        + con.getResponseCode());
            }
            // response
            StringBuffer sb = new StringBuffer();
            // The response is decoded with the platform default charset, unlike httpGet, which
            // uses UTF-8.
            isr = new InputStreamReader(con.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            String tempLine = null;
            // readLine strips line terminators, so a body "a\nb" is returned as "ab".
            while ((tempLine = br.readLine()) != null) {
                sb.append(tempLine);
            }
            return sb.toString();
        } finally {
            if (isr != null) {
                isr.close();
                isr = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }
            if (con != null) {
                con.disconnect();
                con = null;
            }
        }

    }

    /**
     * Connect and read time out after 30 seconds. Line handling is the same as httpPost.
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.connect();
        // GET is HttpURLConnection's default method; reading the response code sends the request
        // and waits for the reply.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new RuntimeException("HttpUrLConnection.responseCode = "
                    + conn.getResponseCode());
        }

        // Decodes the body as UTF-8.
        br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
        String temp;
        String jsonStr="";
        while ((temp = br.readLine()) != null) {
        	jsonStr+=temp;
        }

        return jsonStr;
        } finally {
        	if (br != null) {
				br.close();
			}
        	if (conn != null) {
        		conn.disconnect();
        	}
        }
    }
}
