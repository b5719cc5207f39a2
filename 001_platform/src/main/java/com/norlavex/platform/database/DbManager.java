package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.platform.components.Logger;
import com.norlavex.platform.model.SecureConfig;

/**
 * Wraps one writable SQLite handle from DbHelper and offers account operations on two tables:
 * PLAYER rows keyed by egls_account, and LAST entries naming which account was used last. Writes
 * go through tableReplace, tableUpdate and tableDelete. Each of these runs a single statement
 * inside its own transaction and logs rather than throws on failure. Queries return open cursors
 * that the caller must close.
 */
public class DbManager {
    private DbHelper helper;
    private SQLiteDatabase database;

    /**
     * Opening the writable database here runs DbHelper's onCreate or onUpgrade when the file is
     * new or its version is older.
     */
    public DbManager(Context ctx) {
        helper = new DbHelper(ctx);
        database = helper.getWritableDatabase();
    }

    /**
     * 新增/覆盖player记录
     */
    public void replacePlayer(SecureConfig userInfo) {
        Logger.info("[AGPDBManager][playerReplace():START]");
        // extra_1 to extra_3 store mobile, email and nickname; because egls_account is the primary
        // key, replace overwrites any existing row with the same account.
        ContentValues values = new ContentValues();
        values.put("account_type", userInfo.getAccountType());
        values.put("login_type", userInfo.getLoginType());
        values.put("user_account", userInfo.getUserAccount());
        values.put("egls_account", userInfo.getEglsAccount());
        values.put("user_password", userInfo.getUserPassword());
        values.put("egls_uid", userInfo.getEglsUid());
        values.put("channel_uid", userInfo.getChannelUid());
        values.put("egls_token", userInfo.getEglsToken());
        values.put("channel_token", userInfo.getChannelToken());
        values.put("extra_1", userInfo.getMobile());
        values.put("extra_2", userInfo.getEmail());
        values.put("extra_3", userInfo.getNickName());

        tableReplace("PLAYER", null, values);
        Logger.info("[AGPDBManager][playerReplace():END]");
    }

    /**
     * key is joined into the WHERE text as a column name, while value is bound as the argument, so
     * key must be a real PLAYER column.
     */
    public void deletePlayer(String key, String value) {
        Logger.info("[AGPDBManager][playerDelete():START]");
        tableDelete("PLAYER", key + "=?", new String[]{value});
        Logger.info("[AGPDBManager][playerDelete():END]");
    }

    /**
     * 新增/覆盖last记录
     */
    public void replaceLast(String egls_account) {
        // Replace only overwrites a row with the same account, so other LAST rows remain unless
        // clearLast runs first.
        Logger.info("[AGPDBManager][lastReplace():START]");
        ContentValues values = new ContentValues();
        values.put("egls_account", egls_account);

        tableReplace("LAST", null, values);
        Logger.info("[AGPDBManager][lastReplace():END]");
    }

    /**
     * Passing a null WHERE clause deletes every LAST row.
     */
    public void clearLast() {
        Logger.info("[AGPDBManager][lastClear():START]");
        tableDelete("LAST", null, null);
        Logger.info("[AGPDBManager][lastClear():END]");
    }

    /**
     * 判断last表里是否有记录
     */
    public boolean hasLastData() {
        boolean result = false;
        // The cursor is only counted, then closed on both branches.
        Cursor cursor = tableQuery("LAST", null, null);
        if (null != cursor && cursor.getCount() > 0) {
            Logger.debug("[AGPDBManager][isLastHaveData():true]");
            result = true;
            cursor.close();
        } else {
            Logger.debug("[AGPDBManager][isLastHaveData():false]");
            cursor.close();
        }

        return result;
    }

    /**
     * 查询player指定记录
     */
    public Cursor queryPlayer(String key, String value) {
        // Returns an open cursor over all columns of the matching rows; the caller must close it.
        return tableQuery("PLAYER", key + "=?", new String[]{value});
    }

    /**
     * 查询与last关联的player记录
     */
    public Cursor queryPlayerWithLast() {
        // The inner join returns only PLAYER rows whose egls_account also appears in LAST, with
        // the LAST key as an extra column.
        return database.rawQuery("SELECT PLAYER.*,LAST.egls_account FROM PLAYER INNER JOIN LAST ON PLAYER.egls_account=LAST.egls_account", null);
    }

    public void updatePlayer(ContentValues values, String key, String[] value) {
        // value must hold exactly one element, bound to the single placeholder.
        tableUpdate("PLAYER", values, key + "=?", value);
    }

    public void tableReplace(String tableName, String nullColumnHack, ContentValues values) {
        if (null == database) {
            return;
        }
        // setTransactionSuccessful is reached only if replace did not throw, so endTransaction in
        // finally commits on success and rolls back otherwise.
        database.beginTransaction();
        try {
            database.replace(tableName, nullColumnHack, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("[AGPDBManager][tableReplace():" + tableName + " replace failed]");
        } finally {
            database.endTransaction();
            Logger.debug("[AGPDBManager][tableReplace():" + tableName + " replace ok]");
        }
    }

    public void tableUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (null == database) {
            return;
        }
        database.beginTransaction();
        try {
            database.update(tableName, values, whereClause, whereArgs);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("[AGPDBManager][tableUpdate():" + tableName + " replace failed]");
        } finally {
            database.endTransaction();
            Logger.debug("[AGPDBManager][tableUpdate():" + tableName + " replace ok]");
        }
    }

    public void tableDelete(String tableName, String whereClause, String[] whereArgs) {
        if (null == database) {
            return;
        }
        database.beginTransaction();
        try {
            database.delete(tableName, whereClause, whereArgs);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("[AGPDBManager][tableDelete():" + tableName + " delete failed]");
        } finally {
            database.endTransaction();
            Logger.debug("[AGPDBManager][tableDelete():" + tableName + " delete ok]");
        }
    }

    public Cursor tableQuery(String tableName, String whereClause, String[] whereArgs) {
        // Null columns select every column; no ordering is requested, so row order is whatever
        // SQLite returns.
        return database.query(tableName, null, whereClause, whereArgs, null, null, null, null);
    }

    public void close() {
        database.close();
    }
}
