/*
 * End-to-end check of the list screen. A three-second 426x240 video is moved into the output
 * folder, registered with Phone and stored as one database row. The list must then show its name,
 * duration and thumbnail, and tap, long press, share and back must each produce the expected
 * intent or toast.
 */
package com.teltatro.videocompression.presentation.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.teltatro.videocompression.MainActivity;
import com.teltatro.videocompression.R;
import com.teltatro.videocompression.model.data.DatabaseHandler;
import com.teltatro.videocompression.model.objects.DatabaseAttributes;
import com.teltatro.videocompression.presentation.ViewHolders.CompressedVideo_holder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Compressed_VideoListTest {

	@Test
	public void aStoredVideoShowsItsCardThatPlaysTellsItsSavingAndShares() throws Exception {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		File output = new File(MainActivity.readStringFromSharedPreferences(home, "outputpath"), "clip.mp4");
		// renameTo moves the file from the cache directory into the folder that videoFile reads,
		// so the stored name resolves to it.
		SelectVideoTest.video("clip.mp4", "426x240", 3).renameTo(output);
		// This call has to follow the move, because the media facts are keyed by the file's final
		// path.
		Phone.know(output);
		new DatabaseHandler(home).addpercentage(new DatabaseAttributes("clip.mp4", "426x240", "75"));
		home.findViewById(R.id.compressedvideos).performClick();
		// The screen is built from the intent that the home button started.
		Compressed_VideoList list = Robolectric
				.buildActivity(Compressed_VideoList.class, shadowOf(home).getNextStartedActivity()).setup().get();

		RecyclerView recyclerView = list.findViewById(R.id.recyclerview);
		CompressedVideo_holder row = (CompressedVideo_holder) recyclerView.findViewHolderForAdapterPosition(0);
		assertEquals("clip.mp4", row.title.getText().toString());
		assertEquals("00:03", row.videoduration.getText().toString());
		// A width of 426 shows that the frame Phone registered reached the row's thumbnail.
		assertEquals(426, ((BitmapDrawable) row.imageView.getDrawable()).getBitmap().getWidth());

		row.cardView.performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(output), play.getData());
		assertEquals("video/*", play.getType());

		row.cardView.performLongClick();
		assertEquals("Resolution : 426x240\nSaving : 75", ShadowToast.getTextOfLatestToast());

		row.share_image.performClick();
		// The started activity is the chooser, which carries the send intent as EXTRA_INTENT.
		Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(output), share.getParcelableExtra(Intent.EXTRA_STREAM));

		list.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
