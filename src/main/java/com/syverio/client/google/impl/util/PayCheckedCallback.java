package com.syverio.client.google.impl.util;

/**
 * Told whether a new payment may go ahead after the check for unfinished purchases.
 */
public interface PayCheckedCallback {
	void success();

	void fail();
}
