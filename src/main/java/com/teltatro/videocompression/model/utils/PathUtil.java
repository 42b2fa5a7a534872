package com.teltatro.videocompression.model.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked video's Uri into a file path.
 */
public class PathUtil {

	/**
	 * A file Uri gives its path, a content Uri the data column of its row; anything else gives null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA },
					null, null, null);
			if (cursor != null) {
				int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				if (column >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column);
				}
				cursor.close();
			}
		}
		return path;
	}
}
