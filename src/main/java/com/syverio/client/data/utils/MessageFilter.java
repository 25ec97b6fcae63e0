/*
 * Decides whether a report message should be dropped, using the comma-separated "exclude" value of
 * a DataReportStrategy it creates, which also starts that strategy's background refresh thread.
 * Matching is case-insensitive on msgType, and for "custom.event" messages also on
 * "custom.event.<eventId>"; an "all" entry drops everything. Any error while checking keeps the
 * message.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syverio.client.api.utils.XGLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MessageFilter {
    
    private static final String MESSAGE_MSG_TYPE_ALL = "all";
    private static final String STRATEGY_FIELD_EXCLUDE = "exclude";
    
    private static final String MESSAGE_FIELD_MSG_TYPE = "msgType";
    private static final String MESSAGE_FIELD_MSG_TYPE_VALUE_CUSTOM_EVENT = "custom.event";
    private static final String MESSAGE_FIELD_EVENT_ID = "eventId";
    private static final String SEPARATOR = ",";
    
   
	private DataReportStrategy dataReportStrategy = null;
     
     public MessageFilter(Context context, String url, String appId){
    	 dataReportStrategy = new DataReportStrategy(context, url, appId);
     }
	
	public boolean exclude(JSONObject msg) {
		try {
			List<String> excludeList = getExcludeList();
			
			// "all" drops every message before its fields are read, even one with no msgType.
			if (excludeList.contains(MESSAGE_MSG_TYPE_ALL)) {
				return true;
			}

			String msgType = msg.getString(MESSAGE_FIELD_MSG_TYPE);
			boolean needExclude = excludeList.contains(msgType.toLowerCase());
			// The "custom.event" test is exact-case, but the lookup is lowercased: exclude
			// "Custom.Event.Login" becomes "custom.event.login" and matches msgType "custom.event"
			// with eventId "Login".
			if (MESSAGE_FIELD_MSG_TYPE_VALUE_CUSTOM_EVENT.equals(msgType) && !needExclude) {
				String eventId = msg.getString(MESSAGE_FIELD_EVENT_ID);
				StringBuilder sb = new StringBuilder(msgType).append(".").append(eventId);
				needExclude = excludeList.contains(sb.toString().toLowerCase());
			}
			return needExclude;
		} catch (Exception e) {
			XGLog.e("error when MessageFilter.exclude()", e);
		}
		// Reached when msgType or a needed eventId is missing and getString throws, so such a
		// message is kept.
		return false;
	}
	
	private List<String> getExcludeList() {
		String excludeStr = dataReportStrategy.getDataReportStrategyByKey(STRATEGY_FIELD_EXCLUDE);
		if (TextUtils.isEmpty(excludeStr)) {
			return Collections.emptyList();
		}
		// Entries are not trimmed, so "a, b" yields " b", which never matches "b"; trailing empty
		// entries are dropped by split.
		String[] excludeArr = excludeStr.toLowerCase().split(SEPARATOR);
		if (excludeArr == null) {
			return Collections.emptyList();
		}
		List<String> result = new ArrayList<String>();
		Collections.addAll(result, excludeArr);
		return result;
	}
}
