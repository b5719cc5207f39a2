/*
 * Writes a SecureConfig player through DbManager, marks it as the last player by its EGLS account,
 * and reads it back on the same instance with queryPlayerWithLast. account_type is compared as
 * stored. user_account, user_password and extra_1 are compared only after AgpTools.decryptDes, so
 * those three are expected encrypted, with the mobile number held in extra_1.
 */
package com.norlavex.platform.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.norlavex.platform.components.AgpTools;
import com.norlavex.platform.model.SecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void anAccountStoredEncryptedReadsBackAsTheLastAccount() {
        SecureConfig player = new SecureConfig();
        player.setAccountType("1");
        player.setUserAccount("alice@mail.com", true);
        player.setEglsAccount("egls_alice", true);
        player.setUserPassword("secret1", true);
        player.setEglsUid("10001");
        player.setMobile("13800000000", true);
        DbManager dbManager = new DbManager(RuntimeEnvironment.getApplication());
        dbManager.replacePlayer(player);
        // The last row is keyed by the EGLS account here, whereas DatabaseManagerTest keys it by
        // the token.
        dbManager.replaceLast(player.getEglsAccount());
        Cursor cursor = dbManager.queryPlayerWithLast();
        assertTrue(cursor.moveToFirst());
        assertEquals("1", cursor.getString(cursor.getColumnIndex("account_type")));
        // Each of these three columns must decrypt back to exactly the value set above.
        assertEquals("alice@mail.com", AgpTools.decryptDes(cursor.getString(cursor.getColumnIndex("user_account"))));
        assertEquals("secret1", AgpTools.decryptDes(cursor.getString(cursor.getColumnIndex("user_password"))));
        assertEquals("13800000000", AgpTools.decryptDes(cursor.getString(cursor.getColumnIndex("extra_1"))));
        cursor.close();
        dbManager.close();
    }
}
