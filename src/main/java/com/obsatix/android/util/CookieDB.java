/*
 * Saves cookie rows into a private SQLite file, creating the cookies table and an index on path
 * when it is opened. The database handle is static, so each new instance opens the file again and
 * replaces the handle shared by all instances, and close() closes the one opened last.
 */
package com.obsatix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CookieDB {
	private static SQLiteDatabase mDatabase = null;
	// cookie database fields
	private static final String COOKIES_DOMAIN_COL = "domain";
	private static final String COOKIES_PATH_COL = "path";
	private static final String COOKIES_VALUE_COL = "value";
	private static final String COOKIES_NAME_COL = "name";
	private static final String COOKIES_EXPIRES_COL = "expires";
	private static final String COOKIES_SECURE_COL = "secure";
	private static final String DATABASE_FILE = "webview.db";

	public CookieDB(Context context) {
		mDatabase = context.openOrCreateDatabase(DATABASE_FILE,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			mDatabase
					.execSQL("CREATE TABLE IF NOT EXISTS cookies "
							+ " (_id INTEGER PRIMARY KEY,"
							+ " name TEXT, value TEXT, domain TEXT, path TEXT,"
							+ " expires INTEGER,"
							+ " secure INTEGER);");
			mDatabase
					.execSQL("CREATE INDEX IF NOT EXISTS cookiesIndex ON cookies"
							+ " ("
							+ COOKIES_PATH_COL + ")");
		}
	}

	public void addCookie(String domain, String path, String name,
			String value) {
		// Domain, path and name are required; value may be null.
		if (domain == null || path == null || name == null) {
			return;
		}
		if (mDatabase == null) {
			return;
		}
		String mCookieLock = "lock";
		synchronized (mCookieLock) {
			{
				ContentValues cookieVal = new ContentValues();
				cookieVal.put(COOKIES_DOMAIN_COL, domain);
				cookieVal.put(COOKIES_PATH_COL, path);
				cookieVal.put(COOKIES_NAME_COL, name);
				cookieVal.put(COOKIES_VALUE_COL, value);
				// Expiry in epoch seconds, 30 days ahead: now/1000 + 2592000. Every call inserts a
				// new row, since the table has no unique constraint to replace an older cookie.
				cookieVal.put(COOKIES_EXPIRES_COL, System.currentTimeMillis()
						/ 1000 + 30 * 24 * 60 * 60);
				mDatabase.insert("cookies", null, cookieVal);
			}
		}
	}

	public void delete() {

	}

	public void close() {
		mDatabase.close();
	}
}
