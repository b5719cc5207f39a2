/*
 * Creates and upgrades the local SQLite file that holds player account rows and the last-used
 * account. It builds the CREATE TABLE text from parallel arrays of column names and column types.
 * Tables are created in onCreate and, on a version increase, dropped and rebuilt, so stored rows
 * do not survive an upgrade.
 */
package com.norlavex.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.components.Logger;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which deletes both tables with
     * their data.
     */
    private final static int VERSION = 7;

    /**
     * Package-private, so only classes in this package, such as DbManager, create the helper.
     */
    DbHelper(Context context) {
        super(context, "egls_agp.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PLAYER has twelve columns in matching name and type order, keyed by egls_account, so
        // each account has one row.
        createTable(db,
                "PLAYER",
                new String[]{"account_type", "login_type", "user_account", "egls_account", "user_password",
                        "egls_uid", "channel_uid", "egls_token", "channel_token", "extra_1", "extra_2", "extra_3"},
                new String[]{"VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR",
                        "VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "TEXT"},
                new String[]{"egls_account"});

        // LAST holds account keys only, linked to PLAYER by egls_account.
        createTable(db,
                "LAST",
                new String[]{"egls_account"},
                new String[]{"VARCHAR NOT NULL"},
                new String[]{"egls_account"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            dropTable(db, "PLAYER");
            dropTable(db, "LAST");
            onCreate(db);
        }
    }

    /**
     * A null or empty argument, or name and type arrays of different lengths, is logged and no
     * table is made; the statement lists the column definitions first, then the PRIMARY KEY
     * clause.
     */
    private void createTable(SQLiteDatabase db, String tableName, String[] fieldNameArray,
                              String[] fieldAttributeArray, String[] primaryKeyNameArray) {
        Logger.info("[AGPDBHelper][createTable():START]");
        if (null == tableName || tableName.length() == 0) {
            Logger.error("[AGPDBHelper][createTable():tableName is null]");
        } else if (null == fieldNameArray || fieldNameArray.length == 0) {
            Logger.error("[AGPDBHelper][createTable():fieldNameArray is null]");
        } else if (null == fieldAttributeArray || fieldAttributeArray.length == 0) {
            Logger.error("[AGPDBHelper][createTable():fieldAttributeArray is null]");
        } else if (null == primaryKeyNameArray || primaryKeyNameArray.length == 0) {
            Logger.error("[AGPDBHelper][createTable():primaryKeyNameArray is null]");
        } else {
            if (fieldNameArray.length != fieldAttributeArray.length) {
                Logger.error("[AGPDBHelper][createTable():the length is not equal between fieldNameArray and fieldAttributeArray]");
                return;
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" +
                    makeFieldsString(fieldNameArray, fieldAttributeArray) +
                    "PRIMARY KEY (" + makePrimaryKeyString(primaryKeyNameArray) + "))");
            Logger.info("[AGPDBHelper][createTable():END]");
        }
    }

    /**
     * Every definition ends with ", ", which the following PRIMARY KEY clause needs;
     * {"egls_account"} with {"VARCHAR NOT NULL"} gives "egls_account VARCHAR NOT NULL, ".
     */
    private String makeFieldsString(String[] fieldNameArray, String[] fieldAttributeArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fieldNameArray.length; i++) {
            sb.append(fieldNameArray[i] + " " + fieldAttributeArray[i] + ", ");
        }
        Logger.debug("[AGPDBHelper][makeSQLParamString():get string -> " + sb.toString() + "]");
        return sb.toString();
    }

    /**
     * Joins the names with commas and trims the trailing one, so {"a", "b"} gives "a,b".
     */
    private String makePrimaryKeyString(String[] primaryKeyNameArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < primaryKeyNameArray.length; i++) {
            sb.append(primaryKeyNameArray[i] + ",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        Logger.debug("[AGPDBHelper][makeSQLPrimaryKeyString():get string -> " + sb.toString() + "]");
        return sb.toString();
    }

    private void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
