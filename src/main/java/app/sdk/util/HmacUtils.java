/*
 * Computes HMAC-SHA1 over bytes or UTF-8 text and renders the result as lowercase hex. hmacSha1Hex
 * chains the other two methods.
 */
package app.sdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    public static byte[] hmacSha1(byte[] content, String key) throws Exception {

        // The key is taken as the UTF-8 bytes of the string.
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(content);


    }

    public static String hmacSha1Hex(String content, String key) throws Exception {
        byte[] bytes = hmacSha1(content.getBytes("UTF-8"), key);
        return toHexString(bytes).toString();
    }

    /**
     * Each byte becomes two lowercase hex digits, so byte -1 becomes "ff" and a 20-byte SHA-1 MAC
     * becomes 40 characters. A null input returns null.
     */
    public static StringBuilder toHexString(byte[] bytes) {
        if (bytes == null)
            return null;
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder;
    }


}
