/*
 * Wraps a local SQLite database holding one table of site records, each with a name, licence,
 * password, directory IP and port. open() must be called before any query, insert, update or
 * delete, because those use the database handle it sets; the nested SQLiteOpenHelper runs the
 * create-table statement when the database file is first made. Records are fetched and deleted by
 * licence, but updated by row_id. addPrimarySiteData inserts a demo site and, if the insert
 * succeeds, copies the same values into the default shared preferences as the selected site.
 */
package com.ta.voicepod.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class VoicePodDBHelper {
	/**
	 * Table and column names are shared by the schema string and every query, so renaming one here
	 * changes both together.
	 */
	public static final String ADD_SITE_TABLE = "add_site_table";

	public static final String ROW_ID = "row_id";

	public static final String LICENCE = "licence";
	public static final String PASSWORD = "password";

	public static final String NAME = "name";
	public static final String DIRECTORY_IP = "directory_ip";
	public static final String PORT = "port";

	private static final int DATABASE_VERSION = 1;
	public VoicePodDBHelper(Context ctx) {
		mCtx = ctx;
	}

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "VoicePod.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_ADD_SITE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}

	}

	private final Context mCtx;

	/**
	 * Builds "create table add_site_table(row_id integer primary key autoincrement,name
	 * text,licence text ,password text,directory_ip text,port text)". Every column except row_id
	 * is text, port included, and licence has no unique constraint.
	 */
	private static final String DATABASE_ADD_SITE = "create table "
		+ ADD_SITE_TABLE
		+ "("
		+ ROW_ID
		+ " integer primary key autoincrement,"
		+ NAME
		+ " text,"
		+ LICENCE
		+ " text ,"
		+ PASSWORD
		+ " text,"
		+ DIRECTORY_IP
		+ " text,"
		+ PORT + " text)";
	
	/**
	 * Open the database, creating it if it does not exist yet.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public VoicePodDBHelper open() throws SQLException {
		// A new helper is made on each call; mDb points at the writable database that later calls
		// use.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper closes the database that mDb refers to, so open() is needed again
		// before further use.
		mDbHelper.close();
	}

	public long insertAddSiteRecord(String name,   
			String licence, String password, String directoryIp,
			String port) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(LICENCE, licence);
		initialValues.put(PASSWORD, password);
		initialValues.put(DIRECTORY_IP, directoryIp);
		initialValues.put(PORT, port);
		// SQLiteDatabase.insert returns the new row ID, or -1 on failure.
		return mDb.insert(ADD_SITE_TABLE, null, initialValues);
	}
	
	/**
	 * Returns every row whose licence equals the argument, which can be several rows because
	 * licence is not unique; the caller owns the cursor and must close it.
	 */
	public Cursor fetchAddSiteRecord(String licence) {
		 
		return mDb.query(
				ADD_SITE_TABLE,
				null, 
				"licence=?", new String[] { licence },
				null, null, null, null);
	}
	
		
	public Cursor fetchAddSiteALLRecord() {

		return mDb.query(ADD_SITE_TABLE, null, null, new String[] {},
				null, null, null, null);

	}
	
	public void deleteAddSiteRecord(String licence) {

		// Removes all rows with this licence, not just one.
		mDb.delete(ADD_SITE_TABLE, "licence=?", new String[] { licence });

	}
	
	/**
	 * Id is matched against row_id. An Id that matches no row changes nothing and reports
	 * nothing.
	 */
	public void updateRecord(String Id, String name, String licence,
			String password, String directoryIp, String port) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(LICENCE, licence);
		initialValues.put(PASSWORD, password);
		initialValues.put(DIRECTORY_IP, directoryIp);
		initialValues.put(PORT, port);

		mDb.update(ADD_SITE_TABLE, initialValues, "row_id=?",
				new String[] { Id });

	}
	
	/**
	 * The database must already be open. Because licence is not unique, each call that succeeds
	 * adds one more demo row.
	 */
	public   void   addPrimarySiteData(Context mContext)
	{
		
		try {
			long insertReturnId = insertAddSiteRecord("Demo", "7012",
					"DEMO_PASSWORD", "demo.site.example", "8800");
			// Rows get autoincrement IDs starting at 1, so a result above 0 means the insert
			// worked, and -1 means it failed and the preferences stay unchanged.
			if (insertReturnId > 0) {
				SharedPreferences myPrefs = PreferenceManager
						.getDefaultSharedPreferences(mCtx);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putString("site_name_selected",
						"Demo");
				prefsEditor.putString("site_name_password",
						"DEMO_PASSWORD");
				prefsEditor.putString("site_name_license",
						"7012");
				prefsEditor.putString("site_name_ip",
						"demo.site.example");
				prefsEditor.putString("site_name_port",
						"8800");
				prefsEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
