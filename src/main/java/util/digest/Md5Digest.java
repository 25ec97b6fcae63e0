/*
 * Computes MD5 digests of byte arrays, or of strings encoded as UTF-8 through StringBytes. Each
 * call gets a fresh MessageDigest, so no state is shared between calls.
 */
package util.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.encoding.StringBytes;

public class Md5Digest {
	
	/**
	 * A missing algorithm becomes an unchecked RuntimeException that carries only the original
	 * message.
	 */
	static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
	
	public static byte[] digest(byte[] input) {
        return newMd5Digest().digest(input);
    }
	/**
	 * The result is the 16-byte MD5 value of the string's UTF-8 bytes.
	 */
	public static  byte[] md5Bytes(String data) {
		return digest(toUtf8Bytes(data));
	}
    private static MessageDigest newMd5Digest() {
        return getDigest("MD5");
    }
    
    private static byte[] toUtf8Bytes(String data) {
    	return StringBytes.getBytesUtf8(data);
    }
}
