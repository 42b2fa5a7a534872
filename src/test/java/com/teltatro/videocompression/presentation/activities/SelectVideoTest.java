/*
 * Drives the compress screen end to end under Robolectric, with real ffmpeg runs. Helpers generate
 * a test video, open the screen from home, pick the video through Phone, choose the first
 * resolution and pump the main looper until the button shows the success or failure text. The
 * tests cover the offered resolutions, cancel and unreadable input, a full compression with its
 * stored saving, a failed later run, and the back and Up confirmation that stops a run and deletes
 * its output.
 */
package com.teltatro.videocompression.presentation.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.teltatro.videocompression.MainActivity;
import com.teltatro.videocompression.R;
import com.teltatro.videocompression.model.data.DatabaseHandler;
import com.teltatro.videocompression.model.objects.DatabaseAttributes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest {
	/**
	 * These are the button texts that end a run; runToEnd stops on either one.
	 */
	static final String SUCCESS = "Compressed Successfully See Compressed Video";
	static final String FAILURE = "Video Compression Fail Select Another Video";

	@Before
	public void setUp() {
		// Resets the CPU ABI, the FFmpeg singleton and the application info before each test, so
		// no FFmpeg instance carries over between tests.
		Phone.setUp();
	}

	/** A video made by ffmpeg at a quality that leaves room for a saving. */
	static File video(String name, String size, int seconds) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// The -y flag overwrites an earlier file of the same name, so tests can reuse names such
		// as big.mp4.
		Phone.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size, "-t", "" + seconds,
				"-c:v", "mpeg4", "-q:v", "2", file.getPath());
		return file;
	}

	/** Opens the compress screen from home and picks the video unless it is null. */
	static SelectVideo open(File video) throws Exception {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.selectvideo).performClick();
		// The screen is built from the intent that the home click started.
		SelectVideo screen = Robolectric.buildActivity(SelectVideo.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		if (video != null) {
			// With null, the gallery request stays pending so that the test can answer it itself,
			// as the cancel test does.
			Phone.pick(screen, video);
		}
		return screen;
	}

	static String lastStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Picks 240p, the first entry the open spinner lists, and presses compress. */
	static void compress(SelectVideo screen) {
		screen.qualityspinner.getListView().performItemClick(null, 0, 0);
		screen.compressVideoButton.performClick();
	}

	/** Runs the main looper's tasks one by one until done; gives the highest percent the circle got. */
	static int runUntil(SelectVideo screen, Callable<Boolean> done) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int percent = 0;
		// The wait is capped at 60 seconds of wall time; the assertion fails the test once that
		// passes.
		for (long end = System.currentTimeMillis() + 60000; !done.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Work from the run arrives as posted tasks. While none is queued, the loop sleeps for
			// 10 ms and checks again.
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
				// The percent is sampled after every task, so the maximum still records progress
				// if the circle is later reset.
				percent = Math.max(percent, screen.progresscircle.percent);
			}
		}
		return percent;
	}

	static int runToEnd(final SelectVideo screen) throws Exception {
		return runUntil(screen, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String text = screen.compressVideoButton.getText().toString();
				return text.equals(SUCCESS) || text.equals(FAILURE);
			}
		});
	}

	@Test
	public void pickOffersTheResolutionsBelowTheSourceHeight() throws Exception {
		SelectVideo screen = open(video("hd.mp4", "1280x720", 1));
		// A 720-high source gets the prompt plus 240p, 360p and 480p. A 240-high source gets only
		// the already-compressed message. A 1200-high but 320-wide source still gets four entries
		// after the prompt, so the list follows height.
		assertEquals(Arrays.asList("Select Video Resolution", "240p", "360p", "480p"), screen.qualityspinner.getItems());
		screen = open(video("small.mp4", "320x240", 1));
		assertEquals(Arrays.asList("Video is Already Compressed"), screen.qualityspinner.getItems());
		screen = open(video("tall.mp4", "320x1200", 1));
		assertEquals(5, screen.qualityspinner.getItems().size());
	}

	@Test
	public void cancelOrAnUnreadableVideoGoesHome() throws Exception {
		SelectVideo screen = open(null);
		ShadowActivity shadow = shadowOf(screen);
		// Answering the pending gallery request with RESULT_CANCELED sends the screen home.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.class.getName(), lastStarted(screen));

		File broken = video("broken.mp4", "320x240", 1);
		// The file keeps its .mp4 name, but ffprobe finds nothing to read in it. Phone.know
		// therefore registers no facts, and the screen reports an unsupported format.
		Files.write(broken.toPath(), "not a video".getBytes());
		screen = open(broken);
		assertEquals("Sorry Unsupported Format", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), lastStarted(screen));
	}

	@Test
	public void compressingAtTheChosenResolutionStoresTheSavingAndOpensTheList() throws Exception {
		File source = video("big.mp4", "1280x720", 3);
		SelectVideo screen = open(source);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.adslayout).getVisibility());
		// With no resolution chosen, pressing compress only shows a prompt toast.
		screen.compressVideoButton.performClick();
		assertEquals("Please Select Video Resolution", ShadowToast.getTextOfLatestToast());

		compress(screen);
		assertEquals("426x240", screen.outputresolution);
		assertEquals("260k", screen.outputVideoBitrate);
		assertTrue(runToEnd(screen) > 0);
		// Runs whatever is still queued after the final text appears, before the assertions read
		// the results.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SUCCESS, screen.compressVideoButton.getText().toString());
		File output = new File(MainActivity.readStringFromSharedPreferences(screen, "outputpath") + "big.mp4");
		assertEquals("h264,426,240", Phone.run("ffprobe", "-v", "error", "-show_entries",
				"stream=codec_name,width,height", "-of", "csv=p=0", output.getPath()).trim());
		// The saving is computed the same way as the stored percentage. The output KiB are divided
		// by the source KiB, which are truncated to a whole number, multiplied by 100, subtracted
		// from 100 and truncated. For example, a 1000 KiB source and a 250 KiB output give 75.
		long saving = (long) (100.0 - output.length() / 1024.0 / (source.length() / 1024) * 100.0);
		assertTrue(saving > 0);
		List<DatabaseAttributes> rows = new DatabaseHandler(screen).getAllCompressedVideos();
		assertEquals(1, rows.size());
		assertEquals("big.mp4", rows.get(0).getName());
		assertEquals("426x240", rows.get(0).getVideoquality());
		assertEquals("" + saving, rows.get(0).getPercentage());
		assertTrue(screen.mInterstitialAd.isLoaded());

		// After a success, the same button opens the list.
		screen.compressVideoButton.performClick();
		assertEquals(Compressed_VideoList.class.getName(), lastStarted(screen));
	}

	@Test
	public void aLaterRunGoesStraightToFFmpegAndAFailedRunLeadsHome() throws Exception {
		File source = video("big.mp4", "1280x720", 1);
		SelectVideo screen = open(source);
		compress(screen);
		runToEnd(screen);

		screen = open(source);
		// The pick succeeds on the valid file; spoiling it afterwards makes the ffmpeg run fail.
		Files.write(source.toPath(), "not a video".getBytes());
		compress(screen);
		// This is checked right after compress, before any looper task runs.
		assertEquals("Video is Compressing ... ", screen.compressVideoButton.getText().toString());
		runToEnd(screen);
		assertEquals(FAILURE, screen.compressVideoButton.getText().toString());
		// The count is still one, so the failed run stored nothing.
		assertEquals(1, new DatabaseHandler(screen).getAllCompressedVideos().size());
		screen.compressVideoButton.performClick();
		assertEquals(MainActivity.class.getName(), lastStarted(screen));
	}

	@Test
	public void backAndUpAskDuringARunAndYesStopsItAndDeletesTheOutput() throws Exception {
		File source = video("feed.mp4", "640x480", 1);
		final SelectVideo screen = open(source);
		screen.onBackPressed();
		assertEquals(MainActivity.class.getName(), lastStarted(screen));

		// FFmpeg waits on a pipe with no writer yet, so the run lasts.
		source.delete();
		Phone.run("mkfifo", source.getPath());
		compress(screen);
		runUntil(screen, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check comes first because the ffmpeg field can still be null early in
				// the run.
				return screen.ffmpeg != null && screen.ffmpeg.isFFmpegCommandRunning();
			}
		});
		screen.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		File output = new File(MainActivity.readStringFromSharedPreferences(screen, "outputpath") + "feed.mp4");
		// Writes a partial output by hand so that the positive answer has a file to delete.
		Files.write(output.toPath(), "partial".getBytes());
		screen.onSupportNavigateUp();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), lastStarted(screen));
		assertFalse(output.exists());

		// Stopped, the run reports no failure when its input ends, and stores nothing.
		new FileOutputStream(source).close();
		runUntil(screen, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !screen.ffmpeg.isFFmpegCommandRunning();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The button keeps the running text because a stopped run shows neither result.
		assertEquals("Video is Compressing ... ", screen.compressVideoButton.getText().toString());
		assertTrue(new DatabaseHandler(screen).getAllCompressedVideos().isEmpty());
	}
}
