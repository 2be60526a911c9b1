/*
 * Caches content JSON by URL in the contentcache table. The static methods each build their own
 * helper, open a writable connection, do one operation and close it, so they need no prior open()
 * call. The constructor is private, so only code in this class can create the instance that
 * open(), close() and clearContentCache() act on. updateCachedContent chains the static calls to
 * give a delete-then-insert replacement.
 */
package hu.bridatia.M2MApp.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.bridatia.M2MApp.database.APWSQLiteHelper;

public class APWContentCacheDao {

	private static final String LOG_TAG = APWContentCacheDao.class.getSimpleName();
	
	public static final long CONTENT_DOES_NOT_CACHED = -1;

	private SQLiteDatabase database;
	private APWSQLiteHelper dbHelper;
	/**
	 * Static so that the static query methods can use the same projection.
	 */
	private static String[] allColumns = { APWSQLiteHelper.COLUMN_ID,
			APWSQLiteHelper.COLUMN_CONTENT_URL,
			APWSQLiteHelper.COLUMN_CONTENT_JSON };

	private APWContentCacheDao(Context context) {
		dbHelper = new APWSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public static long addContent(Context ctx, String url, String content) {
		// Opens a fresh connection for this single insert and closes it afterwards; it returns the
		// new row id, or -1 if the insert fails.
		APWSQLiteHelper dbHelper = new APWSQLiteHelper(ctx);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(APWSQLiteHelper.COLUMN_CONTENT_URL, url);
		values.put(APWSQLiteHelper.COLUMN_CONTENT_JSON, content);
		long insertId = database.insert(APWSQLiteHelper.TABLE_CONTENT_CACHE,
				null, values);
		database.close();
		return insertId;
	}

	public static String getCachedContent(Context ctx, String url) {
		String ret = null;
		APWSQLiteHelper dbHelper = new APWSQLiteHelper(ctx);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// The URL is bound as a ? argument rather than concatenated, so quotes in it do not break
		// the query; only the first matching row is read.
		Cursor cursor = database.query(APWSQLiteHelper.TABLE_CONTENT_CACHE,
				allColumns, APWSQLiteHelper.COLUMN_CONTENT_URL + "=?",
				new String[] { url }, null, null, null);
		if (cursor != null && cursor.moveToFirst())
			ret = cursor.getString(cursor
					.getColumnIndex(APWSQLiteHelper.COLUMN_CONTENT_JSON));
		cursor.close();
		database.close();
		return ret;
	}

	/**
	 * Delete specified content from the database.
	 * 
	 * @param ctx			the application context
	 * @param url			the url of the content as String
	 */
	public static void deleteContent(Context ctx, String url) {
		// Removes every row whose URL matches, not just one.
		Log.d(LOG_TAG, "App deleted from appcache with id: " + url);
		APWSQLiteHelper dbHelper = new APWSQLiteHelper(ctx);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete(APWSQLiteHelper.TABLE_CONTENT_CACHE,
				APWSQLiteHelper.COLUMN_CONTENT_URL + " =?",
				new String[] { url });
		database.close();
	}

	public static void updateCachedContent(Context ctx, String url,
			String content) {
		APWSQLiteHelper dbHelper = new APWSQLiteHelper(ctx);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Only checks whether any row for the URL exists; the cursor is closed before the nested
		// calls open their own connections.
		Cursor cursor = database.query(APWSQLiteHelper.TABLE_CONTENT_CACHE,
				allColumns, APWSQLiteHelper.COLUMN_CONTENT_URL + " =?",
				new String[] { url }, null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		// Both branches end with a single new row for the URL: an existing URL first has all its
		// rows deleted, while a new URL is simply inserted.
		if(exists){
			deleteContent(ctx, url);
			addContent(ctx, url, content);
			database.close();
		} else {
			addContent(ctx, url, content);
			database.close();
		}

	}

	public void clearContentCache() {
		// Uses the instance connection, so open() has to run first on this instance.
		database.delete(APWSQLiteHelper.TABLE_CONTENT_CACHE, null, null);
		
	}
}
