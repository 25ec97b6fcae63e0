/*
 * Sends Google purchases to the recharge server and consumes them. payNotifyXgServer posts a
 * purchase's original JSON and signature, waits 15 seconds and posts again whenever the reply is
 * not 200, and on 200 consumes the purchase through the IabHelper. A failed consume result
 * triggers another consume at once. The Google public key is decrypted from configuration on first
 * use and cached in a static field. Each step reports events tagged with the server and Google
 * trade numbers.
 */
package com.syverio.client.google.impl.util;

import android.app.Activity;

import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.google.impl.entity.ConsumeInfo;
import com.syverio.client.google.impl.util.decode.DESUtil;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.IabResult;
import com.syverio.client.google.impl.util.google.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class XGGoogleUtil {
	private static final String KEY_EncodedPublicKey = "google_EncodedPublicKey";
	private static String googlePublicKey = null;

	/**
	 * 手动消耗商品
	 */
	public static void consumeAsync(final Activity activity,
			final IabHelper mHelper, final Purchase purchase) {
		final String xgTradeNo = getXgTradeNo(purchase);
		final String googleTradeNo = purchase.getOrderId();
		XGEvent.onEventNotify("google_consumeAsyncStart",
				60040, xgTradeNo, googleTradeNo);
		// The consume call is posted to the activity's UI thread, whatever thread calls this
		// method.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					mHelper.consumeAsync(purchase,
							new IabHelper.OnConsumeFinishedListener() {
								@Override
								public void onConsumeFinished(
										Purchase purchase, IabResult result) {
									if (result.isSuccess()) {
										XGEvent.onEventNotify(
												"google_consumeAsyncSuccess",
												60041,
												xgTradeNo, googleTradeNo);
									} else {
										XGEvent.onEventNotify(
												"google_consumeAsyncFail",
												60042,
												xgTradeNo, googleTradeNo);
										try {
											// Retries with this same listener on every failed
											// result, so a purchase that keeps failing is retried
											// with no limit or delay.
											mHelper.consumeAsync(purchase, this);
										} catch (IabHelper.IabAsyncInProgressException e) {
											XGEvent.onEventNotify(
													"google_consumeAsyncInProgressError",
													60043,
													xgTradeNo, googleTradeNo);
										}
									}
								}
							});
				} catch (IabHelper.IabAsyncInProgressException e) {
					XGLog.w("consumeAsync failed Exception is "
							+ e.getMessage());
					XGEvent.onEventNotify(
							"google_consumeAsyncInProgressError",
							60043,
							xgTradeNo, googleTradeNo);
				}
			}
		});
	}

	public static String getGooglePublicKey() {
		if (googlePublicKey == null) {
			String encodePublicKey = XGInfo.getValue(KEY_EncodedPublicKey);
			try {
				// The key is the 16 characters at indices 4 to 19 of the app key. An app key
				// shorter than 20 characters throws here and, like a failed decryption, leaves the
				// raw configured value cached as the key.
				googlePublicKey = DESUtil.decrypt(encodePublicKey, XGInfo
						.getXGAppKey().substring(4, 20));
			} catch (Exception e) {
				googlePublicKey = encodePublicKey;
				XGLog.e("decrypt GooglePublicKey failed.");
			}
		}
		return googlePublicKey;
	}

	public static String getXgTradeNo(Purchase purchase) {
		try {
			JSONObject devPayload = new JSONObject(
					purchase.getDeveloperPayload());
			// Reads the payload doPay sets, so {"xgTradeNo" : "T1"} gives T1; a payload that is
			// not JSON or lacks the key returns null.
			return devPayload.getString("xgTradeNo");
		} catch (JSONException e) {
			XGLog.e("get xgTradeNo failed. Exception is " + e.getMessage());
			return null;
		}
	}

	public static void payNotifyXgServer(final Activity activity,
			final Purchase purchase, final IabHelper mHelper) {
		String googleOrderData = purchase.getOriginalJson();
		String googleOrderSignature = purchase.getSignature();
		String payNotifyUrl = XGInfo.getXGRechargeUrl() + "/pay-notify/"
				+ "google" + "/" + XGInfo.getXGAppId()
				+ "/v1";
		ConsumeInfo consumeInfo = new ConsumeInfo(googleOrderData,
				googleOrderSignature);
		final String xgTradeNo = getXgTradeNo(purchase);
		final String googleTradeNo = purchase.getOrderId();
		XGEvent.onEventNotify("google_payNotifyStart",
				60030, xgTradeNo, googleTradeNo);
		// The body is the purchase JSON and signature; the URL is the recharge URL followed by
		// /pay-notify/google/, the app id and /v1.
		HttpUtils.executeHttpPost(payNotifyUrl, consumeInfo.toJsonStr(), true,
				new IHttpExecuteCallback() {
					public void callback(int code, String json) {
						XGEvent.onEventNotify("google_payNotifyFinish",
								60031, xgTradeNo,
								googleTradeNo);
						if (code == 200) {
							XGEvent.onEventNotify(
									"google_payNotifySuccess",
									60032, xgTradeNo,
									googleTradeNo);
							// Consumption starts only after the server has accepted the purchase.
							consumeAsync(activity, mHelper, purchase);
						} else {
							XGEvent.onEventNotify("google_payNotifyFail",
									60033, xgTradeNo,
									googleTradeNo);
							payNotifyXgServerAgain(activity, purchase, mHelper);
						}
					}
				});
	}

	protected static void payNotifyXgServerAgain(Activity activity,
			Purchase purchase, IabHelper mHelper) {
		try {
			// Blocks the calling thread for 15000 ms before posting again; an interrupt ends the
			// retries for this purchase.
			Thread.sleep(1000 * 15);
			payNotifyXgServer(activity, purchase, mHelper);
		} catch (InterruptedException e) {
			return;
		}
	}
}
