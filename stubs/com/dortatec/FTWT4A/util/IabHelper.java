// Stand-in for Google Play billing (not rebuilt here): there is no Play Store behind it. It answers
// from sTestStore, which holds no product and no purchase unless a test's own call puts them there,
// so the user is unpaid and a purchase flow fails. Without a network connection queries fail.
package com.dortatec.FTWT4A.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

	/** For tests only: the store's products and the user's purchases. */
	public static Inventory sTestStore = new Inventory();

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Reports success at once and binds nothing, unlike the real helper, which binds the
		// billing service first.
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new IabException(new IabResult(IabResult.SERVICE_UNAVAILABLE, "No network connection."));
		}
		return sTestStore;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					Inventory inv = queryInventory(querySkuDetails, moreSkus);
					listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
				} catch (IabException e) {
					listener.onQueryInventoryFinished(e.getResult(), null);
				}
			}
		});
	}

	public void launchSubscriptionPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				// Answers from sTestStore, while the real flow opens the Play purchase screen.
				Purchase purchase = sTestStore.getPurchase(sku);
				IabResult result = purchase != null ? new IabResult(IabResult.OK, "Purchase successful.")
						: new IabResult(IabResult.USER_CANCELED, "No purchase of " + sku + ".");
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
