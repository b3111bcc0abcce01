/*
 * The constructor creates the parent directory, opens or creates the database and makes the table,
 * so every other method relies on it and on close not having been called. insert and update build
 * the same eleven-column ContentValues. query checks a name through a bound argument. getCurosr,
 * update and delete pass the caller's where clause with no bound arguments. query and iterate
 * close their cursors; getCurosr leaves closing to the caller.
 */
package com.video.h264;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The stored devices, one row each, in a database at a fixed path. The where strings come from
 * the callers; every value that this class writes is bound as a parameter.
 */
public class SqlHelper {
	public static final String DB_PATH = "/data/data/com.rentara.ipc.client/databases/device.db";
	static final String TABLE = "device";
	/** Column order is the one EyeDeviceManager.loadStoreAll reads. */
	static final String[] COLUMNS = { "recordname", "user", "password", "host", "port",
			"chandefault", "chantotal", "alarmopen", "alarmcount", "deviceinfo", "veri" };

	public interface IterateCallBack {
		void onIterate(Cursor c);
	}

	private SQLiteDatabase db;

	public SqlHelper() {
		new File(DB_PATH).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		// IF NOT EXISTS keeps existing rows when another helper opens the file; recordname as
		// primary key keeps device names unique.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (recordname TEXT PRIMARY KEY,"
				+ " user TEXT, password TEXT, host TEXT, port INTEGER, chandefault INTEGER,"
				+ " chantotal INTEGER, alarmopen INTEGER, alarmcount INTEGER, deviceinfo TEXT,"
				+ " veri INTEGER)");
	}

	public boolean query(String record) {
		Cursor c = db.query(TABLE, COLUMNS, "recordname=?", new String[] { record }, null, null,
				null);
		// True only when at least one row matched; an unknown name gives false.
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/**
	 * The cursor is returned open and the caller must close it; a null where returns every row.
	 */
	public Cursor getCurosr(String where) {
		return db.query(TABLE, COLUMNS, where, null, null, null, null);
	}

	public void insert(String record, String user, String password, String host, int port,
			int chanDefault, int chanTotal, int alarmOpen, int alarmCount, String deviceInfo,
			int veri) {
		// SQLiteDatabase.insert reports a failure such as a duplicate recordname by returning -1
		// rather than throwing, so a duplicate leaves the stored row as it was.
		db.insert(TABLE, null, values(record, user, password, host, port, chanDefault, chanTotal,
				alarmOpen, alarmCount, deviceInfo, veri));
	}

	public void update(String where, String record, String user, String password, String host,
			int port, int chanDefault, int chanTotal, int alarmOpen, int alarmCount,
			String deviceInfo, int veri) {
		// All eleven columns, recordname included, are rewritten on every row the where clause
		// matches; a null where targets every row.
		db.update(TABLE, values(record, user, password, host, port, chanDefault, chanTotal,
				alarmOpen, alarmCount, deviceInfo, veri), where, null);
	}

	public void delete(String where) {
		// A null where deletes every row.
		db.delete(TABLE, where, null);
	}

	public void iterate(IterateCallBack callBack) {
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
		// Starting before the first row, moveToNext visits each row once; the callback must not
		// keep c, which is closed afterward.
		while (c.moveToNext()) {
			callBack.onIterate(c);
		}
		c.close();
	}

	public void close() {
		db.close();
	}

	private static ContentValues values(String record, String user, String password,
			String host, int port, int chanDefault, int chanTotal, int alarmOpen, int alarmCount,
			String deviceInfo, int veri) {
		ContentValues v = new ContentValues();
		v.put("recordname", record);
		v.put("user", user);
		v.put("password", password);
		v.put("host", host);
		v.put("port", port);
		v.put("chandefault", chanDefault);
		v.put("chantotal", chanTotal);
		v.put("alarmopen", alarmOpen);
		v.put("alarmcount", alarmCount);
		v.put("deviceinfo", deviceInfo);
		v.put("veri", veri);
		return v;
	}
}
