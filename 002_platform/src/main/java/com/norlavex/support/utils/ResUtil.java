package com.norlavex.support.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Resource ids by name. The resources live in the base package of the flavour when one is set,
 * otherwise in the application's own package.
 */
public class ResUtil {

    private static String flavorsBasePackage;

    public static void setFlavorsBasePackage(String basePackage) {
        flavorsBasePackage = basePackage;
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        String packageName = TextUtils.isEmpty(flavorsBasePackage) ? context.getPackageName() : flavorsBasePackage;
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
