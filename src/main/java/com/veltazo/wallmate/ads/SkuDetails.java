/*
 * Holds a product's raw strings and copies five fields out of the JSON with optString, which
 * yields an empty string for missing keys. Malformed JSON makes the constructor throw
 * JSONException.
 */
package com.veltazo.wallmate.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String productId;
	String type;
	String price;
	String title;
	String description;

	String purchaseData;
	String json;

	public SkuDetails(String purchaseData, String json) throws JSONException {
		this.purchaseData = purchaseData;
		this.json = json;

		JSONObject jo = new JSONObject(json);
		productId = jo.optString("productId");
		type = jo.optString("type");
		price = jo.optString("price");
		title = jo.optString("title");
		description = jo.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
