package com.syverio.client.google.impl.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google purchase as sent to the recharge server: the store's purchase data and its signature.
 */
public class ConsumeInfo {
	private String originalJson;
	private String signature;

	public ConsumeInfo(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	/**
	 * For example {"originalJson":"{\"orderId\":...}","signature":"..."}.
	 */
	public String toJsonStr() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("originalJson", originalJson);
			jsonObject.put("signature", signature);
			return jsonObject.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
