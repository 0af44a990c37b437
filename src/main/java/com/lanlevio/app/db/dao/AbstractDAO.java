/*
 * Base for table-specific data access: each instance builds its own DBHelper, and subclasses open
 * it readable or writable before a statement and close it afterwards. Query, insert, update,
 * delete and raw SQL calls pass straight to that helper. Update and execSql are serialized on the
 * helper object, and closeDB is serialized on the DBHelper class. clearData empties whichever
 * table a subclass names.
 */
package com.lanlevio.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.application.library.log.DLOG;

public abstract class AbstractDAO {

	protected DBHelper mDB;

	protected Context mContext;

	boolean writeOpen = false;

	protected String TAG;

	/**
	 * TAG comes from the runtime subclass, so a NoticeDao instance logs under "NoticeDao".
	 */
	public AbstractDAO(Context context) {
		this.mContext = context;
		this.mDB = new DBHelper(context);
		TAG = getClass().getSimpleName();
	}

	public Cursor query(String sql) {
		return mDB.rawQuery(sql, null);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		return mDB.rawQuery(sql, selectionArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues cv) {
		return mDB.insert(table, nullColumnHack, cv);
	}

	public long update(String table, ContentValues cv, String whereClause,
			String[] whereArgs) {
		synchronized (mDB) {
			return mDB.update(table, cv, whereClause, whereArgs);
		}
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		return mDB.delete(table, whereClause, whereArgs);
	}

	/**
	 * Wraps the platform SQLException in the checked DaoException so callers can handle open
	 * failures in one catch block.
	 */
	public void openWritableDB() throws DaoException {
		try {
			mDB.openWritable();
			writeOpen = true;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void openReadableDB() throws DaoException {
		try {
			mDB.openReadable();
			writeOpen = false;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Does nothing when getTableName returns null or empty, so a subclass returning null opts out.
	 * Otherwise it deletes every row, logs an open failure instead of throwing, and closes the
	 * helper in finally.
	 */
	public synchronized void clearData() {
		String tableName = getTableName();
		if (!TextUtils.isEmpty(tableName)) {
			try {
				openWritableDB();
				delete(tableName, null, null);
			} catch (DaoException e) {
				DLOG.d(TAG, e.getMessage());
			} finally {
				closeDB();
			}
		}
	}

	abstract String getTableName();

	public void closeDB() {
		synchronized (DBHelper.class) {
			if (mDB != null) {
				mDB.close();
			}
		}
	}

	/**
	 * 执行sql语句
	 *
	 * @param sql
	 */
	public void execSql(String sql) {
		synchronized (mDB) {
			mDB.execSql(sql);
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Declared as an inner class, so each instance is bound to an enclosing DAO; the cause is
	 * passed to Exception as given.
	 */
	public class DaoException extends Exception {
			private static final long serialVersionUID = 2440991940165208939L;

		public DaoException(Throwable throwable) {
			super(throwable);
		}

		public DaoException(String message, Throwable throwable) {
			super(message, throwable);
		}
	}

	/**
	 * cursor数据是否可用不为空是否有数据
	 *
	 * @param cursor
	 * @return
	 */
	protected boolean checkCursorAvaible(Cursor cursor) {
		// Yields false for null, empty or closed cursors, so callers can skip reading rows without
		// further checks.
		return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
	}
}
