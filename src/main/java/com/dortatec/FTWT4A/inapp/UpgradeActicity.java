package com.dortatec.FTWT4A.inapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatec.FTWT4A.AppSharedState;
import com.dortatec.FTWT4A.MainActivity;
import com.dortatec.FTWT4A.R;
import com.dortatec.FTWT4A.dialogs.DialogHelper;
import com.dortatec.FTWT4A.util.IabException;
import com.dortatec.FTWT4A.util.IabHelper;
import com.dortatec.FTWT4A.util.IabResult;
import com.dortatec.FTWT4A.util.Inventory;
import com.dortatec.FTWT4A.util.Purchase;
import com.dortatec.FTWT4A.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class UpgradeActicity extends Activity {

	private UpgradeActicity currentActicity = this;
	private AppSharedState appState;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		progressDialog = DialogHelper.loadingDialog(this, "Loading...", getString(R.string.getting_subcriptions));
		appState = (AppSharedState) getApplicationContext();

		// With no live helper, billing is set up first and mGotInventoryListener then calls
		// initUpgrade. Otherwise the query runs right away.
		if (appState.getInAppHelper().IsDestoryed())
			appState.getInAppHelper().setupGoogleInAppBillingAsyc(mGotInventoryListener);
		else
			initUpgrade();
	}

	public void initUpgrade() {
		try {
			// get available subs details
			// init list view
			Inventory inventory = appState.getInAppHelper().getAvailableSubscriptions();
			ArrayList<SkuDetails> subscriptions = new ArrayList<SkuDetails>();
			SkuDetails subscription;
			// Only the monthly and yearly SKUs are shown, in that order. If the monthly one is
			// absent, the yearly one becomes index 0 and its price fills {price}.
			if ((subscription = inventory.getSkuDetails(InAppHelper.SKU_SUB_12M)) != null)
				subscriptions.add(subscription);
			if ((subscription = inventory.getSkuDetails(InAppHelper.SKU_SUB_YR)) != null)
				subscriptions.add(subscription);
			fillAvailableSubscriptions(subscriptions);
		} catch (IabException e) {
			e.printStackTrace();
			fillAvailableSubscriptionsAsError(e.getMessage());
			progressDialog.dismiss();
			DialogHelper.error(this, getString(R.string.error_connecting_google) + e.getMessage());
		}
		progressDialog.dismiss();
	}

	public void onCancelUpgrade(View v) {
		// When a subscription is known, its auto-renew flag is saved under "AUTO" before returning
		// to the main screen. Back does the same.
		if (appState != null && appState.getCurrentSubscription() != null)
			appState.getSettings().edit().putBoolean("AUTO", appState.getCurrentSubscription().isAutorenew()).commit();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		if (appState != null && appState.getCurrentSubscription() != null)
			appState.getSettings().edit().putBoolean("AUTO", appState.getCurrentSubscription().isAutorenew()).commit();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void fillAvailableSubscriptionsAsError(String error) {
		ArrayList<SkuDetails> subscriptions = new ArrayList<SkuDetails>();

		try {
			// The error row is a SkuDetails built from JSON holding only a title, so the list
			// shows one line with the no-connection text.
			subscriptions.add(new SkuDetails(
					"{\"title\": \"" + getString(R.string.error_connecting_google_no_connection) + "\"}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fillAvailableSubscriptions(subscriptions);
	}

	private void fillAvailableSubscriptions(ArrayList<SkuDetails> subscriptions) {
		StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, subscriptions);
		ListView listView = (ListView) findViewById(R.id.subscriptionsListView);
		TextView upgradeText = (TextView) findViewById(R.id.upgradeText);

		// Index 0 fills {price} and index 1 fills {priceyr}. With fewer entries, the matching
		// placeholder stays in the text.
		if (subscriptions.size() > 0) {
			SkuDetails sub12m = subscriptions.get(0);
			upgradeText.setText(upgradeText.getText().toString().replace("{price}", sub12m.getPrice()));
		}
		if (subscriptions.size() > 1) {
			SkuDetails subyr = subscriptions.get(1);
			upgradeText.setText(upgradeText.getText().toString().replace("{priceyr}", subyr.getPrice()));
		}
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The row item is the SkuDetails itself. Its SKU starts the subscription flow
				// hosted by this activity.
				final SkuDetails sku = (SkuDetails) parent.getItemAtPosition(position);
				appState.getInAppHelper().purchaseAsync(currentActicity, sku.getSku(),
						mPurchaseFinishedListener);
			}
		});
	}

	private class StableArrayAdapter extends ArrayAdapter<SkuDetails> {

		HashMap<SkuDetails, Integer> mIdMap = new HashMap<SkuDetails, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId, List<SkuDetails> objects) {
			super(context, textViewResourceId, objects);
			// Each item's id is its index in the list given here. This keeps hasStableIds true
			// while that list is unchanged.
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			SkuDetails item = getItem(position);
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

	/*
	 * 
	 * 
	 * 
	 * 
	 * handling purchases
	 * 
	 * 
	 * 
	 * 
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Results that arrive after the helper was destroyed are dropped.
			if (appState.getInAppHelper().IsDestoryed())
				return;

			if (result.isFailure()) {
				DialogHelper.warning(currentActicity, "Error purchasing: " + result);
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			// Any of the four SKUs, compared without case, counts as a subscription. This includes
			// two that this screen never offers.
			if (purchase.getSku().equalsIgnoreCase(InAppHelper.SKU_SUB_12M)
					|| purchase.getSku().equalsIgnoreCase(InAppHelper.SKU_SUB_YR)
					|| purchase.getSku().equalsIgnoreCase(InAppHelper.SKU_SUBYR)
					|| purchase.getSku().equalsIgnoreCase(InAppHelper.SKU_SUB_TEST)) {
				appState.setCurrentSubscription(purchase);
				DialogHelper.notice(currentActicity,
						currentActicity.getString(R.string.message_thank_you_for_upgrade));
			}
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct. It
		 * will be the same one that you sent when initiating the purchase.
		 *
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 *
		 * So a good developer payload has these characteristics:
		 *
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 *
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 *
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	/*
	 * 
	 * 
	 * 
	 * 
	 * handling inventory
	 * 
	 * 
	 * 
	 * 
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// This runs whatever the setup result. initUpgrade catches IabException and shows the
			// error row.
			initUpgrade();
		}
	};
}
