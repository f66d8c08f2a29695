/*
 * Robolectric tests of AppSharedState's settings rules and of Utilities' time conversions, checked
 * directly, without starting an activity.
 */
package com.dortatec.FTWT4A;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final AppSharedState app = (AppSharedState) RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSettings();

	@Test
	public void timeStampUsesSavedSeparators() {
		// 3723000 ms is 1 h 2 min 3 s.
		assertEquals("[01:02:03] ", app.getTimeStamp(3723000));
		settings.edit().putString(SettingsActivity.HH_START, "(").putString(SettingsActivity.MM, ".")
				.putString(SettingsActivity.SS, "-").putString(SettingsActivity.S_SEND, ")").commit();
		// 59999 ms is cut to 59 s; the saved strings replace the brackets and both colons.
		assertEquals("(00.00-59) ", app.getTimeStamp(59999));
	}

	@Test
	public void keyRemappedFindsFunctionOfScanCode() {
		// A scan code maps back to the function whose setting holds it; codes held by no setting
		// give "".
		settings.edit().putInt(KeyboardActivity.S_REV, 30).putInt(KeyboardActivity.S_5, 31).commit();
		assertEquals(KeyboardActivity.S_REV, app.getKeyRemapped(30));
		assertEquals(KeyboardActivity.S_5, app.getKeyRemapped(31));
		assertEquals("", app.getKeyRemapped(32));
		assertEquals("", app.getKeyRemapped(0));
	}

	@Test
	public void secondsSettingsTreatOffAsZero() {
		// Defaults: jump back and every X are off (0), while PX and RX default to 3000 ms.
		assertEquals(0, app.getJumpBackXSecondsInMilliseconds());
		assertEquals(0, app.getEveryXSeconds());
		assertEquals(3000, app.getEveryXSecondsPXInMilliseconds());
		assertEquals(3000, app.getEveryXSecondsRXInMilliseconds());
		settings.edit().putString(SettingsActivity.JUMP_BACK_X_SEC, "2").putString(SettingsActivity.EVERY_X_SEC, "30")
				.putString(SettingsActivity.EVERY_X_SEC_PX, "OFF").putString(SettingsActivity.EVERY_X_SEC_RX, "10").commit();
		assertEquals(2000, app.getJumpBackXSecondsInMilliseconds());
		// every X is compared with the position in seconds, so it stays in seconds
		assertEquals(30, app.getEveryXSeconds());
		// "OFF" counts as 0.
		assertEquals(0, app.getEveryXSecondsPXInMilliseconds());
		assertEquals(10000, app.getEveryXSecondsRXInMilliseconds());
	}

	@Test
	public void utilitiesConvertTimesAndProgress() {
		Utilities utils = new Utilities();
		// 5999 ms is cut to 5 s; the hours field appears only from one hour up, unpadded.
		assertEquals("00:05", utils.milliSecondsToTimer(5999));
		assertEquals("12:34", utils.milliSecondsToTimer(754000));
		assertEquals("1:02:03", utils.milliSecondsToTimer(3723000));
		// 15000 of 60000 is 25 percent, and 25 percent of 60000 gives back 15000.
		assertEquals(25, utils.getProgressPercentage(15000, 60000));
		assertEquals(15000, utils.progressToTimer(25, 60000));
	}
}
