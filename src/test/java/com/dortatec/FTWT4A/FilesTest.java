/*
 * Robolectric tests of the file choosers on the main screen, run offline with storage granted.
 * Tests make real files under the emulated external storage, open a chooser through MainActivity
 * and click its dialogs by text with chooseItem and clickButton. They then check playback, the
 * saved and opened transcript text, and the share intent.
 */
package com.dortatec.FTWT4A;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	private MainActivity main;
	private TextView editor;

	@Before
	public void startOffline() {
		// Offline the store cannot answer, so the version-expiry gate is not yet set
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without these grants the audio chooser asks for permission instead of listing files.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		editor = main.findViewById(R.id.multiAutoCompleteTextView);
	}

	/**
	 * Clicks the item with exactly this text in the newest dialog and returns that dialog, not the
	 * one the click may open; a missing item fails the test.
	 */
	static AlertDialog chooseItem(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(dialog).clickOnItem(i);
				return dialog;
			}
		}
		throw new AssertionError(item + " not listed");
	}

	static void clickButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs the work posted by the click, so the next dialog or file write is done
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void audioButtonBrowsesMusicFolderAndPlaysChosenFile() throws Exception {
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		File folder = new File(music, "Interviews");
		folder.mkdirs();
		new File(folder, "talk.mp3").createNewFile();

		main.onAudioFileChoose(null);
		// The dialog clicked is the music folder listing, so its title is the music path; folders
		// are listed in brackets.
		AlertDialog dialog = chooseItem("<Interviews>");
		assertEquals(music.getPath(), shadowOf(dialog).getTitle().toString());
		dialog = chooseItem("talk.mp3");
		// The returned dialog lists Interviews: the ".." entry, then its only file.
		assertArrayEquals(new CharSequence[] {"..", "talk.mp3"}, shadowOf(dialog).getItems());

		assertTrue(((VideoView) main.findViewById(R.id.videoView)).isPlaying());
		assertEquals("talk.mp3", ((TextView) main.findViewById(R.id.textViewFileName)).getText().toString());
	}

	@Test
	public void withoutStoragePermissionAudioAsksForIt() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
		main.onAudioFileChoose(null);
		assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
	}

	@Test
	public void saveOpenNewAndSendTranscripts() throws Exception {
		// Concatenation works because getTranscriptsPath is expected to end with a separator.
		File existing = new File(MainActivity.getTranscriptsPath() + "old.txt");
		Files.writeString(existing.toPath(), "old text");

		editor.setText("Hello");
		main.onTranscriptFileChoose(null);
		chooseItem("Save");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_save_filename)).setText("interview");
		// A name without an extension is expected to be saved with ".txt" added.
		clickButton(AlertDialog.BUTTON_POSITIVE);
		File saved = new File(MainActivity.getTranscriptsPath() + "interview.txt");
		assertEquals("Hello", Files.readString(saved.toPath()));

		main.onTranscriptFileChoose(null);
		chooseItem("Save");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_save_filename)).setText("old.txt");
		clickButton(AlertDialog.BUTTON_POSITIVE);
		// Saving over an existing file first asks; the old content stays until the second confirm.
		assertEquals(main.getString(R.string.warning_file_overwrtie), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("old text", Files.readString(existing.toPath()));
		clickButton(AlertDialog.BUTTON_POSITIVE);
		// The saved text is expected to end in a newline.
		assertEquals("Hello\n", Files.readString(existing.toPath()));

		editor.setText("");
		main.onTranscriptFileChoose(null);
		chooseItem("Open");
		// Open first shows a dialog whose positive button leads to the file list.
		clickButton(AlertDialog.BUTTON_POSITIVE);
		chooseItem("interview.txt");
		assertEquals("Hello\n", editor.getText().toString());

		editor.setText("unsaved");
		main.onTranscriptFileChoose(null);
		chooseItem("New");
		// New with unsaved text warns first; confirming resets the editor to the placeholder.
		assertEquals(main.getString(R.string.file_not_saved_warning2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.type_here), editor.getText().toString());

		main.onTranscriptFileChoose(null);
		chooseItem("Send");
		clickButton(AlertDialog.BUTTON_POSITIVE);
		chooseItem("interview.txt");
		// Send is expected to wrap an ACTION_SEND in a chooser, with the file shared as a content
		// URI of the app's provider.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.dortatec.FTWT4A.provider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("Transcripts/interview.txt"));
	}
}
