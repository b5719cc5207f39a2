/*
 * Part of the stand-ins: Robolectric runs @Resetter methods only through a ShadowProvider, so this
 * one (listed in META-INF/services) resets the native-core stand-in and the passport server
 * stand-in between tests.
 */
package com.norlavex.stubs;

import com.norlavex.platform.natives.ShadowNativeManager;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class StubsShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowNativeManager.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
