/*
 * Robolectric test of the home screen. After setup, the stored output path must end with a
 * separator and name an existing directory. Each button must start the expected activity, which is
 * checked through the shadow's queue of started intents.
 */
package com.teltatro.videocompression;

import android.content.Intent;

import com.teltatro.videocompression.presentation.activities.Compressed_VideoList;
import com.teltatro.videocompression.presentation.activities.SelectVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeStoresTheOutputFolderAndOpensBothScreens() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		String outputpath = MainActivity.readStringFromSharedPreferences(home, "outputpath");
		assertTrue(outputpath.endsWith(File.separator));
		assertTrue(new File(outputpath).isDirectory());

		home.findViewById(R.id.selectvideo).performClick();
		// getNextStartedActivity takes the intent off the queue, so the second read sees only the
		// intent from the second click.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectVideo.class.getName(), started.getComponent().getClassName());
		home.findViewById(R.id.compressedvideos).performClick();
		started = shadowOf(home).getNextStartedActivity();
		assertEquals(Compressed_VideoList.class.getName(), started.getComponent().getClassName());
	}
}
