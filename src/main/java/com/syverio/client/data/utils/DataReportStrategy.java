/*
 * Keeps a string-to-string strategy map parsed from JSON. Constructing an instance starts a
 * background thread that first loads the locally stored copy, then repeatedly waits 300-599
 * seconds, fetches url?appId=... from the server, replaces the map and stores the new JSON
 * locally. The map is static, so every instance reads the last value written by any of them, and
 * lookups return null while no strategy is loaded.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syverio.client.api.utils.XGLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReportStrategy {
	private static final String STRATEGY_FILENAME = "xgdatasdk_strategy";
	private static String STRATEGY_KEY = "data_report_strategy";

	/**
	 * Static, so shared by all instances; the last write wins.
	 */
	private static Map<String, String> dataReportStrategy = null;

	private Context context = null;
	private String url = null;
	private String appId = null;

	public DataReportStrategy(Context context, String url, String appId) {
		this.url = url;
		this.appId = appId;
		this.context = context;
		startUpdateStrategyThread();
	}

	private void startUpdateStrategyThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 从本地获取策略
					initStrategyByLocalFreference();
					// Both init methods catch their own exceptions, so this loop ends only if
					// something else throws.
					while (true) {
						// 延时300-600秒去取策略库
						Util.threadSleep((Math.abs((int) (Math.random() * 300)) + 300) * 1000);
						initStrategyByStrategyServer();
					}
				} catch (Throwable t) {
					XGLog.e("error when updateStrategyThread.run", t);
				}
			}
		},

		"UPDATE-DATA_SDK_STRATEGY-THREAD").start();
	}

	public void initStrategyByStrategyServer() {
		try {
			StringBuilder sb = new StringBuilder(String.valueOf(url));
			sb.append("?appId=").append(appId);
			String url = sb.toString();

			// Invalid JSON throws in setDataReportStrategy before the write below, so the stored
			// copy keeps its last value; an empty body clears the map and is stored as empty.
			String jsonStr = HttpUtil.httpGet(url);

			// 更新内存数据策略
			setDataReportStrategy(jsonStr);

			// 更新本地配置文件
			PreferenceUtil.writeStringToPreference(context, STRATEGY_FILENAME,
					STRATEGY_KEY, jsonStr);
		} catch (Exception e) {
			XGLog.e("error when DataReportStrategy.initStrategyByStrategyServer");
		}
	}

	public void initStrategyByLocalFreference() {
		try {
			setDataReportStrategy(PreferenceUtil.getStringFromPreference(
					context, STRATEGY_FILENAME, STRATEGY_KEY));
		} catch (Exception e) {
			XGLog.e("error when DataReportStrategy.initStrategyByLocalFreference",
					e);
		}
	}

	private synchronized void setDataReportStrategy(String strategy)
			throws JSONException {
		// An empty or null strategy clears the map, so every lookup then returns null.
		if (!TextUtils.isEmpty(strategy)) {
			dataReportStrategy = json2Map(new JSONObject(strategy));
		} else {
			dataReportStrategy = null;
		}
	}

	private Map<String, String> json2Map(JSONObject jsonObject)
			throws JSONException {

		if (jsonObject == null)
			return null;

		Map<String, String> map = new HashMap<String, String>();

		Iterator<String> it = jsonObject.keys();

		while (it.hasNext()) {

			String key = it.next();

			// getString turns non-string values into text, so numbers and nested objects are
			// stored in their JSON text form.
			map.put(key, jsonObject.getString(key));
		}

		return map;

	}

	/**
	 * 通过规则KEY，获取策略的VALUE
	 */
	public synchronized String getDataReportStrategyByKey(String key) {
		if (dataReportStrategy == null) {
			return null;
		}
		return dataReportStrategy.get(key);
	}

}
