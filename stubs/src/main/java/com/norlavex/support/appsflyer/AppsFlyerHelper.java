/*
 * Stand-in for the AppsFlyer analytics wrapper: records and prints the customer user id.
 */
package com.norlavex.support.appsflyer;

/** AppsFlyer user id, recorded. */
public final class AppsFlyerHelper {

    private static final AppsFlyerHelper INSTANCE = new AppsFlyerHelper();

    private String mCustomerUserId;

    public static AppsFlyerHelper getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String customerUserId) {
        mCustomerUserId = customerUserId;
        System.out.println("[appsflyer stand-in] customer user id " + mCustomerUserId);
    }
}
