/*
 * Stores one account through DatabaseManager, marks its token as the last account, closes the
 * manager, and then opens a new one on the same application. The new manager must report last
 * data, and queryPlayersWithLast must return a first row in which the account reads back through
 * AccountInfo, the password decodes with AppUtil.deCode, and egls_uid holds the open id.
 */
package com.norlavex.platform.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void aStoredAccountIsReadBackAsTheLastAccount() {
        AccountInfo account = new AccountInfo();
        account.setStatus("1");
        account.setAccount("alice@mail.com", true);
        account.setPassword("secret1", true);
        account.setToken("ticket-1");
        account.setOpenId("uid-1");

        DatabaseManager dbm = new DatabaseManager(RuntimeEnvironment.getApplication());
        dbm.replacePlayer(account);
        dbm.replaceLast(account.getToken());
        // Closing and opening a fresh manager shows the row is read from the database, not from
        // state held in the first instance.
        dbm.close();

        dbm = new DatabaseManager(RuntimeEnvironment.getApplication());
        assertTrue(dbm.hasLastData());
        Cursor cursor = dbm.queryPlayersWithLast();
        assertTrue(cursor.moveToFirst());
        AccountInfo read = new AccountInfo();
        read.setAccount(cursor.getString(cursor.getColumnIndex("user_account")), false);
        assertEquals("alice@mail.com", read.getDisplayAccount(false, true));
        // The password column is compared only after AppUtil.deCode, so the stored value is
        // expected in encoded form.
        assertEquals("secret1", AppUtil.deCode(cursor.getString(cursor.getColumnIndex("user_password"))));
        assertEquals("uid-1", cursor.getString(cursor.getColumnIndex("egls_uid")));
        cursor.close();
        dbm.close();
    }
}
