/*
 * Encodes strings to bytes by charset name, returning null for a null string and wrapping charset
 * errors as IllegalStateException.
 */
package util.encoding;

import java.io.UnsupportedEncodingException;

public class StringBytes {
	/**
	 * UTF-8 is a charset every Java platform must support, so this path does not reach the wrapped
	 * exception.
	 */
	public static byte[] getBytesUtf8(String string) {
        return StringBytes.getBytes(string, "UTF-8");
    }
	
	public static byte[] getBytes(String string, String charsetName) {
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw StringBytes.newEncodingException(charsetName, e);
        }
    }
	
	/**
	 * The message starts with the charset name, e.g. "X: " followed by the caught exception.
	 */
	private static IllegalStateException newEncodingException(String charset, UnsupportedEncodingException e) {
        return new IllegalStateException(charset + ": " + e);
    }

}
