/*
 * Stand-in for the event tracker that forwards custom events to the analytics SDKs: prints each
 * event instead of sending it.
 */
package com.norlavex.support.components;

import java.util.Map;

/** Custom analytics events, printed. */
public final class EglsTracker {

    private EglsTracker() {
    }

    public static void trackEventCustom(String event, Map<String, String> values) {
        System.out.println("[tracker stand-in] event " + event + (values == null ? "" : " " + values));
    }
}
