/*
 * Static helpers for application and device facts. getAppInfo, getVersionName and getUniqueNumber
 * remember the application context, and isFirstRun relies on that stored context. enCode and
 * deCode are a Base64 (UTF-8, no line wrap) pair; deCode returns values that are not such an
 * encoding unchanged. The unique id and the first-run flag are kept in the "egls_support"
 * preferences file, the same file FileUtil writes to.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Application and device facts, and the encoding of stored account values.
 */
public class AppUtil {

    /** The application context, remembered from the first call that passes one. */
    private static Context appContext;

    /**
     * Stores the application context rather than the passed context, so no activity is held in a
     * static field. Only the first non-null context is kept.
     */
    private static void remember(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static ApplicationInfo getAppInfo(Context context) {
        remember(context);
        try {
            // GET_META_DATA is needed for metaData to be filled. The fallback ApplicationInfo from
            // the context may lack it, which getAppMeta covers with an empty Bundle.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo();
        }
    }

    /** The application's manifest meta-data, never null. */
    public static Bundle getAppMeta(Context context) {
        Bundle meta = getAppInfo(context).metaData;
        return meta == null ? new Bundle() : meta;
    }

    public static String getVersionName(Context context) {
        remember(context);
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Encodes a value for storage. */
    public static String enCode(String value) {
        if (value == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line. For example, "ab" encodes to "YWI=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Decodes a stored value; a value that is not such an encoding comes back as it is. */
    public static String deCode(String value) {
        if (FormatUtil.isEmpty(value)) {
            return value;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad Base64, which sends the value
            // to the unchanged return.
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            String decoded = new String(bytes, StandardCharsets.UTF_8);
            // A decode is accepted only if re-encoding gives back exactly the input and the text
            // has no control or replacement characters. Bytes that are not valid UTF-8 become
            // U+FFFD, so plain text that merely parses as Base64, such as "abcd", is returned as
            // it is.
            if (value.equals(enCode(decoded)) && !decoded.matches(".*[\\p{Cntrl}\\uFFFD].*")) {
                return decoded;
            }
        } catch (IllegalArgumentException e) {
            // not encoded
        }
        return value;
    }

    public static String getDeviceIPv4() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4. The first non-loopback one found, in interface
                    // enumeration order, is returned.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned both when no IPv4 address exists and after an exception.
        return "127.0.0.1";
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /** ANDROID_ID, or an id made once and kept in the preferences. */
    public static String getUniqueNumber(Context context) {
        remember(context);
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back only when ANDROID_ID is null or blank. The stored id is then reused on later
        // calls.
        if (FormatUtil.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("egls_support", Context.MODE_PRIVATE);
            id = sp.getString("unique_number", null);
            if (id == null) {
                // A random UUID with its hyphens removed, giving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("unique_number", id).apply();
            }
        }
        return id;
    }

    /** True on the first call after the application was installed. */
    public static boolean isFirstRun() {
        // Before any context is remembered, every call returns true and nothing is stored.
        if (appContext == null) {
            return true;
        }
        SharedPreferences sp = appContext.getSharedPreferences("egls_support", Context.MODE_PRIVATE);
        boolean first = sp.getBoolean("first_run", true);
        if (first) {
            // Clears the flag so that later calls return false. apply writes it asynchronously.
            sp.edit().putBoolean("first_run", false).apply();
        }
        return first;
    }

    public static boolean isRootSystem() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            // True if an su file exists in any of the listed directories.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static void makePhoneCall(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK lets the dialer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
