/*
 * Caches one JSON descriptor per application id, together with the descriptor version, in the
 * appcache table. open() must be called before any other method, because every query goes through
 * the database field that it sets. updateApplication ties the pieces together: it reads the cached
 * version and replaces the row only when the incoming version is newer.
 */
package hu.bridatia.M2MApp.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.bridatia.M2MApp.database.APWSQLiteHelper;

public class APWApplicationCacheDao {

	private static final String LOG_TAG = APWApplicationCacheDao.class.getSimpleName();
	
	/**
	 * Returned by getCachedAppVersion when no row exists, so any non-negative version compares as
	 * newer in updateApplication.
	 */
	public static final long APP_DOES_NOT_CACHED = -1;

	private SQLiteDatabase database;
	private APWSQLiteHelper dbHelper;
	private String[] allColumns = { APWSQLiteHelper.COLUMN_ID,
			APWSQLiteHelper.COLUMN_APP_ID,
			APWSQLiteHelper.COLUMN_APP_DESCRIPTOR_VERSION,
			APWSQLiteHelper.COLUMN_APP_DESCRIPTOR_JSON };

	public APWApplicationCacheDao(Context context) {
		dbHelper = new APWSQLiteHelper(context);
	}

	public void open() throws SQLException {
		// Stores the connection used by every later method; calling them before open() leaves
		// database null.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public long addApplication(long appId, long appVersionId, String application) {
		ContentValues values = new ContentValues();
		values.put(APWSQLiteHelper.COLUMN_APP_ID, appId);
		values.put(APWSQLiteHelper.COLUMN_APP_DESCRIPTOR_VERSION, appVersionId);
		values.put(APWSQLiteHelper.COLUMN_APP_DESCRIPTOR_JSON, application);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long insertId = database.insert(APWSQLiteHelper.TABLE_APP_CACHE, null,
				values);
		return insertId;
	}

	public String getCachedApp(long appId) {
		// The numeric appId is concatenated into the WHERE clause; when several rows match, only
		// the first row's descriptor is read.
		Cursor cursor = database.query(APWSQLiteHelper.TABLE_APP_CACHE,
				allColumns, APWSQLiteHelper.COLUMN_APP_ID + " = " + appId,
				null, null, null, null);
		String descriptor=null;
		if(cursor!=null && cursor.moveToFirst())
			descriptor = cursor.getString(cursor.getColumnIndex(APWSQLiteHelper.COLUMN_APP_DESCRIPTOR_JSON));
		cursor.close();
		return descriptor;
	}

	public void deleteApplication(long appId) {
		Log.d(LOG_TAG, "App deleted from appcache with id: " + appId);
		database.delete(APWSQLiteHelper.TABLE_APP_CACHE,
				APWSQLiteHelper.COLUMN_APP_ID + " = " + appId, null);
	}

	public long getCachedAppVersion(long appId) {
		long versionId = APP_DOES_NOT_CACHED;
		// The same lookup as getCachedApp, but it reads the version column and falls back to the
		// -1 sentinel.
		Cursor cursor = database.query(APWSQLiteHelper.TABLE_APP_CACHE,
				allColumns, APWSQLiteHelper.COLUMN_APP_ID + " = " + appId,
				null, null, null, null);
		
		if(cursor!=null && cursor.moveToFirst())
			versionId = cursor.getLong(cursor.getColumnIndex(APWSQLiteHelper.COLUMN_APP_DESCRIPTOR_VERSION));
		cursor.close();
		return versionId;
	
		
	}
	
	/**
	 * Try to update application descriptor in the cache database
	 * @return true if update was success.
	 */
	public boolean updateApplication(long appId, long appVersionId, String application){
		// For example, with version 3 cached, version 4 deletes the old row, inserts the new one
		// and returns true, while version 3 or lower changes nothing and returns false.
		boolean result = false;
		long cachedApp = getCachedAppVersion(appId);
		if(appVersionId > cachedApp){
			deleteApplication(appId);
			addApplication(appId, appVersionId, application);
			result = true;
		}	
		return result;
	}
	
	public void clearApplicationCache(){
		database.delete(APWSQLiteHelper.TABLE_APP_CACHE, null, null);
	}
}
