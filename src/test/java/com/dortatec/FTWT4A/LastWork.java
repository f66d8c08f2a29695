package com.dortatec.FTWT4A;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Starts MainActivity on a last work saved as the app saves it: a ten-minute audio file at a position. */
class LastWork {

	static ActivityController<MainActivity> start(int pos, boolean playing) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An empty file is enough. The ten-minute length comes from M_POS_TOTAL, 600000 ms.
		File audio = new File(app.getFilesDir(), "talk.mp3");
		audio.createNewFile();
		// commit writes now, so onCreate reads these values.
		app.getSharedPreferences(MainActivity.LAST_WORK, Context.MODE_PRIVATE).edit()
				.putString(MainActivity.M_CURRENT_AUDIO_PATH, audio.getPath())
				.putInt(MainActivity.M_POS, pos)
				.putInt(MainActivity.M_POS_TOTAL, 10 * 60 * 1000)
				.putBoolean(MainActivity.M_IS_PLAYING, playing).commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
}
