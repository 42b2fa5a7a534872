/*
 * Inserts two rows into a fresh database and checks that they come back in insert order with every
 * field intact, including a non-numeric percentage text.
 */
package com.teltatro.videocompression.model;

import com.teltatro.videocompression.model.data.DatabaseHandler;
import com.teltatro.videocompression.model.objects.DatabaseAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	@Test
	public void storedRowsComeBackWithTheirValuesInOrder() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addpercentage(new DatabaseAttributes("a.mp4", "426x240", "75"));
		db.addpercentage(new DatabaseAttributes("b.mp4", "854x480", "Already Compressed Video"));

		List<DatabaseAttributes> rows = db.getAllCompressedVideos();
		assertEquals(2, rows.size());
		assertEquals("a.mp4", rows.get(0).getName());
		assertEquals("426x240", rows.get(0).getVideoquality());
		assertEquals("75", rows.get(0).getPercentage());
		assertEquals("Already Compressed Video", rows.get(1).getPercentage());
		// SQLite assigns ids on insert. Starting from an empty table, the second row gets the
		// first row's id plus one.
		assertEquals(rows.get(0).getId() + 1, rows.get(1).getId());
	}
}
