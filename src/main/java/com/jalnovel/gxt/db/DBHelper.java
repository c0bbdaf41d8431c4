/*
 * Base SQLiteOpenHelper shared by the table helpers: it opens the named database at schema version
 * 8, creates all tables on first open, and drops and recreates them whenever that version rises.
 * Subclasses build SQL strings, pass text values through quote(), and run them with execSql, which
 * logs each statement and turns any exception into a false result. TranExecSQL groups several
 * statements so they commit together or not at all.
 */
package com.jalnovel.gxt.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import x.y.afinal.app.DLog;

@SuppressLint("NewApi")
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Set to the runtime class name, e.g. com.jalnovel.gxt.db.CarDBHelper for a cart helper, so
     * logs show which helper ran each statement.
     */
    protected String TAG = "";

    private Context mContext;

    public DBHelper(Context context, String dbName) {
        // version is a static field initialised when the class loads, so its value 8 is already
        // set before this constructor runs despite being declared below.
        super(context, dbName, null, version);
        TAG = this.getClass().getName();
    }

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table with its data.
     */
    private static int version = 8;

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // 删除表，重新创建 表数据会丢失
            delAllTable(db);
            createAllTable(db);
        }
    }

    /**
     * create table
     */
    private void createAllTable(SQLiteDatabase db) {
        // No table references another, so the order of creation has no effect.
        db.execSQL(DBConstant.getCreateCarTableSql());
        db.execSQL(DBConstant.getCreateContactTableSql());
        db.execSQL(DBConstant.getCreateMsgTableSql());
        db.execSQL(DBConstant.getCreateAddFriendTableSql());
        db.execSQL(DBConstant.getCreateAdsTableSql());
        db.execSQL(DBConstant.getCreateGroupMsgTableSql());
        db.execSQL(DBConstant.getCreateGroupTableSql());
        db.execSQL(DBConstant.getCreateRecentContactTableSql());
        db.execSQL(DBConstant.getCreateNoticeTableSql());
        db.execSQL(DBConstant.getCreateShakeTableSql());
        db.execSQL(DBConstant.getCreateTopChatTableSql());
    }

    /**
     * delete effect table
     */
    private void delAllTable(SQLiteDatabase db) {
        // IF EXISTS lets this run even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_ADD_FRIEND);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_ADS);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_CAR);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_CONTACT);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_MSG);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_GROUP_MSG);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_RECENT_CONTACT);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_NOTICE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_NOTICE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_SHAKE);
        db.execSQL("DROP TABLE IF EXISTS " + DBConstant.TABLE_TOPCHAT);
    }

    /**
     * Turns a value into a quoted, escaped SQL string literal; null becomes 'null'.
     */
    protected static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public boolean execSql(String sql) {
        DLog.d(TAG, sql);
        boolean result = false;
        try {
            // execSQL runs a single statement and returns nothing, so success only means no
            // exception was thrown.
            getWritableDatabase().execSQL(sql);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as execSql(String), with the values given as bind arguments.
     */
    public boolean execSql(String sql, Object[] bindArgs) {
        DLog.d(TAG, sql);
        try {
            getWritableDatabase().execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Example: with two statements where the second fails, the catch returns false before
     * setTransactionSuccessful, so endTransaction rolls back the first; an empty list commits
     * nothing and returns true.
     */
    public boolean TranExecSQL(List<String> sql) {

        getWritableDatabase().beginTransaction();
        try {
            for (int i = 0; i < sql.size(); i++) {
                getWritableDatabase().execSQL(sql.get(i));
            }
            getWritableDatabase().setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

}
