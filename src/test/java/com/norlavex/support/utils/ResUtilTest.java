/*
 * Checks that ResUtil maps resource names to the ids in the generated R class, gives 0 for an
 * unknown name, and looks names up in the flavors base package when one is set.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norlavex.platform.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResUtilTest {

    @After
    public void tearDown() {
        // Resetting to null after each test keeps a set package from leaking into later lookups.
        ResUtil.setFlavorsBasePackage(null);
    }

    @Test
    public void namesResolveToTheGeneratedIdsInTheBasePackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.egls_agp_browser_layout, ResUtil.getLayoutId(context, "egls_agp_browser_layout"));
        assertEquals(R.id.wv_browser, ResUtil.getId(context, "wv_browser"));
        assertEquals(R.string.egls_platform_name, ResUtil.getStringId(context, "egls_platform_name"));
        assertEquals(0, ResUtil.getLayoutId(context, "no_such_layout"));

        ResUtil.setFlavorsBasePackage("com.example.other");
        // With another package set, the same name finds nothing there and gives 0.
        assertEquals(0, ResUtil.getId(context, "wv_browser"));
        ResUtil.setFlavorsBasePackage(context.getPackageName());
        // Setting the app's own package gives the same id as the default lookup.
        assertEquals(R.id.wv_browser, ResUtil.getId(context, "wv_browser"));
    }
}
