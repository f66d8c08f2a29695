// Stand-in for Google Play billing (not rebuilt here): a purchase, read from the store's JSON.
package com.dortatec.FTWT4A.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private String mSku;
	private String mOrderId;
	private String mDeveloperPayload;
	private boolean mAutoRenewing;

	/**
	 * Takes no item type or signature, unlike the real class.
	 */
	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mOrderId = o.optString("orderId");
		mDeveloperPayload = o.optString("developerPayload");
		mAutoRenewing = o.optBoolean("autoRenewing");
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public boolean isAutorenew() {
		return mAutoRenewing;
	}
}
