/*
 * Stand-in for the IGAWorks Adbrix analytics calls (no artifact is served): it prints each event
 * and does nothing more.
 */
package com.igaworks.adbrix;

import android.content.Context;

/** Adbrix events; they are printed. */
public class IgawAdbrix {

    /** Purchase currencies. */
    public enum Currency {
        KR_KRW, CH_CHY, TW_TWD, US_USD, JP_JPY
    }

    public static void firstTimeExperience(String name) {
        System.out.println("[igaw] firstTimeExperience " + name);
    }

    public static void retention(String name) {
        System.out.println("[igaw] retention " + name);
    }

    public static void purchase(Context context, String productId, String productName, String productCategory,
            double price, int quantity, Currency currency, String orderId) {
        System.out.println("[igaw] purchase " + productId + " " + productName + " " + productCategory + " "
                + price + " x" + quantity + " " + currency + " order " + orderId);
    }
}
