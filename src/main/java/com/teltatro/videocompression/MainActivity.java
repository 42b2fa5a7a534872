/*
 * Home screen. On creation it makes sure a VideoCompression folder exists under external storage
 * and saves that folder's path in shared preferences under "outputpath". It then sets up two
 * buttons: one opens the compress screen and the other opens the list of compressed videos. The
 * static reader only forwards to SelectVideo's, so every screen reads the same preference store.
 */
package com.teltatro.videocompression;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltatro.videocompression.presentation.activities.Compressed_VideoList;
import com.teltatro.videocompression.presentation.activities.SelectVideo;

import java.io.File;

/**
 * Home: creates the output folder, stores its path and opens the compress and list screens.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This runs on every creation; when the folder already exists, mkdirs leaves it as it is
		// and the same path is stored again.
		File outputfolder = new File(Environment.getExternalStorageDirectory(), "VideoCompression");
		outputfolder.mkdirs();
		// SelectVideo joins the input name directly to this path, so it ends with a separator.
		SelectVideo.saveStringToSharedPreferences(getApplicationContext(), "outputpath",
				outputfolder.getPath() + File.separator);

		// Both buttons use the same slide-in and fade-back animation pair. The pair is applied
		// right after startActivity so that it governs this transition.
		findViewById(R.id.selectvideo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SelectVideo.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
			}
		});
		findViewById(R.id.compressedvideos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), Compressed_VideoList.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
			}
		});
	}

	/**
	 * The list screen and the tests read preferences through the home class with this method.
	 */
	public static String readStringFromSharedPreferences(Context mContext, String key) {
		return SelectVideo.readStringFromSharedPreferences(mContext, key);
	}
}
