/*
 * Robolectric tests of the key mapping screen and of mapped keys on the main screen. Keys are told
 * apart by scan code, not key code, so press sends F1 with different scan codes. Mappings are
 * saved as ints in the app settings under the function's key.
 */
package com.dortatec.FTWT4A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	/**
	 * Every event carries F1 as key code; only the scan code differs, and that is what the app
	 * maps.
	 */
	private static KeyEvent key(int action, int scanCode) {
		return new KeyEvent(0, 0, action, KeyEvent.KEYCODE_F1, 0, 0, 0, scanCode);
	}

	private static void press(android.app.Activity activity, int scanCode) {
		activity.onKeyDown(KeyEvent.KEYCODE_F1, key(KeyEvent.ACTION_DOWN, scanCode));
		activity.onKeyUp(KeyEvent.KEYCODE_F1, key(KeyEvent.ACTION_UP, scanCode));
		// The 10 ms idle runs work the key handlers post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private static String text(KeyboardActivity keyboard, int id) {
		return ((TextView) keyboard.findViewById(id)).getText().toString();
	}

	@Test
	public void pressedKeyIsSavedShownAndTakenOffItsOldFunction() {
		KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
		SharedPreferences prefs = ((AppSharedState) RuntimeEnvironment.getApplication()).getSettings();

		keyboard.findViewById(R.id.buttonTConfig).performClick();
		press(keyboard, 59);
		// Scan code 59 is shown and saved for the function picked by the button.
		assertEquals("59", text(keyboard, R.id.textTConfigText));
		assertEquals(59, prefs.getInt(KeyboardActivity.S_T, 0));

		keyboard.findViewById(R.id.buttonPlayConfig).performClick();
		press(keyboard, 59);
		assertEquals("59", text(keyboard, R.id.textPlayConfigText));
		assertEquals("", text(keyboard, R.id.textTConfigText));
		// Giving the same code to Play clears it from T, saved as 0.
		assertEquals(0, prefs.getInt(KeyboardActivity.S_T, -1));

		// Clear all resets every mapping to 0 and blanks the labels.
		keyboard.onClearAll(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("", text(keyboard, R.id.textPlayConfigText));
		assertEquals(0, prefs.getInt(KeyboardActivity.S_PLAY, -1));

		// With no function picked, Back still leaves the screen
		keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(keyboard.isFinishing());
	}

	@Test
	public void mappedKeysRunTheirFunctionsOnMainScreen() throws Exception {
		((AppSharedState) RuntimeEnvironment.getApplication()).getSettings().edit()
				.putInt(KeyboardActivity.S_T, 59).putInt(KeyboardActivity.S_PLAY, 60).commit();
		MainActivity main = LastWork.start(65000, false).get();
		TextView editor = main.findViewById(R.id.multiAutoCompleteTextView);
		editor.setText("");

		press(main, 59);
		// Scan 59 is mapped to T, so at 65 seconds it inserts [00:01:05] plus a space; scan 60 is
		// mapped to Play.
		assertEquals("[00:01:05] ", editor.getText().toString());
		press(main, 60);
		assertTrue(((VideoView) main.findViewById(R.id.videoView)).isPlaying());
	}
}
