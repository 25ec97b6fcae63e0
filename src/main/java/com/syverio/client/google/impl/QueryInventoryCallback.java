/*
 * Handles the result of an inventory query. A successful query that finds no owned purchases
 * reports success() to the optional PayCheckedCallback. A failed query, a null helper, or one that
 * finds purchases reports fail(), and each found purchase is then sent to the server, which leads
 * to its consumption.
 */
package com.syverio.client.google.impl;

import android.app.Activity;

import com.syverio.client.google.impl.util.PayCheckedCallback;
import com.syverio.client.google.impl.util.XGEvent;
import com.syverio.client.google.impl.util.XGGoogleUtil;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.IabResult;
import com.syverio.client.google.impl.util.google.Inventory;
import com.syverio.client.google.impl.util.google.Purchase;

import java.util.List;

public class QueryInventoryCallback implements IabHelper.QueryInventoryFinishedListener {

	private IabHelper mHelper;
	private Activity activity;
	private PayCheckedCallback payCheckedCallback;
	
	/**
	 * Without a PayCheckedCallback, only the server notification of leftover purchases happens;
	 * onCreate uses this form at startup.
	 */
	public QueryInventoryCallback(Activity activity, IabHelper mHelper) {
		super();
		this.activity = activity;
		this.mHelper = mHelper;
	}
	
	public QueryInventoryCallback(Activity activity, IabHelper mHelper,
			PayCheckedCallback payCheckedCallback) {
		super();
		this.activity = activity;
		this.mHelper = mHelper;
		this.payCheckedCallback = payCheckedCallback;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result,
			Inventory inventory) {
		XGEvent.onEventNotify("google_queryInventoryFinish", 60011, null, null);
		// A null helper is handled like a failed query, so no purchases are processed then.
		if (mHelper != null && !result.isFailure()) {
			List<Purchase> errorList = inventory.getAllPurchases();
			// 调用成功  但是返回没有待处理订单
			if (errorList.isEmpty()) {
				if (payCheckedCallback != null) {
					payCheckedCallback.success();
				}
				return;
			}
			// 调用成功  但返回有待处理订单
			if (payCheckedCallback != null) {
				payCheckedCallback.fail();
			}
			//依次处理这些待处理订单  包括回调服务器和consume操作
			for (Purchase purchase : errorList) {
				// fail() has already been reported before these asynchronous notifications are
				// started.
				XGGoogleUtil.payNotifyXgServer(activity, purchase, mHelper);
			}
		}else{
			XGEvent.onEventNotify("google_queryInventoryFail", 60012, null, null);
			if (payCheckedCallback != null) {
				payCheckedCallback.fail();
			}
		}
	}
}
