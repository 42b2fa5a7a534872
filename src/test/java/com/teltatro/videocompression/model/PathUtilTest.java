/*
 * Checks PathUtil.getPath on each scheme it handles. A file Uri returns its path unchanged, spaces
 * included. A MediaStore insert returns a data path under its relative folder. A content Uri with
 * no matching row and an http Uri both return null.
 */
package com.teltatro.videocompression.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltatro.videocompression.model.utils.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {

	@Test
	public void fileAndMediaStoreUrisGiveAPathOthersNull() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("/sdcard/Movies/a b.mp4", PathUtil.getPath(context, Uri.fromFile(new File("/sdcard/Movies/a b.mp4"))));

		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
		values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
		Uri video = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		assertTrue(PathUtil.getPath(context, video).contains("/Movies/clip"));

		// No row with this id exists in the fresh store, so moveToFirst fails and the path stays
		// null.
		assertNull(PathUtil.getPath(context, Uri.parse("content://media/external/video/media/999")));
		assertNull(PathUtil.getPath(context, Uri.parse("http://example.com/clip.mp4")));
	}
}
