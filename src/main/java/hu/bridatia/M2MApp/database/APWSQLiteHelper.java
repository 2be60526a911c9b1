/*
 * Defines the SQLite schema for a local database file holding favourite applications, cached
 * application descriptors and cached content, and hands out connections to it through
 * SQLiteOpenHelper. The DAO classes build their queries from the public table and column name
 * constants here. The tables are created on first open, and a version change drops and recreates
 * all three, so every cached and favourite row is lost.
 */
package hu.bridatia.M2MApp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class APWSQLiteHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_FAV = "favorites";
	public static final String TABLE_APP_CACHE = "appcache";
	public static final String TABLE_CONTENT_CACHE = "contentcache";
	
	/**
	 * Every table created here uses "_id" as its autoincrement primary key.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_APP_ID = "app_id";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_APP_MAIN_PAGE_ID = "app_main_page_id";
	public static final String COLUMN_APP_DESCRIPTOR_VERSION = "app_version";
	public static final String COLUMN_APP_DESCRIPTOR_JSON = "app_json";
	public static final String COLUMN_CONTENT_URL = "content_url";
	public static final String COLUMN_CONTENT_JSON = "content_json";
	
	
	public static final String COLUMN_APP_TITLE = "app_title";
	public static final String COLUMN_APP_DESCRIPTION = "app_description";
	public static final String COLUMN_APP_KEYWORDS = "app_keywords";
	public static final String COLUMN_APP_CREATE_DATE = "app_create_date";
	public static final String COLUMN_APP_MODIFY_DATE = "app_modify_date";
	public static final String COLUMN_APP_CREATOR = "app_creator";
	public static final String COLUMN_APP_MODIFIER = "app_modifier";
	public static final String COLUMN_APP_STATE = "app_state";
	public static final String COLUMN_APP_ALTTEXT = "app_alttext";
	public static final String COLUMN_APP_IS_TEMPLATE = "app_is_template";
	public static final String COLUMN_APP_AUTHOR = "app_author";

	private static final String DATABASE_NAME = "appaware.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops all tables.
	 */
	private static final int DATABASE_VERSION = 5;

	// Database creation sql statement
	private static final String DATABASE_CREATE_FAV_TABLE = "create table "
			+ TABLE_FAV + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_APP_ID + " integer, " 
			+ COLUMN_APP_NAME + " text, " 
			+ COLUMN_APP_MAIN_PAGE_ID + " integer " 
			+ ");";
	
	/**
	 * Nothing here makes app_id unique, so keeping one row per application is left to the DAO,
	 * which deletes before it inserts.
	 */
	private static final String DATABASE_CREATE_APPCACHE_TABLE = "create table "
			+ TABLE_APP_CACHE + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_APP_ID + " integer, "
			+ COLUMN_APP_DESCRIPTOR_VERSION + " INTEGER, " 
			+ COLUMN_APP_DESCRIPTOR_JSON + " TEXT " 
			+ ");";


	/**
	 * The content is keyed by its URL text with no unique constraint, so the same URL can end up
	 * with several rows.
	 */
	private static final String DATABASE_CREATE_CONTENTCACHE_TABLE = "create table "
			+ TABLE_CONTENT_CACHE + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_CONTENT_URL + " TEXT, " 
			+ COLUMN_CONTENT_JSON + " TEXT " 
			+ ");";

	
	public APWSQLiteHelper(Context context) {
		// Passing a null cursor factory selects the default cursors; the file itself is only
		// opened or created on the first getWritableDatabase or getReadableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not yet exist, and creates all three tables in one
		// pass.
		database.execSQL(DATABASE_CREATE_FAV_TABLE);
		database.execSQL(DATABASE_CREATE_APPCACHE_TABLE);
		database.execSQL(DATABASE_CREATE_CONTENTCACHE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade does not migrate data: it drops all three tables, favourites included, and
		// rebuilds them through onCreate.
		Log.w(APWSQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_CACHE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_CACHE);
				onCreate(db);		
	}

}
