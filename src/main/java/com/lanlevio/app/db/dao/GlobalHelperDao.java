/*
 * Adds clearAllTable, which deletes all rows from every table DBHelper lists under one writable
 * open and closes in finally.
 */
package com.lanlevio.app.db.dao;

import android.content.Context;

import com.application.library.log.DLOG;

public class GlobalHelperDao extends AbstractDAO {

	public GlobalHelperDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		// Returning null makes the inherited clearData a no-op for this class.
		return null;
	}

	public synchronized void clearAllTable() {
		try {
			openWritableDB();
			String[] tableNames = DBHelper.getTableNames();
			for (String tableName : tableNames) {
				delete(tableName, null, null);
			}
		} catch (DaoException e) {
			DLOG.d(TAG, e.getMessage());
		} finally {
			closeDB();
		}
	}
}
