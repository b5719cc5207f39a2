/*
 * Static input checks by regular expression, plus display helpers. Three of them mask private
 * data: hidePhoneNumber keeps only the ends of a phone number, hideEmail shortens the part before
 * '@', and deleteFrontZero strips the leading zeros of a calling code. Every match check returns
 * false for null instead of throwing.
 */
package com.norlavex.support.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.util.regex.Pattern;

/**
 * Input checks and display formats.
 */
public class FormatUtil {

    /**
     * Digits only, 6 to 20 of them. A leading '+', spaces or dashes fail.
     */
    private static final Pattern PHONE = Pattern.compile("^[0-9]{6,20}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    /**
     * 8 to 64 characters, each a letter, digit, underscore or hyphen.
     */
    private static final Pattern EGLS_ORDER_ID = Pattern.compile("^[A-Za-z0-9_-]{8,64}$");

    public static boolean isEmpty(String value) {
        // A value of only white space counts as empty.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isPhoneNumber(String value) {
        return value != null && PHONE.matcher(value).matches();
    }

    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value).matches();
    }

    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value).matches();
    }

    public static boolean isEGLSOrderId(String value) {
        return value != null && EGLS_ORDER_ID.matcher(value).matches();
    }

    /** The pieces of a text between runs of white space. */
    public static String[] spliteWithSpace(String value) {
        // Trimming first avoids an empty first piece. An empty input gives one empty string, and
        // null throws.
        return value.trim().split("\\s+");
    }

    public static CharSequence getUnderLineSpanned(String value) {
        SpannableString spanned = new SpannableString(value);
        spanned.setSpan(new UnderlineSpan(), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /** Keeps the first three and the last two digits: 13812345678 -> 138******78. */
    public static String hidePhoneNumber(String phone) {
        // Values of five characters or fewer are returned unmasked, since there would be nothing
        // left to hide.
        if (phone == null || phone.length() <= 5) {
            return phone;
        }
        // For "123456": "123" plus one star plus "56" gives "123*56".
        return phone.substring(0, 3) + stars(phone.length() - 5) + phone.substring(phone.length() - 2);
    }

    /** Keeps the first two characters of the name and the domain: alice@mail.com -> al***@mail.com. */
    public static String hideEmail(String mail) {
        int at = mail == null ? -1 : mail.indexOf('@');
        // A missing '@' (-1) or a leading '@' (0) returns the mail unchanged.
        if (at <= 0) {
            return mail;
        }
        int keep = Math.min(2, at);
        return mail.substring(0, keep) + stars(Math.max(at - keep, 3)) + mail.substring(at);
    }

    /** 00886 -> 886. */
    public static String deleteFrontZero(String code) {
        int i = 0;
        // Stops before the last character, so an all-zero code such as "000" keeps one zero and
        // becomes "0".
        while (i < code.length() - 1 && code.charAt(i) == '0') {
            i++;
        }
        return code.substring(i);
    }

    /**
     * A zero or negative count gives an empty string.
     */
    private static String stars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
