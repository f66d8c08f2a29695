/*
 * Robolectric test of the settings screen's save and cancel. It edits fields, spinners, a checkbox
 * and a radio button, saves, and checks the stored preferences and a freshly built screen. It then
 * edits again, cancels, and checks that the stored values did not change. Both buttons are
 * expected to start the main screen and finish.
 */
package com.dortatec.FTWT4A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static String text(SettingsActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private static void select(Spinner spinner, String item) {
		// Selects by the adapter position of the item's text, so the item must be one of the
		// spinner's strings.
		spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(item));
	}

	private static void assertReturnsToMain(SettingsActivity settings) {
		// Both save and cancel are expected to start the main screen and finish this one.
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void saveKeepsValuesAndCancelDoesNot() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Values shown by a fresh install: F1 text, PX of 3, jump back off, version and licence
		// labels.
		assertEquals("[unclear]", text(settings, R.id.editTextF1));
		assertEquals("3", ((Spinner) settings.findViewById(R.id.spinner_px)).getSelectedItem());
		assertEquals("OFF", ((Spinner) settings.findViewById(R.id.spinner_jump_back)).getSelectedItem());
		assertEquals("1.0", text(settings, R.id.labelVersion));
		assertEquals(" valid", text(settings, R.id.labelLicenseExpire));

		((TextView) settings.findViewById(R.id.editTextF1)).setText("[laughs]");
		((TextView) settings.findViewById(R.id.editTextHH)).setText("(");
		((CheckBox) settings.findViewById(R.id.checkBoxAtTheEnd)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.radioplaylong)).setChecked(true);
		select((Spinner) settings.findViewById(R.id.spinner_every_x), "30");
		select((Spinner) settings.findViewById(R.id.spinner_rx), "5");
		// Saving writes every edited control to the app settings.
		settings.onSaveSettings(null);
		assertReturnsToMain(settings);

		SharedPreferences prefs = ((AppSharedState) RuntimeEnvironment.getApplication()).getSettings();
		assertEquals("[laughs]", prefs.getString(SettingsActivity.F_1, null));
		assertEquals("(", prefs.getString(SettingsActivity.HH_START, null));
		assertTrue(prefs.getBoolean(SettingsActivity.AT_THE_END, false));
		assertTrue(prefs.getBoolean(SettingsActivity.LONGPLAY, false));
		assertEquals("30", prefs.getString(SettingsActivity.EVERY_X_SEC, null));
		assertEquals("5", prefs.getString(SettingsActivity.EVERY_X_SEC_RX, null));

		// A new screen must read the saved values back into its controls.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("[laughs]", text(settings, R.id.editTextF1));
		assertEquals("(", text(settings, R.id.editTextHH));
		assertTrue(((CheckBox) settings.findViewById(R.id.checkBoxAtTheEnd)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radioplaylong)).isChecked());
		assertEquals("30", ((Spinner) settings.findViewById(R.id.spinner_every_x)).getSelectedItem());
		assertEquals("5", ((Spinner) settings.findViewById(R.id.spinner_rx)).getSelectedItem());

		((TextView) settings.findViewById(R.id.editTextF1)).setText("[cancelled]");
		((CheckBox) settings.findViewById(R.id.checkBoxAtTheEnd)).setChecked(false);
		settings.onCancelSettings(null);
		assertReturnsToMain(settings);
		// Cancel leaves the stored values as they were saved before.
		assertEquals("[laughs]", prefs.getString(SettingsActivity.F_1, null));
		assertTrue(prefs.getBoolean(SettingsActivity.AT_THE_END, false));
	}
}
