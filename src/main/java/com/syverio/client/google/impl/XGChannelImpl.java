/*
 * Google Play billing channel. onCreate sets up the shared IabHelper and, once setup succeeds,
 * queries inventory so purchases left from earlier sessions are sent to the server and consumed.
 * pay first asks a reflectively loaded SDK whether the player is a guest; if so, it requests
 * account binding, and either broadcast action in the receiver's filter later reruns googlePay
 * with the arguments pay stored. googlePay checks inventory, creates a server order only when
 * nothing is pending, and doPay launches the purchase and maps its outcome to PayCallBack success,
 * cancel or fail. mHelper is null before onCreate and after releaseResource or onDestroy.
 */
package com.syverio.client.google.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.google.impl.util.PayCheckedCallback;
import com.syverio.client.google.impl.util.XGEvent;
import com.syverio.client.google.impl.util.XGGoogleUtil;
import com.syverio.client.google.impl.util.google.IabHelper;
import com.syverio.client.google.impl.util.google.IabResult;
import com.syverio.client.google.impl.util.google.Purchase;
import com.syverio.client.inner.XGChannel;

import java.lang.reflect.Method;

public class XGChannelImpl extends XGChannel {
	/**
	 * Request code for the purchase flow started in doPay; results come back through
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	private IabHelper mHelper = null;
	private final String XG_CANCEL_BIND_ACTION = "xg.cancel.bind.action";
	private final String XG_BIND_SUCCESS_ACTION = "xg.bind.success.action";
	
	@Override
	public String getChannelId() {
		return "google";
	}

	@Override
	public void onCreate(final Activity activity) {
		// The key comes from XGGoogleUtil, which caches it after the first lookup.
		mHelper = new IabHelper(activity, XGGoogleUtil.getGooglePublicKey());
		XGEvent.onEventNotify("google_initStart",
				60000, null);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				XGEvent.onEventNotify("google_initFinish",
						60001, null);
				if (result.isFailure()) {
					XGEvent.onEventNotify("google_initFail",
							60002, null);
					XGLog.w("Problem setting up in-app billing: "
							+ result);
					return;
				}
				try {
					XGEvent.onEventNotify(
							"google_queryInventoryStart",
							60010, null);
					// No PayCheckedCallback here: at startup, purchases found are only sent to the
					// server and consumed, with no pay result to report.
					mHelper.queryInventoryAsync(new QueryInventoryCallback(
							activity, mHelper));
				} catch (Exception e) {
					XGLog.w("QueryInventory fail. Exception is "
							+ e.getMessage());
					XGEvent.onEventNotify(
							"google_queryInventoryInProgressError",
							60013, null);
				}
			}
		});
	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Registered once; later resumes skip registration until onDestroy releases it.
		if(xgGooleBroadcastReceiver == null)
		{xgGooleBroadcastReceiver = new XGGooglePayBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(XG_CANCEL_BIND_ACTION);
		filter.addAction(XG_BIND_SUCCESS_ACTION);
		// Only this app's broadcasts reach the receiver: from API 33 through NOT_EXPORTED, before
		// that through a signature permission that only this app holds (see the manifest).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(xgGooleBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(xgGooleBroadcastReceiver, filter, activity.getPackageName()
					+ ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}}
	}
	
	@Override
	public void onEnterGame(RoleInfo roleInfo) {
		XGEvent.setRoleInfo(roleInfo);
	}

	@Override
	public void onRoleLevelup(RoleInfo roleInfo) {
		XGEvent.setRoleInfo(roleInfo);
	}

	/**
	 * Clears mHelper but keeps the receiver; onActivityResult and the pay flow need onCreate to
	 * run again before they can use the helper.
	 */
	@Override
	public void releaseResource(Activity activity, String extraInfo) {
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
		if (xgGooleBroadcastReceiver != null) {
			activity.unregisterReceiver(xgGooleBroadcastReceiver);
			xgGooleBroadcastReceiver = null;
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Precondition: mHelper is set, meaning onCreate has run and neither releaseResource nor
		// onDestroy has cleared it since.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void login(Activity activity, String loginCustom) {
		return;
	}

	@Override
	public void exit(Activity activity, ExitCallBack exitCallBack,
			String exitCustom) {
		// onNoChannelExiter is reported only when this channel is configured as a login channel;
		// otherwise exitCallBack is never called.
		if (XGChannelUtil.isLoginChannel(getChannelId())) {
			if (exitCallBack != null) {
				exitCallBack.onNoChannelExiter();
			}
		}
	}

		
	/**
	 * Arguments of the last pay call, kept so the broadcast receiver can resume the Google flow
	 * after binding; each pay call overwrites them.
	 */
	private PayInfo currentPayInfo ;
	private Activity mActivity;
	private PayCallBack currentPayCallBack;
	@Override
	public void pay(Activity activity, PayInfo payInfo,
			PayCallBack payCallBack) {
		mActivity = activity;
		currentPayInfo = payInfo;
		currentPayCallBack = payCallBack;
		// If the player is a guest, binding is requested and the Google flow is left to the
		// receiver. A missing class or any other exception falls through to paying directly.
		try{
			Class<?> classType = Class.forName("com.velberia.xgoversea.android.api.XGOverseaSDK");
			Method bindMethod = classType.getMethod("bindAccountByPay");
			Method isGuestMethod = classType.getMethod("isGuestLogin");
			Method getInstanceMethod = classType.getMethod("getInstance");
			Object object = getInstanceMethod.invoke(null);
			// A null from isGuestLogin throws on unboxing and lands in the catch, which then pays
			// directly.
			boolean guestFlag = (Boolean) isGuestMethod.invoke(object);
			if(guestFlag)
			{
				bindMethod.invoke(object);
			}else{
				googlePay(activity, payInfo, payCallBack);
			}
		}catch (Exception e) {
			googlePay(activity, payInfo, payCallBack);
		}
	}
	
	private void googlePay(Activity activity, PayInfo payInfo,
			PayCallBack payCallBack)
	{
		final PayInfo payment = payInfo;
		// Copied into finals because the anonymous callbacks below capture them.
		final String planId = XGChannelUtil.getPayPlanIdByChannelId(getChannelId());
		final Activity activityNew = activity;
		final PayCallBack payCallBackNew = payCallBack;
		// 1 查询是否丢单
		try {
			XGEvent.onEventNotify(
					"google_queryInventoryStart",
					60010, null);
			// Every purchase starts with this inventory check. With nothing pending, success()
			// creates the server order and its callback runs doPay. Otherwise fail() fails this
			// payment while QueryInventoryCallback sends the pending purchases to the server.
			mHelper.queryInventoryAsync(new QueryInventoryCallback(activity,
					mHelper, new PayCheckedCallback() {

						// 没丢单 服务端下单并且调起购买界面
						@Override
						public void success() {
							OrderService.createOrder(getChannelId(),
									planId, activityNew,
									XGInfo.getXGAppKey(), payment,
									new OrderCallBack() {

										@Override
										public void onOrderCreated(
												PayInfo payInfo,
												CreateOrderResponse response) {
											doPay(activityNew, payInfo, response, payCallBackNew);
										}

									}, payCallBackNew);
						}

						// 有丢单
						@Override
						public void fail() {
							// Reached both when purchases are pending and when the query failed or
							// the helper was null; no purchase flow is started.
							PayResult result = new PayResult(
									2000, null,
									payment.getGameTradeNo());
							result.setCode(2000);
							result.setMsg("Pay failed");
							payCallBackNew
									.onPayFail(payment, result);
						}
					}));
		} catch (Exception e) {
			XGLog.w("QueryInventory fail. Exception is "
					+ e.getMessage());
			XGEvent.onEventNotify(
					"google_queryInventoryInProgressError",
					60013, null);
			// Exceptions from starting the query, including a NullPointerException when mHelper is
			// null, fail the payment with the exception message.
			PayResult result = new PayResult(2000,
					null, payment.getGameTradeNo(), "", "",
					e.getMessage());
			result.setCode(2000);
			result.setMsg(e.getMessage());
			payCallBackNew.onPayFail(payment, result);
		}
	}

	private void doPay(Activity activity, PayInfo payInfo,
			CreateOrderResponse response, PayCallBack payCallBack) {
		final Activity activityNew = activity;
		final String xgTradeNo = response.getTradeNo();
		final PayCallBack payCallBackNew = payCallBack;
		final PayInfo payment = payInfo;
		// One PayResult carrying both trade numbers is built up front; each outcome below sets its
		// code and message.
		final PayResult payResult = new PayResult(2000,
				null, payment.getGameTradeNo(), xgTradeNo,"","");
		
		try {
			XGEvent.onEventNotify("google_LaunchPurchaseStart",
					60020, xgTradeNo);

			// The payload string carries the server trade number; for trade number T1 it is
			// {"xgTradeNo" : "T1"}, which XGGoogleUtil.getXgTradeNo reads back from the returned
			// purchase.
			mHelper.launchPurchaseFlow(activity, response.getData()
					.getPrepayId(), RC_REQUEST, payInfo.getUid(),
					new IabHelper.OnIabPurchaseFinishedListener() {
						public void onIabPurchaseFinished(IabResult result,
								Purchase purchase) {
							XGEvent.onEventNotify(
									"google_LaunchPurchaseFinish",
									60021,
									xgTradeNo);

							// The game is told of success first; then the purchase goes to the
							// server, which triggers consumption once the server answers 200.
							if (result.isSuccess()) {
								// 商品购买成功
								payResult.setCode(200);
								payResult.setMsg("Succes.");
								payCallBackNew.onPaySuccess(payment, payResult);
								XGGoogleUtil.payNotifyXgServer(
										activityNew, purchase, mHelper);
							} else if (result.getResponse() == -1005) {
								// 用户取消
								payResult.setCode(2100);
								// Code 2100 marks this path; the server order is closed before
								// onPayCancel is called.
								payResult.setMsg("Pay canceled");
								//回调服务端 关闭订单
								OrderService
										.cancelOrder(
												getChannelId(),
												XGChannelUtil
														.getPayPlanIdByChannelId(getChannelId()),response);
								// 回调用户
								payCallBackNew.onPayCancel(payment, payResult);
								XGEvent.onEventNotify(
										"google_LaunchPurchaseCancel",
										60022,
										xgTradeNo);
							}
							// 其他错误
							else {
								// Any other result fails with code 2000; a purchase returned
								// anyway is still sent to the server, so it can be consumed once
								// accepted.
								payResult.setCode(2000);
								payResult.setMsg("Pay failed");
								payCallBackNew.onPayFail(payment, payResult);
								// 仍返回了购买记录时通知服务端
								if(purchase!=null)
								{
									XGGoogleUtil.payNotifyXgServer(activityNew, purchase, mHelper);
								}
								XGEvent.onEventNotify(
										"google_LaunchPurchaseFail",
										60023,
										xgTradeNo);
								XGLog.e(result.toString());
							}
						}
					}, "{\"xgTradeNo\" : \"" + xgTradeNo + "\"}");
		} catch (Exception e) {
			// Exceptions from launching the flow, a null mHelper among them, fail the payment with
			// code 2000.
			payResult.setCode(2000);
			payResult.setMsg("Pay failed");
			payCallBackNew.onPayFail(payment, payResult);
			XGEvent.onEventNotify(
					"google_LaunchPurchaseInProgressError",
					60024,
					xgTradeNo);
		}
	}
	
	
	/**
	 * Null until the first onResume and again after onDestroy; the null check in onResume keeps a
	 * single registration.
	 */
	BroadcastReceiver xgGooleBroadcastReceiver;
	class XGGooglePayBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses whatever the last pay call stored, for either action in the filter.
			googlePay(mActivity, currentPayInfo, currentPayCallBack);
		}
		
	}
	

}
