/*
 * Stand-in for the IGAWorks Adbrix analytics calls (no artifact is served): it prints each event
 * and keeps the last one, so a test can read it.
 */
package com.igaworks.adbrix;

import android.content.Context;

/** Adbrix events; they are printed. */
public class IgawAdbrix {

    private static String lastEvent;

    /** Purchase currencies. */
    public enum Currency {
        KR_KRW, CH_CHY, TW_TWD, US_USD, JP_JPY
    }

    public static void firstTimeExperience(String name) {
        print("firstTimeExperience " + name);
    }

    public static void retention(String name) {
        print("retention " + name);
    }

    public static void purchase(Context context, String productId, String productName, String productCategory,
            double price, int quantity, Currency currency, String orderId) {
        print("purchase " + productId + " " + productName + " " + productCategory + " "
                + price + " x" + quantity + " " + currency + " order " + orderId);
    }

    /** The last event, as printed. */
    public static String lastEvent() {
        return lastEvent;
    }

    private static void print(String event) {
        lastEvent = event;
        System.out.println("[igaw] " + event);
    }
}
