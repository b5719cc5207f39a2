/*
 * Stand-in for the advertising-id provider (Google Play services advertising id): gives one random
 * id that stays the same for the life of the process.
 */
package com.norlavex.platform.components;

import android.app.Activity;

import java.util.UUID;

/** The device's advertising id, as a stand-in. */
public final class AdIdProvider {

    /** What the provider answers. */
    public interface AdIdInfo {
        String getId();
    }

    private static final String ID = UUID.randomUUID().toString();

    private AdIdProvider() {
    }

    public static AdIdInfo getAdIdInfo(Activity activity) {
        return () -> ID;
    }
}
