/*
 * Checks that EglsSupport.initApplication copies the app's manifest metadata into Settings and
 * into its publishment and pay-channel checks. It also checks that onCreate asks for any necessary
 * permission not yet granted while still telling the init listener. The init helper plants a
 * metadata bundle in Robolectric's package info before each initialization, so each call sees only
 * that bundle, and the singleton keeps the state of the last one.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.BaseInitProcessListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EglsSupportTest {

    private void init(Bundle meta) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info is what the package manager hands out for the app, so
        // metadata lookups on the app's own package return this bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        EglsSupport.getInstance().initApplication(app, Constants.SdkType.EGLS.ordinal(), "4.8.931", "1.0", 86868);
    }

    @Test
    public void metaDataSetsSettingsPublishmentAndPayChannel() {
        Bundle meta = new Bundle();
        meta.putInt("EGLS_APP_ID", 1001);
        meta.putInt("EGLS_SERVER_TYPE", Constants.ServerType.kr.ordinal());
        meta.putInt("EGLS_PAY_CHANNEL", Constants.PayChannel.MyCard.ordinal());
        meta.putString("wx_app_id", "wx123");
        init(meta);

        // The int 1001 comes back as the string "1001".
        assertEquals("1001", Settings.eglsAppId);
        assertEquals("wx123", Settings.wxAppId);
        // Comes from initApplication's version argument, not from the metadata.
        assertEquals("4.8.931", Settings.useSdkVersion);
        assertTrue(EglsSupport.getInstance().isKRPublishment());
        assertFalse(EglsSupport.getInstance().isCNPublishment());
        assertTrue(EglsSupport.getInstance().isMycardPay());
        assertFalse(EglsSupport.getInstance().isNonePay());

        // A bundle without EGLS_PAY_CHANNEL leaves no pay channel, so isNonePay turns true and
        // isEglsPay false.
        init(new Bundle());
        assertTrue(EglsSupport.getInstance().isNonePay());
        assertFalse(EglsSupport.getInstance().isEglsPay());
    }

    @Test
    public void onCreateAsksForMissingPermissionsThenContinuesTheInit() {
        init(new Bundle());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array holds the listener's arguments, since the anonymous class can only capture an
        // effectively final local.
        final Object[] seen = new Object[2];
        // Robolectric grants no permission by default, so CAMERA counts as missing and onCreate
        // must request it.
        EglsSupport.getInstance().getNecessaryPermissions().add(Manifest.permission.CAMERA);
        EglsSupport.getInstance().setPlatformBaseInitProcessListener(new BaseInitProcessListener() {
            @Override
            public void onInitProcess(Activity a, int action) {
                seen[0] = a;
                seen[1] = action;
            }
        });

        EglsSupport.getInstance().onCreate(activity, true);

        assertSame(activity, seen[0]);
        // The listener gets action 0 for the same activity even though a permission request is
        // still pending.
        assertEquals(0, seen[1]);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
