/*
 * Saves a HashMap of strings to a properties file and reads one back into a HashMap, and writes
 * single strings to the "egls_support" shared preferences, the same file AppUtil uses for its own
 * keys.
 */
package com.norlavex.support.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Property files and shared preferences.
 */
public class FileUtil {

    private static final String SP_NAME = "egls_support";

    /**
     * Merges into props: keys from the file overwrite equal keys, and other entries stay. If the
     * file cannot be read, props is left unchanged.
     */
    public static void loadPropFile(File file, HashMap<String, String> props) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        for (String key : properties.stringPropertyNames()) {
            props.put(key, properties.getProperty(key));
        }
    }

    public static void savePropFile(File file, HashMap<String, String> props) {
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : props.entrySet()) {
            // Properties rejects null keys and values with a NullPointerException, so such entries
            // are skipped and not saved.
            if (entry.getKey() != null && entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Replaces the whole file. With a null comment, store writes only its date line before
            // the entries.
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void savePropData(String path, HashMap<String, String> props) {
        savePropFile(new File(path), props);
    }

    public static void setSPString(Context context, String key, String value) {
        // apply writes asynchronously, so the value is visible to readers at once but may reach
        // the disk later.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
