/*
 * Robolectric tests of typing in the transcript editor on a main screen started by LastWork. Each
 * test saves the settings it needs first, then starts the screen, types at the cursor and checks
 * the timestamps the app inserts, written as [hh:mm:ss] plus a space.
 */
package com.dortatec.FTWT4A;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {

	private AppSharedState app;
	private MainActivity main;
	private EditText editor;

	@Before
	public void setUp() {
		app = (AppSharedState) RuntimeEnvironment.getApplication();
	}

	private void start(int pos, boolean playing) throws Exception {
		main = LastWork.start(pos, playing).get();
		editor = main.findViewById(R.id.multiAutoCompleteTextView);
	}

	/**
	 * Inserting at the selection acts like typing, so the app's text watchers see the change at
	 * the cursor.
	 */
	private void type(String text) {
		editor.getText().insert(editor.getSelectionStart(), text);
	}

	@Test
	public void clickClearsPlaceholderAndKeysInsertAtCursor() throws Exception {
		app.getSettings().edit().putString(SettingsActivity.F_1, "[unclear]").commit();
		start(65000, false);
		// Clicking the editor is expected to clear the placeholder text it starts with.
		editor.performClick();
		assertEquals("", editor.getText().toString());

		type("ab");
		editor.setSelection(1);
		main.onF1Key(null);
		assertEquals("a[unclear]b", editor.getText().toString());
		main.onTime(null);
		// 65000 ms at position 1 gives [00:01:05] plus a space, inserted after the F1 text.
		assertEquals("a[unclear][00:01:05] b", editor.getText().toString());
	}

	@Test
	public void twoEntersInsertParagraphTimestamp() throws Exception {
		app.getSettings().edit().putBoolean(SettingsActivity.AT_THE_END, true).commit();
		start(65000, false);
		editor.setText("Hello");
		editor.setSelection(5);
		type("\n");
		assertEquals("Hello\n", editor.getText().toString());
		type("\n");
		// The second Enter adds the timestamp and another newline at the end, because AT_THE_END
		// is set.
		assertEquals("Hello\n\n[00:01:05] \n", editor.getText().toString());

		app.getSettings().edit().putBoolean(SettingsActivity.SUB_5_SEC, true).commit();
		editor.setText("");
		type("\n");
		type("\n");
		// SUB_5_SEC takes 5 seconds off the 65-second position, so the stamp reads 00:01:00.
		assertEquals("\n\n[00:01:00] \n", editor.getText().toString());
	}

	@Test
	public void timerTimestampWaitsForSpaceCommaOrPeriod() throws Exception {
		// With a stamp every 10 seconds at 20 seconds into playback, a stamp is due, but it waits
		// for a space, comma or period.
		app.getSettings().edit().putString(SettingsActivity.EVERY_X_SEC, "10").commit();
		start(20000, true);
		editor.setText("Hello");
		editor.setSelection(5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Hello", editor.getText().toString());
		type(",");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Hello,[00:00:20] ", editor.getText().toString());
	}
}
