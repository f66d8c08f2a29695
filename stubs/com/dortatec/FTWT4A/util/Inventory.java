// Stand-in for Google Play billing (not rebuilt here): the store's products and the user's purchases.
package com.dortatec.FTWT4A.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	public void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
