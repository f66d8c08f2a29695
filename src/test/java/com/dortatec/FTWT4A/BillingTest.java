/*
 * Robolectric tests of the subscription gate and the purchase screens. Each test starts from an
 * empty fake store, IabHelper.sTestStore, fills it with the purchases and product details the case
 * needs, then drives MainActivity or UpgradeActicity and checks dialogs, playback and saved app
 * state. LastWork.start puts the main screen on a saved ten-minute audio file at a given position.
 */
package com.dortatec.FTWT4A;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortatec.FTWT4A.inapp.InAppHelper;
import com.dortatec.FTWT4A.inapp.UpgradeActicity;
import com.dortatec.FTWT4A.util.IabHelper;
import com.dortatec.FTWT4A.util.Inventory;
import com.dortatec.FTWT4A.util.Purchase;
import com.dortatec.FTWT4A.util.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private AppSharedState app;

	/**
	 * A fresh Inventory per test keeps purchases and product details added by one test out of the
	 * next.
	 */
	@Before
	public void emptyStore() {
		IabHelper.sTestStore = new Inventory();
		app = (AppSharedState) RuntimeEnvironment.getApplication();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void autoRenewingSubscriptionLiftsTwoMinuteLimit() throws Exception {
		// An auto-renewing yearly purchase is in the store before the main screen starts, so the
		// screen is expected to find it on start.
		IabHelper.sTestStore.addPurchase(new Purchase(
				"{\"productId\": \"" + InAppHelper.SKU_SUBYR + "\", \"orderId\": \"1\", \"autoRenewing\": true}"));
		MainActivity main = LastWork.start(0, true).get();
		((SeekBar) main.findViewById(R.id.seekBar)).setProgress(50);

		// Progress 50 is half of the ten-minute file LastWork saves, about five minutes, well past
		// the two-minute free limit; with the subscription no alert appears and playback goes on.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(((VideoView) main.findViewById(R.id.videoView)).isPlaying());
		// The auto-renewing flag of the purchase is expected to be stored under "AUTO".
		assertTrue(app.getSettings().getBoolean("AUTO", false));
	}

	@Test
	public void freeModeStopsPastTwoMinutesAndOffersUpgrade() throws Exception {
		// The store holds no purchase, so the same seek must stop playback and show the purchase
		// alert.
		MainActivity main = LastWork.start(0, true).get();
		((SeekBar) main.findViewById(R.id.seekBar)).setProgress(50);

		assertFalse(((VideoView) main.findViewById(R.id.videoView)).isPlaying());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Subscription Purchase Alert", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posts, which starts the upgrade
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UpgradeActicity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradeListsSubscriptionsAndPurchases() throws Exception {
		// Details are added in this order and the list is expected to show them in the same order,
		// Monthly first.
		IabHelper.sTestStore.addSkuDetails(new SkuDetails(
				"{\"productId\": \"" + InAppHelper.SKU_SUB_12M + "\", \"price\": \"$4.99\", \"title\": \"Monthly\"}"));
		IabHelper.sTestStore.addSkuDetails(new SkuDetails(
				"{\"productId\": \"" + InAppHelper.SKU_SUB_YR + "\", \"price\": \"$39.99\", \"title\": \"Yearly\"}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onUpgrade(null);
		// The upgrade screen is built from the very intent onUpgrade started, as the system would
		// do.
		UpgradeActicity upgrade = Robolectric.buildActivity(UpgradeActicity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		String text = ((TextView) upgrade.findViewById(R.id.upgradeText)).getText().toString();
		assertTrue(text, text.contains("$4.99") && text.contains("$39.99"));
		ListView list = upgrade.findViewById(R.id.subscriptionsListView);
		assertEquals("Monthly", list.getAdapter().getItem(0).toString());
		assertEquals("Yearly", list.getAdapter().getItem(1).toString());

		// With no matching purchase in the store the first buy attempt fails with a warning and
		// leaves no subscription.
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(latestMessage().startsWith("WARNING: Error purchasing: "));
		assertNull(app.getCurrentSubscription());

		// Once the store holds the purchase, the same click is expected to succeed and record it
		// as the current subscription.
		IabHelper.sTestStore.addPurchase(new Purchase("{\"productId\": \"" + InAppHelper.SKU_SUB_12M + "\"}"));
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(upgrade.getString(R.string.message_thank_you_for_upgrade), latestMessage());
		assertEquals(InAppHelper.SKU_SUB_12M, app.getCurrentSubscription().getSku());

		upgrade.onCancelUpgrade(null);
		assertEquals(MainActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradeWithoutConnectionShowsError() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		UpgradeActicity upgrade = Robolectric.buildActivity(UpgradeActicity.class).setup().get();

		// Offline, the screen is expected to show the connection error dialog and put the
		// no-connection text as the list's only first item.
		assertTrue(latestMessage().startsWith("ERRROR: " + upgrade.getString(R.string.error_connecting_google)));
		ListView list = upgrade.findViewById(R.id.subscriptionsListView);
		assertEquals(upgrade.getString(R.string.error_connecting_google_no_connection), list.getAdapter().getItem(0).toString());
	}

	@Test
	public void expiredVersionAndLicenceStayInForce() throws Exception {
		// Storage permission is granted so that choosing audio reaches the expiry check instead of
		// asking for permission.
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		app.registerSubscriptionDate(0, 1);
		// Starts one second past the free limit, with playback on.
		MainActivity main = LastWork.start(TWO_MINUTES_AND_A_BIT, true).get();

		main.onAudioFileChoose(null);
		assertEquals(main.getString(R.string.version_expire), latestMessage());

		// The delayed check posted by the main screen runs within 100 ms and is expected to stop
		// playback with the trial warning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("WARNING: " + main.getString(R.string.trial_period_expired), latestMessage());
		assertFalse(((VideoView) main.findViewById(R.id.videoView)).isPlaying());

		// With the stored expiry removed, the licence must still count as expired.
		app.getSettings().edit().remove(SettingsActivity.LICENSE_EXPIRE).commit();
		assertTrue(app.IsLicenseExpire());
	}

	/**
	 * One second past MainActivity.TWO_MINUTES.
	 */
	private static final int TWO_MINUTES_AND_A_BIT = MainActivity.TWO_MINUTES + 1000;
}
