package com.syverio.client.google.impl.util;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.XGDataAgent;

import org.json.JSONObject;

/**
 * Billing step events, reported to the host through SYVERIO.onEvent. Each event carries the trade
 * numbers it is about and the role last set.
 */
public class XGEvent {
	private static final String EVENT_DESC = "syverio google billing step";
	private static RoleInfo roleInfo;

	public static void setRoleInfo(RoleInfo info) {
		roleInfo = info;
	}

	public static void onEventNotify(String eventId, int eventCode, String xgTradeNo) {
		onEventNotify(eventId, eventCode, xgTradeNo, null);
	}

	/**
	 * A null trade number leaves its field out.
	 */
	public static void onEventNotify(String eventId, int eventCode, String xgTradeNo,
			String googleTradeNo) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("xgTradeNo", xgTradeNo);
			jsonObject.put("googleTradeNo", googleTradeNo);
			XGDataAgent.putRoleInfo(jsonObject, roleInfo);

			SYVERIO.getInstance().onEvent(null, eventId, EVENT_DESC, eventCode, jsonObject);
		} catch (Exception e) {
			XGLog.e("report event " + eventId + " failed", e);
		}
	}
}
