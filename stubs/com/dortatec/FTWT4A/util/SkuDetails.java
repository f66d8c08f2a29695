// Stand-in for Google Play billing (not rebuilt here): a product of the store, read from its JSON.
package com.dortatec.FTWT4A.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	private String mSku;
	private String mPrice;
	private String mTitle;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
