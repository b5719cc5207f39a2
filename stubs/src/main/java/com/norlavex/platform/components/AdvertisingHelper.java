// Stand-in for the advertising-id service (Google Play services' AdvertisingIdClient) that the AGP
// part reads the device's advertising id from. It answers the all-zero id that the service gives
// when the user has opted out of ad personalisation.
package com.norlavex.platform.components;

import android.content.Context;

/**
 * Stand-in advertising-id lookup: always the opted-out, all-zero id.
 */
public class AdvertisingHelper {

    public static Info getAdvertisingIdInfo(Context context) {
        System.out.println("[AdvertisingHelper stand-in] getAdvertisingIdInfo");
        return new Info();
    }

    /** The answer of getAdvertisingIdInfo. */
    public static class Info {
        public String getId() {
            return "00000000-0000-0000-0000-000000000000";
        }
    }
}
