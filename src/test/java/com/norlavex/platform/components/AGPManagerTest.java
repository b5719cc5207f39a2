package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.platform.account.AGPPermissionActivity;
import com.norlavex.platform.backend.AGPNetworkCommunicationService;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPManagerTest {

    private final List<String> results = new ArrayList<>();

    private Activity init(int serverType) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("EGLS_APP_ID", "1001");
        meta.putInt("EGLS_SERVER_TYPE", serverType);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AGPManager.getInstance().init(game, "1.0.0", (code, message) -> results.add("init " + code));
        return game;
    }

    /** The user taps OK on the permission screen and answers the storage permission. */
    private void answerPermission(Activity game, boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AGPPermissionActivity.class.getName(), next.getComponent().getClassName());
        AGPPermissionActivity screen = Robolectric.buildActivity(AGPPermissionActivity.class, next).setup().get();
        screen.findViewById(ResUtil.getId(screen, "btn_permission_ok")).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        AGPManager.getInstance().onRequestPermissionsResult(game, 86868,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void initShowsThePermissionScreenThenRequestsThePolicy() throws Exception {
        Activity game = init(Constants.ServerType.kr.ordinal());
        answerPermission(game, true);

        Application app = RuntimeEnvironment.getApplication();
        Intent service = null;
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(20);
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        Robolectric.buildService(AGPNetworkCommunicationService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[init 0]", results.toString());
    }

    @Test
    public void initStopsSilentlyWithoutAServerType() {
        init(Constants.ServerType.none.ordinal());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
