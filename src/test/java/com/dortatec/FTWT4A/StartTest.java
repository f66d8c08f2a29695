/*
 * Robolectric tests that drive MainActivity on the app's AppSharedState application. The first
 * checks that a licence expiry date is already stored and not expired, and that the editor opens
 * showing the type_here text. The second checks that onHelp starts a view intent for the help
 * page. The third builds an activity through LastWork.start, types text and calls onRX, then
 * destroys it and checks that a fresh MainActivity restores that text, file name and playback
 * position.
 */
package com.dortatec.FTWT4A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsMainScreenAndRegistersLicenceDate() {
		// The cast needs the test application to be AppSharedState, and the licence date must be
		// stored before any activity is built.
		AppSharedState app = (AppSharedState) RuntimeEnvironment.getApplication();
		assertNotNull(app.getSettings().getString(SettingsActivity.LICENSE_EXPIRE, null));
		assertFalse(app.IsLicenseExpire());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView editor = main.findViewById(R.id.multiAutoCompleteTextView);
		assertEquals(main.getString(R.string.type_here), editor.getText().toString());
	}

	@Test
	public void helpOpensTheHelpPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onHelp(null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.theftwtranscriber.com/ftwt4a_help/", intent.getDataString());
	}

	@Test
	public void pauseSavesLastWorkAndNextStartRestoresIt() throws Exception {
		ActivityController<MainActivity> controller = LastWork.start(42000, false);
		MainActivity main = controller.get();
		((TextView) main.findViewById(R.id.multiAutoCompleteTextView)).setText("Hello");
		main.onRX(null);
		controller.pause().stop().destroy();
		// The position updates end with the screen
		TextView position = main.findViewById(R.id.textViewPosition);
		// Clearing the label first means any text seen after idling 200 ms of main-looper time
		// came from an update still posted after destroy.
		position.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("", position.getText().toString());

		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Hello", ((TextView) next.findViewById(R.id.multiAutoCompleteTextView)).getText().toString());
		assertEquals("talk.mp3", ((TextView) next.findViewById(R.id.textViewFileName)).getText().toString());
		// The expected 39000 is 3000 below the 42000 given to LastWork.start, with onRX called
		// before the pause.
		assertEquals(39000, ((VideoView) next.findViewById(R.id.videoView)).getCurrentPosition());
	}
}
