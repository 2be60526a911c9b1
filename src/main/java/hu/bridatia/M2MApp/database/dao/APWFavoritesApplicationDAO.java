/*
 * Stores the user's favourite applications in the favorites table and maps its rows to
 * APWApplication objects. open() sets the shared connection that every query uses, and
 * cursorToApplication is the single row-to-object mapping used for both the insert result and the
 * full list. Rows are removed by app id, not by row id.
 */
package hu.bridatia.M2MApp.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import hu.bridatia.M2MApp.database.APWSQLiteHelper;
import hu.bridatia.M2MApp.entity.APWApplication;

import java.util.ArrayList;
import java.util.List;

public class APWFavoritesApplicationDAO {

	private SQLiteDatabase database;
	private APWSQLiteHelper dbHelper;
	private String[] allColumns = { APWSQLiteHelper.COLUMN_ID,
			APWSQLiteHelper.COLUMN_APP_ID, APWSQLiteHelper.COLUMN_APP_NAME,
			APWSQLiteHelper.COLUMN_APP_MAIN_PAGE_ID };

	public APWFavoritesApplicationDAO(Context context) {
		dbHelper = new APWSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public APWApplication createApplication(long appId, String appName,
			long appMainPageId) {
		ContentValues values = new ContentValues();
		values.put(APWSQLiteHelper.COLUMN_APP_ID, appId);
		values.put(APWSQLiteHelper.COLUMN_APP_NAME, appName);
		values.put(APWSQLiteHelper.COLUMN_APP_MAIN_PAGE_ID, appMainPageId);
		long insertId = database.insert(APWSQLiteHelper.TABLE_FAV, null,
				values);
		Cursor cursor = database.query(APWSQLiteHelper.TABLE_FAV, allColumns,
				APWSQLiteHelper.COLUMN_ID + " = " + insertId, null, null, null,
				null);
		cursor.moveToFirst();
		APWApplication newApplication = cursorToApplication(cursor);
		cursor.close();
		return newApplication;
	}

	public void deleteApplication(APWApplication application) {
		// Deletion matches app_id, so it removes every favourite row for that application at once.
		long id = application.appId;
		System.out.println("Comment deleted with id: " + id);
		database.delete(APWSQLiteHelper.TABLE_FAV,
				APWSQLiteHelper.COLUMN_APP_ID + " = " + id, null);
	}

	public List<APWApplication> getAllFavorites() {
		List<APWApplication> applicationList = new ArrayList<APWApplication>();

		Cursor cursor = database.query(APWSQLiteHelper.TABLE_FAV, allColumns,
				null, null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			APWApplication application = cursorToApplication(cursor);
			applicationList.add(application);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return applicationList;
	}

	public void clearApplicationList() {
		database.delete(APWSQLiteHelper.TABLE_FAV, null, null);
	}

	private APWApplication cursorToApplication(Cursor cursor) {
		// Copies only app_id, name and main page id; the table's own _id is not carried over.
		APWApplication favorite = new APWApplication();
		favorite.appId = cursor.getLong(cursor
				.getColumnIndex(APWSQLiteHelper.COLUMN_APP_ID));
		favorite.name = cursor.getString(cursor
				.getColumnIndex(APWSQLiteHelper.COLUMN_APP_NAME));
		favorite.mainPageId = cursor.getLong(cursor
				.getColumnIndex(APWSQLiteHelper.COLUMN_APP_MAIN_PAGE_ID));
		return favorite;
	}

}
