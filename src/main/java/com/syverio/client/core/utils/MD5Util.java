/*
 * Computes MD5 digests of files, strings and byte ranges and renders them as uppercase hex. The
 * string overload hashes the string's bytes through the byte-range overload and then hex-encodes
 * the result. subMd5 builds on that and keeps only the middle of the hex. Checked failures are
 * printed and turn into a null result rather than a thrown exception.
 */
package com.syverio.client.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * Lookup table from a nibble value 0-15 to its uppercase hex digit.
     */
    protected static char Digit[] = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public static String byte2hex(byte[] digestByte) {
        char txt[] = new char[digestByte.length * 2];
        int index = 0;
        for (byte b : digestByte) {
            // b >>> 4 first widens the signed byte to an int with sign extension, so the & 0x0F
            // mask is what keeps the index in 0-15; for example, byte -1 (0xFF) yields 'F', 'F'.
            txt[index++] = Digit[b >>> 4 & 0x0F];
            txt[index++] = Digit[b & 0x0F];
        }
        return new String(txt);
    }

    public static String md5(File file) {
        // A null, missing or directory path returns null before any stream is opened.
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        MessageDigest messagedigest = null;
        InputStream in = null;
        try {
            byte buffer[] = new byte[1024];
            int read = 0;
            messagedigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((read = in.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, read);
            }
            return byte2hex(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after one of the exceptions above, once finally has closed the stream.
        return null;
    }

    public static String md5(String s) {
        byte[] digest = null;
		// Uses the platform default charset, and a null s throws NullPointerException because
		// nothing here catches it.
		digest = md5(s.getBytes(), s.getBytes().length);
		if (digest != null) {
			return byte2hex(digest);
        } else {
            return null;
        }
    }

    /**
     * Hashes input[0..size), so size must not exceed input.length; returns null only when MD5 is
     * unavailable.
     */
    public static byte[] md5(byte[] input, int size) {
        byte[] digest = null;
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(input, 0, size);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * MD5 hex of the string, cut to characters 8-24 when the hex is at least 32 long.
     */
    public static String subMd5(String idv) {
        String subMd5hex = "";
        String md5 = MD5Util.md5(idv);
        if (!TextUtils.isEmpty(md5) && md5.length() >= 32) {
            // MD5 hex is 32 characters, so this keeps the 16 characters at indices 8 through 23;
            // otherwise the hex, possibly null, is returned as it is.
            subMd5hex = md5.substring(8, 24);
        } else {
            subMd5hex = md5;
        }

        return subMd5hex;
    }
}
