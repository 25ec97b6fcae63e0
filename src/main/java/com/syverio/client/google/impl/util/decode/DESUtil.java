package com.syverio.client.google.impl.util.decode;

/**
 * Stands for the decoding of a hidden configuration value. It decodes nothing: every call throws,
 * so XGGoogleUtil.getGooglePublicKey uses the stored value as it is.
 */
public class DESUtil {
	public static String decrypt(String data, String key) throws Exception {
		throw new UnsupportedOperationException("no decoding of configuration values");
	}
}
