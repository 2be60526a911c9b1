/*
 * Stores sensor readings in two SQLite tables: processed readings with avg/min/max/raw values and
 * auto-assigned ids, and real readings whose id is supplied by the caller. Dates are written as
 * "yyyy-MM-dd HH:mm:ss" text by getDateTime and parsed back with the same pattern on read. Each
 * write method opens the writable database, runs one statement and closes it. The read methods map
 * columns by position, so the column order in onCreate must match the cursor indices they use. Any
 * version change drops both tables and recreates them.
 */
package hu.bridatia.M2MApp.widget.sensor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.bridatia.M2MApp.widget.sensor.model.ProcessedData;
import hu.bridatia.M2MApp.widget.sensor.model.RealData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class implements a creator of a database. It can insert, update, delete processed and real data.
 *
 */
public class OyasaiDataSQLiteHelper extends SQLiteOpenHelper {

  /**
   * Raising this number triggers onUpgrade on existing installs, which discards all stored rows in
   * both tables.
   */
  private static final int DATABASE_VERSION = 12;
  private static final String DATABASE_NAME = "OyasaiDatatDb";

  private static final String TABLE_PROCESSED_DATA = "oyasai_data_processed";
  private static final String TABLE_REAL_DATA = "oyasai_data_real";

  /**
   * Both tables share this id column name, and every delete, update and exists query matches on
   * it.
   */
  private static final String KEY_ID = "_id";
  private static final String KEY_TERMINAL_ID = "terminal_id";
  private static final String KEY_DATE = "date";
  private static final String KEY_NODE_NAME = "node_name";
  private static final String KEY_TNAME = "terminal_name";
  private static final String KEY_UNIT = "unit";
  private static final String KEY_AVE = "ave";
  private static final String KEY_MIN = "min";
  private static final String KEY_MAX = "max";
  private static final String KEY_RAW = "raw";
  private static final String KEY_VALUE = "value";
  /**
   * Filled by SQLite's default and never written by the insert methods; the read methods stop
   * before this last column. CURRENT_TIMESTAMP is UTC, while the date column holds device-local
   * time from SimpleDateFormat.
   */
  private static final String KEY_CREATED_AT = "created_at";

  private static final String TAG = "OyasaiDataSQLiteHelper";

  public OyasaiDataSQLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Column order here fixes the cursor indices in getAllProcessedData: 0 _id, 1 terminal_id, 2
    // date, 3 node_name, 4 terminal_name, 5 unit, 6 ave, 7 min, 8 max, 9 raw.
    String CREATE_TABLE_PROCESSED_DATA =
            "CREATE TABLE " + TABLE_PROCESSED_DATA + "( "
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ KEY_TERMINAL_ID + " INTEGER, "
                    + KEY_DATE + " DATETIME, " + KEY_NODE_NAME + " TEXT , " + KEY_TNAME + " TEXT , "
                    + KEY_UNIT + " INTEGER, " + KEY_AVE + " REAL, "
                    + KEY_MIN + " REAL, " + KEY_MAX + " REAL, "
                    + KEY_RAW + " REAL, "
                    + KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + " )";
    db.execSQL(CREATE_TABLE_PROCESSED_DATA);

