/*
 * Wraps an IabHelper billing session for subscription products. One of the two setup methods
 * creates the helper and starts its asynchronous setup; later inventory queries and purchase flows
 * go through that same helper. Every method shares the one helper field, so queries and purchases
 * need a finished setup first. destroy disposes the helper and clears the field.
 */
package com.dortatec.FTWT4A.inapp;

import android.app.Activity;
import android.content.Context;

import com.dortatec.FTWT4A.util.IabException;
import com.dortatec.FTWT4A.util.IabHelper;
import com.dortatec.FTWT4A.util.IabResult;
import com.dortatec.FTWT4A.util.Inventory;

import java.util.ArrayList;
import java.util.List;

public class InAppHelper {

	public static String SKU_SUB_12M = "sub_month_2020";

	public static String SKU_SUB_YR = "1_yearly_2020";
	public static String SKU_SUB_TEST = "test_sub_1";
	public static String SKU_SUBYR = "sub_year_2018";
	public static boolean mIsSubscriber = false;

	private Context mContext;
	private IabHelper mHelper;

	private static final String base64EncodePublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public InAppHelper(Context c) {
		this.mContext = c;
	}

	public void setupGoogleInAppBillingAsycAndGetProducts(final IabHelper.QueryInventoryFinishedListener listener) {
		mHelper = new IabHelper(mContext, base64EncodePublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// When setup reports a failure, the listener is never called.
				if (result == null || result.isSuccess()) {
					mHelper.queryInventoryAsync(false, null, listener);
				}
			}
		});
	}

	public void setupGoogleInAppBillingAsyc(final IabHelper.QueryInventoryFinishedListener listener) {
		mHelper = new IabHelper(mContext, base64EncodePublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// The listener gets the setup result with a null inventory, whether setup
				// succeeded or not.
				listener.onQueryInventoryFinished(result, null);
			}
		});
	}

	public void getAvailableSubscriptionsAsync(IabHelper.QueryInventoryFinishedListener listener) {
		List<String> productsToQuery = new ArrayList<String>();
		productsToQuery.add(SKU_SUB_12M);
		productsToQuery.add(SKU_SUB_YR);
		mHelper.queryInventoryAsync(true, productsToQuery, listener);
	}

	/**
	 * Blocking query for four SKUs with details, where the async version asks for only two; throws
	 * IabException when the query fails.
	 */
	public Inventory getAvailableSubscriptions() throws IabException {
		List<String> productsToQuery = new ArrayList<String>();
		productsToQuery.add(SKU_SUB_12M);
		productsToQuery.add(SKU_SUB_YR);
		productsToQuery.add(SKU_SUB_TEST);
		productsToQuery.add(SKU_SUBYR);
		return mHelper.queryInventory(true, productsToQuery);
	}

	public void purchaseAsync(Activity a, String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
		mHelper.launchSubscriptionPurchaseFlow(a, sku, 0, listener);
	}

	/**
	 * True before any setup and after destroy.
	 */
	public boolean IsDestoryed() {
		return mHelper == null;
	}
	
	public void destroy(){
		// A second call finds the field null and skips dispose.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
