/*
 * Creates and versions the SQLite file behind DatabaseManager, defining the PLAYER and LAST tables
 * from parallel arrays of column names and types plus a primary key list. createTable builds a
 * CREATE TABLE IF NOT EXISTS statement from those arrays and skips creation when any array is
 * empty or names and types differ in length. Any version increase drops both tables and rebuilds
 * them, so stored accounts do not survive an upgrade.
 */
package com.norlavex.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.support.components.EglsTester;

public class InfoDbHelper extends SQLiteOpenHelper {

	InfoDbHelper(Context context) {
		// The version is compared with the one stored in the file; a higher value here makes
		// SQLiteOpenHelper call onUpgrade.
		super(context, "info_agp.db", null, 10);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/* 创建玩家信息表 */
		String[] columns = { "account_type", "login_type", "user_account", "egls_account",
				"user_password", "egls_uid", "channel_uid", "egls_token", "channel_token",
				"extra_1", "extra_2", "extra_3", "extra_4" };

		// Must match columns one for one. If the lengths differ, createTable returns without
		// creating the table.
		String[] columnsTypes = { "VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR",
				"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "TEXT", "VARCHAR" };

		String[] primary = { "egls_account" };

		createTable(db, "PLAYER", columns, columnsTypes, primary);

		/* 创建最后一次登录信息表 */
		String[] lastColumns = { "egls_account" };

		String[] lastColumnsTypes = { "VARCHAR NOT NULL" };

		String[] lastPrimary = { "egls_account" };

		createTable(db, "LAST", lastColumns, lastColumnsTypes, lastPrimary);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			dropTable(db, "PLAYER");
			dropTable(db, "LAST");

			onCreate(db);
		}
	}

	private void createTable(SQLiteDatabase db, String table, String[] columns, String[] columnsTypes,
			String[] primary) {
		EglsTester.printDebug("EglsDBHelper -> createTable()");

		if (null == table || table.length() == 0) {
			return;
		}

		if (null == columns || columns.length == 0) {
			return;
		}

		if (null == columnsTypes || columnsTypes.length == 0) {
			return;
		}

		if (null == primary || primary.length == 0) {
			return;
		}

		if (columns.length != columnsTypes.length) {
			return;
		}

		// For columns {a, b}, types {VARCHAR, TEXT} and primary {a}, table T becomes CREATE TABLE
		// IF NOT EXISTS T(a VARCHAR, b TEXT, PRIMARY KEY (a)).
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(" + joinColumnDefs(columns, columnsTypes)
				+ "PRIMARY KEY (" + joinColumns(primary) + "))");
	}

	private String joinColumnDefs(String[] columns, String[] columnsTypes) {
		StringBuffer columnDefs = new StringBuffer();

		for (int i = 0; i < columns.length; i++) {
			// Each definition ends with a comma and space so the PRIMARY KEY clause appended after
			// the last one stays valid SQL.
			columnDefs.append(columns[i] + " " + columnsTypes[i] + ", ");
		}

		return columnDefs.toString();
	}

	private String joinColumns(String[] columns) {
		StringBuffer join = new StringBuffer();

		for (int i = 0; i < columns.length; i++) {
			join.append(columns[i] + ",");
		}

		if (join.length() > 0) {
			// Drops the trailing comma, so {x, y} yields "x,y".
			join.deleteCharAt(join.length() - 1);
		}

		return join.toString();
	}

	private void dropTable(SQLiteDatabase db, String table) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}
}
