/*
 * Wraps one SQLite database file holding the tables named in getTableNames. Query, insert, update,
 * delete and raw SQL calls are forwarded to a cached SQLiteDatabase handle. openWritable and
 * openReadable fill that handle, and any call that finds it null or closed reopens it writable, so
 * calls also work without opening first. A version change drops every listed table and recreates
 * the schema, so stored rows are lost.
 */
package com.lanlevio.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevio.app.db.model.NoticeModel;

/**
 * The app's database; openWritable/openReadable open it for the DAO calls that follow, close()
 * closes it again.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lanlevio.db";
    /**
     * Raising this runs onUpgrade on devices that already have the database.
     */
    private static final int DB_VERSION = 1;

    private SQLiteDatabase db;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * onUpgrade drops exactly these tables, so a new table must be listed here as well as created
     * in onCreate.
     */
    public static String[] getTableNames() {
        return new String[]{NoticeModel.TABLE_NAME};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NoticeModel.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : getTableNames()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public void openWritable() {
        db = getWritableDatabase();
    }

    public void openReadable() {
        db = getReadableDatabase();
    }

    /**
     * Reopens lazily after close() or before any open call. A readable handle from openReadable
     * stays in use until it is closed.
     */
    private SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db().rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db().insert(table, nullColumnHack, values);
    }

    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    /**
     * True only if at least one row matched the where clause.
     */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs) > 0;
    }

    public void execSql(String sql) {
        db().execSQL(sql);
    }
}
