/*
 * Checks one round trip through OyasaiDataSQLiteHelper on the Robolectric application's database:
 * a real reading is inserted, checked by id, updated and read back; then a processed row is
 * inserted, read back by the id its insert returned, and deleted.
 */
package hu.bridatia.M2MApp.widget.sensor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import hu.bridatia.M2MApp.widget.sensor.model.ProcessedData;
import hu.bridatia.M2MApp.widget.sensor.model.RealData;

@RunWith(RobolectricTestRunner.class)
public class OyasaiDataSQLiteHelperTest {

	@Test
	public void storesUpdatesAndReadsBackBothKindsOfData() {
		OyasaiDataSQLiteHelper db = new OyasaiDataSQLiteHelper(RuntimeEnvironment.getApplication());
		Date date = new Date(1394532000000L);
		RealData real = new RealData();
		real.setId(7);
		real.setDate(date);
		real.setNodeName("Node");
		real.setTName("Temperature");
		real.setUnit(1);
		real.setValue(21.5);
		// The existence check takes the id as text, while the update takes it as a number.
		assertFalse(db.existsRealData("7"));
		db.insertOyasaiRealData(real);
		assertTrue(db.existsRealData("7"));
		real.setValue(23.5);
		// The update returns the count of rows changed: 1 for id 7, and 0 for id 8, which has no
		// row.
		assertEquals(1, db.updateOyasaiRealData(real, 7));
		assertEquals(0, db.updateOyasaiRealData(real, 8));

		List<RealData> reals = db.getAllRealData();
		assertEquals(1, reals.size());
		assertEquals(23.5, reals.get(0).getValue(), 0.001);
		assertEquals(date, reals.get(0).getDate());
		assertEquals("Temperature", reals.get(0).getTName());

		ProcessedData processed = new ProcessedData();
		processed.setTerminalId(7);
		processed.setDate(date);
		processed.setUnit(1);
		processed.setMin(20);
		processed.setAve(21.25);
		processed.setMax(22.5);
		processed.setRaw(22);
		// The returned row id is what getId gives back and what the delete takes, cast to int.
		long id = db.insertOyasaiProcessedData(processed);
		List<ProcessedData> processedRows = db.getAllProcessedData();
		assertEquals(1, processedRows.size());
		assertEquals(id, processedRows.get(0).getId());
		assertEquals(7, processedRows.get(0).getTerminalId());
		assertEquals(21.25, processedRows.get(0).getAve(), 0.001);
		assertEquals(22.5, processedRows.get(0).getMax(), 0.001);
		db.deleteOyasaiProcessedData((int) id);
		assertEquals(0, db.getAllProcessedData().size());
	}
}
