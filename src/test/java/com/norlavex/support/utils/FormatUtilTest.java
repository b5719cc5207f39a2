/*
 * Checks how FormatUtil tells accounts and order ids apart and how it masks phone numbers and mail
 * addresses, and that AppUtil.deCode reverses enCode while leaving text it did not encode
 * unchanged.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

    @Test
    public void accountChecksTellPhonesMailsAndOrdersApart() {
        assertTrue(FormatUtil.isPhoneNumber("00886912345678"));
        assertFalse(FormatUtil.isPhoneNumber("alice@mail.com"));
        assertTrue(FormatUtil.isEmail("alice@mail.com"));
        assertFalse(FormatUtil.isEmail("00886912345678"));
        assertTrue(FormatUtil.isEGLSOrderId("EG2024010100001"));
        assertFalse(FormatUtil.isEGLSOrderId("order|gash"));
    }

    @Test
    public void hiddenValuesKeepTheirEnds() {
        // An 11-digit number keeps its first three and last two digits; the six between become
        // stars.
        assertEquals("138******78", FormatUtil.hidePhoneNumber("13812345678"));
        // The mail keeps the first two letters of its local part and its whole domain; the other
        // three letters become stars.
        assertEquals("al***@mail.com", FormatUtil.hideEmail("alice@mail.com"));
    }

    @Test
    public void deCodeUndoesEnCodeAndPassesPlainTextThrough() {
        assertEquals("00886912345678", AppUtil.deCode(AppUtil.enCode("00886912345678")));
        assertEquals("alice@mail.com", AppUtil.deCode("alice@mail.com"));
        // A plain 16-digit number also passes through deCode unchanged, not only text with
        // letters.
        assertEquals("0086138123456789", AppUtil.deCode("0086138123456789"));
    }
}