    // The primary key has no AUTOINCREMENT because insertOyasaiRealData supplies the id itself;
    // this table has no terminal_id, so its indices are one lower than the processed table from
    // date onward.
    String CREATE_TABLE_REAL_DATA =
            "CREATE TABLE " + TABLE_REAL_DATA + "( "
                    + KEY_ID + " INTEGER PRIMARY KEY, "
                    + KEY_DATE + " DATETIME, " + KEY_NODE_NAME + " TEXT , " + KEY_TNAME + " TEXT , "
                    + KEY_UNIT + " INTEGER, " + KEY_VALUE + " REAL, "
                    + KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + " )";
    db.execSQL(CREATE_TABLE_REAL_DATA);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Both tables are dropped whatever the old and new versions are, so no data is migrated.
    String DROP_TABLE_PROCESSED_DATA = "DROP TABLE IF EXISTS " + TABLE_PROCESSED_DATA;
    db.execSQL(DROP_TABLE_PROCESSED_DATA);
    String DROP_TABLE_REAL = "DROP TABLE IF EXISTS " + TABLE_REAL_DATA;
    db.execSQL(DROP_TABLE_REAL);
    onCreate(db);
  }



  /**
   * Insert an Oyasai Processed Data into database.
   * @param processedData Oyasai Processed Data
   * @return row id of the inserted data
   */
  public long insertOyasaiProcessedData(ProcessedData processedData) {
    // _id is not put, so SQLite assigns it; SQLiteDatabase.insert returns -1 instead of throwing
    // when the row cannot be inserted.
    SQLiteDatabase dB = this.getWritableDatabase();
    ContentValues values = new ContentValues();

    values.put(KEY_TERMINAL_ID, processedData.getTerminalId());
    values.put(KEY_DATE, getDateTime(processedData.getDate()));
    values.put(KEY_NODE_NAME, processedData.getNodeName());
    values.put(KEY_TNAME, processedData.getTName());
    values.put(KEY_UNIT, processedData.getUnit());
    values.put(KEY_AVE, processedData.getAve());
    values.put(KEY_MIN, processedData.getMin());
    values.put(KEY_MAX, processedData.getMax());
    values.put(KEY_RAW, processedData.getRaw());

    long dataId = dB.insert(TABLE_PROCESSED_DATA, null, values);
    dB.close();
    return dataId;
  }

  /**
   * Insert an Oyasai Real Data into database.
   * @param realData Oyasai Real Data
   */
  public void insertOyasaiRealData(RealData realData) {
    SQLiteDatabase dB = this.getWritableDatabase();
    ContentValues values = new ContentValues();

    // The caller's id becomes the primary key; inserting an id that already exists fails without
    // an exception, so existsRealData or updateOyasaiRealData is the way to handle repeats.
    values.put(KEY_ID, realData.getId());
    values.put(KEY_DATE, getDateTime(realData.getDate()));
    values.put(KEY_NODE_NAME, realData.getNodeName());
    values.put(KEY_TNAME, realData.getTName());
    values.put(KEY_UNIT, realData.getUnit());
    values.put(KEY_VALUE, realData.getValue());
    dB.insert(TABLE_REAL_DATA, null, values);
    dB.close();
  }

  /**
   * Formats a date as yyyy-MM-dd HH:mm:ss.
   */
  private String getDateTime(Date date) {
    // A new formatter is built per call, and the pattern must stay identical to the one used when
    // parsing in the read methods; it keeps 24-hour time to the second and drops milliseconds.
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    return dateFormat.format(date);
  }

  /**
   * Delete a single oyasai Processed Data
   * @param key Identifier of Oyasai Processed Data
   */
  public void deleteOyasaiProcessedData(int key) {
    SQLiteDatabase dB = this.getWritableDatabase();
    // The key is bound as a parameter, not concatenated into the SQL; deleting an id that does not
    // exist removes nothing.
    String where = KEY_ID + " = ?";
    String[] whereArgs = { String.valueOf(key) };
    dB.delete(TABLE_PROCESSED_DATA, where, whereArgs);
    dB.close();
  }

  /**
   * Delete a single oyasai Real Data
   * @param key Identifier of Oyasai Real Data
   */
  public void deleteOyasaiRealData(int key) {
    SQLiteDatabase dB = this.getWritableDatabase();
    String where = KEY_ID + " = ?";
    String[] whereArgs = { String.valueOf(key) };
    dB.delete(TABLE_REAL_DATA, where, whereArgs);
    dB.close();
  }

  /**
   * Update an Oyasai Real Data
   * @param realData Oyasai Real Data
   * @param id Identifier of the Oyasai Real Data to update
   * @return number of rows affected
   */
  public int updateOyasaiRealData(RealData realData, int id) {
    SQLiteDatabase dB = this.getWritableDatabase();
    ContentValues values = new ContentValues();

    // _id is rewritten from realData, so when realData.getId() differs from the id argument the
    // matched row gets a new key.
    values.put(KEY_ID, realData.getId());
    values.put(KEY_DATE, getDateTime(realData.getDate()));
    values.put(KEY_NODE_NAME, realData.getNodeName());
    values.put(KEY_TNAME, realData.getTName());
    values.put(KEY_UNIT, realData.getUnit());
    values.put(KEY_VALUE, realData.getValue());

    String where = KEY_ID + " = ?";
    String[] whereArgs = { String.valueOf(id) };

    // Returns the number of matched rows, which is 0 when no row has the given id.
    int i = dB.update(TABLE_REAL_DATA, values, where, whereArgs);
    dB.close();
    return i;
  }

  /**
   * Function to check does take place any real data with same id as this argument.
   * @param key Identifier of the real data
   * @return true if exist any real data else false
   */
  public boolean existsRealData(String key) {
    SQLiteDatabase dB = this.getReadableDatabase();
    // SELECT 1 only tests for presence; the string key is compared with the integer column, and
    // SQLite applies that column's numeric affinity to it.
    Cursor cursor = dB.rawQuery("SELECT 1 FROM "+TABLE_REAL_DATA+" where " +
            KEY_ID+" = ?", new String[] { String.valueOf(key) });
    boolean exists = (cursor.getCount() > 0);
    cursor.close();
    return exists;
  }

  public void cleanProcessedDataTable () {

  }

  /**
   * Get All Stored Processed Datas.
   * @return List of Processed Data
   */
  public List<ProcessedData> getAllProcessedData() {
    List<ProcessedData> processedDataList = new ArrayList<ProcessedData>();
    String QUERY = "SELECT * FROM " + TABLE_PROCESSED_DATA;

    SQLiteDatabase dB = this.getReadableDatabase();
    Cursor cursor = dB.rawQuery(QUERY, null);
    // moveToFirst returns false on an empty table, so an empty list is returned.
    if(cursor.moveToFirst()) {
      do {
        int id = cursor.getInt(0);
        int terminalId = cursor.getInt(1);
        // If parsing fails, the date stays null and the row is still added with a null date.
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
          date = simpleDateFormat.parse(cursor.getString(2));
        } catch (ParseException e) {
          Log.d(TAG, "Date type parse exception in DbHelper");
          e.printStackTrace();
        }
        String nodeName = cursor.getString(3);
        String tName = cursor.getString(4);
        int unit = cursor.getInt(5);
        // REAL columns are read back as float, so values lose precision compared with what SQLite
        // stores.
        float ave = cursor.getFloat(6);
        float min = cursor.getFloat(7);
        float max = cursor.getFloat(8);
        float raw = cursor.getFloat(9);

        ProcessedData processedData = new ProcessedData();
        processedData.setId(id);
        processedData.setTerminalId(terminalId);
        processedData.setDate(date);
        processedData.setNodeName(nodeName);
        processedData.setTName(tName);
        processedData.setUnit(unit);
        processedData.setAve(ave);
        processedData.setMin(min);
        processedData.setMax(max);
        processedData.setRaw(raw);

        processedDataList.add(processedData);
      } while(cursor.moveToNext());
    }
    cursor.close();
    return processedDataList;
  }

  /**
   * Get All Stored Real Datas.
   * @return List of Real Data
   */
  public List<RealData> getAllRealData() {
    List<RealData> realDataList = new ArrayList<RealData>();
    String QUERY = "SELECT * FROM " + TABLE_REAL_DATA;

    SQLiteDatabase dB = this.getReadableDatabase();
    Cursor cursor = dB.rawQuery(QUERY, null);
    if(cursor.moveToFirst()) {
      do {
        // Indices follow the real table's order: 0 _id, 1 date, 2 node_name, 3 terminal_name, 4
        // unit, 5 value.
        int id = cursor.getInt(0);
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
          date = simpleDateFormat.parse(cursor.getString(1));
        } catch (ParseException e) {
          Log.d(TAG, "Date type parse exception in DbHelper");
          e.printStackTrace();
        }
        String nodeName = cursor.getString(2);
        String tName = cursor.getString(3);
        int unit = cursor.getInt(4);
        float value = cursor.getFloat(5);

        RealData realData = new RealData();
        realData.setId(id);
        realData.setDate(date);
        realData.setNodeName(nodeName);
        realData.setTName(tName);
        realData.setUnit(unit);
        realData.setValue(value);

        realDataList.add(realData);
      } while(cursor.moveToNext());
    }
    cursor.close();
    return realDataList;
  }
}
