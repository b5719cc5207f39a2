/*
 * Wraps one writable SQLite database opened through InfoDbHelper and stores accounts in two
 * tables: PLAYER, one row per account keyed on egls_account, and LAST, which names the last used
 * account by the same key. Writes go through tableReplace, tableUpdate and tableDelete, each
 * running its single statement in its own transaction and logging exceptions instead of throwing
 * them. Reads return raw cursors that the caller must close. The database stays open from
 * construction until close is called.
 */
package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.components.EglsTester;

public class DatabaseManager {
	private SQLiteDatabase database;
	private InfoDbHelper helper;

	public DatabaseManager(Context context) {
		helper = new InfoDbHelper(context);

		// Opening for writing creates the file, or runs InfoDbHelper's onCreate or onUpgrade when
		// needed.
		database = helper.getWritableDatabase();
	}

	/**
	 * 添加玩家信息
	 * 
	 * @param data
	 *            要添加的玩家信息
	 */
	public void replacePlayer(AccountInfo data) {
		EglsTester.printDebug("EglsDBManager -> playerReplace()");

		ContentValues cv = new ContentValues();

		// Each AccountInfo getter fills a fixed PLAYER column; egls_account, the primary key,
		// takes getToken, so a replace with a token already stored overwrites that row.
		cv.put("account_type", data.getStatus());
		cv.put("login_type", data.getUserName());
		cv.put("user_account", data.getAccount());
		cv.put("egls_account", data.getToken());
		cv.put("user_password", data.getPassword());
		cv.put("egls_uid", data.getOpenId());
		cv.put("channel_uid", data.getAccessToken());
		cv.put("egls_token", data.getRefreshToken());
		cv.put("channel_token", data.getAvatarUrl());
		cv.put("extra_1", data.getPhone());
		cv.put("extra_2", data.getEmail());
		cv.put("extra_3", data.getLastAccount());
		cv.put("extra_4", data.getExtraInfo());

		tableReplace("PLAYER", null, cv);
	}

	public void deletePlayer(String whereClause, String whereArgs) {
		EglsTester.printDebug("EglsDBManager -> playerDelete()");
		// whereClause is a column name, not a full clause: deletePlayer("egls_account", "abc")
		// deletes with "egls_account=?" and ["abc"].
		String where = whereClause + "=?";
		String[] whArg = { whereArgs };

		tableDelete("PLAYER", where, whArg);
	}

	public void replaceLast(String egls_account) {
		EglsTester.printDebug("EglsDBManager -> lastReplace()");

		ContentValues cv = new ContentValues();

		// LAST is keyed on egls_account, so replacing with a different account adds a row beside
		// the old one; clearLast empties the table.
		cv.put("egls_account", egls_account);

		tableReplace("LAST", null, cv);
	}

	public void clearLast() {
		EglsTester.printDebug("EglsDBManager -> lastClear()");
		tableDelete("LAST", null, null);
	}

	public boolean hasLastData() {
		Cursor cursor = tableQuery("LAST", null, null);
		if (null != cursor && cursor.getCount() > 0) {
			EglsTester.printDebug("EglsDBManager -> isLastHaveData():true");
			cursor.close();
			return true;
		} else {
			EglsTester.printDebug("EglsDBManager -> isLastHaveData():false");
			cursor.close();
			return false;
		}
	}

	/**
	 * 按照指定Column查询记录
	 * 
	 * @param whereClause
	 *            指定去查询的记录列
	 * @param whereArgs
	 *            对应whereClause的要查找的指定数据
	 */
	public Cursor queryPlayer(String whereClause, String whereArgs) {
		String where = whereClause + "=?";
		String[] whArg = { whereArgs };

		return tableQuery("PLAYER", where, whArg);
	}

	public Cursor queryPlayersByAccountType() {
		// Returns only PLAYER rows whose account_type holds "1"; replacePlayer fills that column
		// from getStatus.
		String where = "account_type=?";
		String[] whArg = { "1" };

		return tableQuery("PLAYER", where, whArg);
	}

	/**
	 * 查询LAST表中指示的玩家
	 */
	public Cursor queryPlayersWithLast() {
		// The inner join returns only players whose egls_account also appears in LAST, one row per
		// match.
		return database.rawQuery("SELECT PLAYER.*,LAST.egls_account FROM PLAYER INNER JOIN LAST ON PLAYER.egls_account=LAST.egls_account", null);
	}

	public void updatePlayer(ContentValues cv, String where, String[] selectArgs) {
		// As with deletePlayer, where names one column and selectArgs must hold exactly the one
		// value compared with it.
		tableUpdate("PLAYER", cv, where + "=?", selectArgs);
	}

	public void tableReplace(String table, String nullColumnHack, ContentValues values) {
		if (null == database) {
			return;
		}

		database.beginTransaction();
		try {
			database.replace(table, nullColumnHack, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			EglsTester.printDebug("EglsDBManager -> tableReplace():" + table + " replace data failed");
		} finally {
			database.endTransaction();
			EglsTester.printDebug("EglsDBManager -> tableReplace():" + table + " replace data OK");
		}
	}

	public void tableUpdate(String table, ContentValues values, String whereClause, String[] selectArgs) {
		if (null == database) {
			return;
		}

		database.beginTransaction();
		try {
			database.update(table, values, whereClause, selectArgs);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			EglsTester.printDebug("EglsDBManager -> tableUpdate():" + table + " update data failed");
		} finally {
			database.endTransaction();
			EglsTester.printDebug("EglsDBManager -> tableUpdate():" + table + " update data OK");
		}
	}

	public void tableDelete(String table, String whereClause, String[] whereArgs) {
		if (null == database) {
			return;
		}

		database.beginTransaction();
		try {
			database.delete(table, whereClause, whereArgs);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			EglsTester.printDebug("EglsDBManager -> tableDelete():" + table + " delete data failed");
		} finally {
			database.endTransaction();
			EglsTester.printDebug("EglsDBManager -> tableDelete():" + table + " delete data OK");
		}
	}

	public Cursor tableQuery(String table, String selection, String[] selectArgs) {
		// Null columns select every column, and no ordering is applied.
		return database.query(table, null, selection, selectArgs, null, null, null, null);
	}

	public void close() {
		database.close();
	}
}
