/*
 * Keeps a local SQLite cache of service categories and their services in two tables. Services are
 * tied to a category by its name text, not by id. Callers clear both tables with deleteData and
 * then refill them row by row. The read methods return cursors that the caller must close. The
 * count methods load every matching row and count them, closing their own cursors. An upgrade
 * drops both tables and recreates them empty.
 */
package com.lannolix.bhaiaah;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "spinnerData.db";
    private static final String TABLE_NAME = "category";
    private static final String TABLE_NAME2 = "services";
    private static final String COL_1 = "id";
    private static final String COL_pid = "pid";
    private static final String COL_cName = "catName";
    private static final String COL_sName = "sName";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters to callers, which read catName at index 1 of category rows and
        // sName at index 2 of service rows.
        db.execSQL("create table " + TABLE_NAME + "(id integer primary key autoincrement, catName text, pid text)");
        db.execSQL("create table " + TABLE_NAME2 + "(id integer primary key autoincrement, catName text, sName text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        db.execSQL("drop table if exists " + TABLE_NAME2);
        onCreate(db);
    }

    public boolean insertCatData(String pid, String catname) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_pid, pid);
        contentValues.put(COL_cName, catname);
        long result = db.insert(TABLE_NAME, null, contentValues);
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        return result != -1;
    }

    public boolean insertServiceData(String catname, String sname) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_cName, catname);
        contentValues.put(COL_sName, sname);
        long result = db.insert(TABLE_NAME2, null, contentValues);
        return result != -1;
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + TABLE_NAME, null);
    }

    public Cursor getSelectedData(String category) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The category name is bound as a parameter, so names containing quotes still match
        // exactly.
        return db.rawQuery("select * from " + TABLE_NAME2 + " where catName = ?", new String[]{String.valueOf(category)});
    }

    public void deleteData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.delete(TABLE_NAME2, null, null);
    }

    public int getCategoryCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getServicesCount(String cname) {
        String countQuery = "SELECT  * FROM " + TABLE_NAME2 + " where catName = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(cname)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Looks for the name in sqlite_master and returns true when at least one row matches.
     */
    public boolean doesTableExist(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
