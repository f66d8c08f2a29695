/*
 * Robolectric tests of the playback buttons on a main screen started by LastWork, paused at a
 * given position, with a 2-second jump back. Buttons are driven with raw touch events, and the
 * looper clock is advanced so that held buttons and timed pauses run.
 */
package com.dortatec.FTWT4A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private MainActivity main;
	private VideoView video;

	private void start(int pos) throws Exception {
		((AppSharedState) RuntimeEnvironment.getApplication()).getSettings().edit()
				.putString(SettingsActivity.JUMP_BACK_X_SEC, "2").commit();
		main = LastWork.start(pos, false).get();
		video = main.findViewById(R.id.videoView);
		// The shadow VideoView has no media, so its duration is set here.
		shadowOf(video).setDuration(60000);
	}

	private void touch(int id, int action) {
		// Only the action matters; time and coordinates are 0.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playPauseStopJumpsBackAndHeldButtonsStepThreeSeconds() throws Exception {
		start(10000);
		touch(R.id.buttonPlay, MotionEvent.ACTION_DOWN);
		assertTrue(video.isPlaying());
		assertEquals(10000, video.getCurrentPosition());
		// A second press pauses and jumps back 2 seconds: 10000 becomes 8000.
		touch(R.id.buttonPlay, MotionEvent.ACTION_DOWN);
		assertFalse(video.isPlaying());
		assertEquals(8000, video.getCurrentPosition());

		touch(R.id.buttonFF, MotionEvent.ACTION_DOWN);
		idleFor(1000);
		touch(R.id.buttonFF, MotionEvent.ACTION_UP);
		// Holding forward for one second takes 8000 to 14000, two 3-second steps; holding reverse
		// half a second takes one step back to 11000.
		assertEquals(14000, video.getCurrentPosition());
		touch(R.id.buttonRev, MotionEvent.ACTION_DOWN);
		idleFor(500);
		touch(R.id.buttonRev, MotionEvent.ACTION_UP);
		assertEquals(11000, video.getCurrentPosition());
		assertFalse(video.isPlaying());

		main.onRX(null);
		// RX jumps back by its default of 3 seconds: 11000 becomes 8000.
		assertEquals(8000, video.getCurrentPosition());
	}

	@Test
	public void pxPlaysThenPausesAndJumpsBack() throws Exception {
		start(10000);
		main.onPX(null);
		assertTrue(video.isPlaying());
		idleFor(3000);
		assertFalse(video.isPlaying());
		// PX plays 3 seconds, then pauses, and the jump back gives 10000 less 2000; the shadow's
		// position does not advance while playing.
		assertEquals(8000, video.getCurrentPosition());
	}

	@Test
	public void holdToPlayModePlaysOnlyWhileHeld() throws Exception {
		((AppSharedState) RuntimeEnvironment.getApplication()).getSettings().edit()
				.putBoolean(SettingsActivity.LONGPLAY, true).commit();
		start(10000);
		assertEquals(View.GONE, main.findViewById(R.id.buttonPlay).getVisibility());
		touch(R.id.buttonStop, MotionEvent.ACTION_DOWN);
		assertTrue(video.isPlaying());
		touch(R.id.buttonStop, MotionEvent.ACTION_UP);
		assertFalse(video.isPlaying());
		assertEquals(8000, video.getCurrentPosition());
	}

	@Test
	public void seekBarMovesPositionAndLabels() throws Exception {
		start(0);
		SeekBar seekBar = main.findViewById(R.id.seekBar);
		main.onStartTrackingTouch(seekBar);
		seekBar.setProgress(10);
		main.onStopTrackingTouch(seekBar);
		// Progress 10 is a percentage of the saved 600000 ms total, so 60000 ms, shown as "01:00".
		assertEquals("01:00", ((TextView) main.findViewById(R.id.textViewPosition)).getText().toString());
		assertEquals(60000, video.getCurrentPosition());
	}
}
