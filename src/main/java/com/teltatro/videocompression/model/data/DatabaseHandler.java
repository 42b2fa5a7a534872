/*
 * SQLite store for compression results. The helper creates a single table at version 1,
 * addpercentage inserts one row built from a DatabaseAttributes, and getAllCompressedVideos reads
 * every row back ordered by id. Each method opens the database itself and closes it before
 * returning, so no connection is held between calls.
 */
package com.teltatro.videocompression.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltatro.videocompression.model.objects.DatabaseAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one row per compression result.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	static final String TABLE = "compressedvideos";

	public DatabaseHandler(Context context) {
		super(context, "videocompression.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because id is an INTEGER PRIMARY KEY, SQLite assigns it on insert. Every other column is
		// TEXT, so percentage can hold a message such as "Already Compressed Video" instead of a
		// number.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id INTEGER PRIMARY KEY, name TEXT, videoquality TEXT, percentage TEXT)");
	}

	/**
	 * The schema has one version, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addpercentage(DatabaseAttributes attributes) {
		ContentValues values = new ContentValues();
		values.put("name", attributes.getName());
		values.put("videoquality", attributes.getVideoquality());
		values.put("percentage", attributes.getPercentage());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	public List<DatabaseAttributes> getAllCompressedVideos() {
		List<DatabaseAttributes> videos = new ArrayList<DatabaseAttributes>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "id", "name", "videoquality", "percentage" }, null, null,
				null, null, "id");
		while (cursor.moveToNext()) {
			videos.add(new DatabaseAttributes(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3)));
		}
		cursor.close();
		db.close();
		return videos;
	}
}
