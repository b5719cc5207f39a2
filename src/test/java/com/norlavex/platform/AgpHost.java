package com.norlavex.platform;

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
import com.norlavex.platform.components.AGPManager;
import com.norlavex.support.utils.ResUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game and Android around the AGP SDK in tests: the game's meta-data and activity, the
 * user's answers on the permission screen, the service start Robolectric leaves to the test, and
 * the main looper that delivers the core's broadcasts.
 */
public final class AgpHost {

    private AgpHost() {
    }

    /** The game's activity with EGLS_APP_ID and the server type in its manifest meta-data. */
    public static Activity game(int serverType) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("EGLS_APP_ID", "1001");
        meta.putInt("EGLS_SERVER_TYPE", serverType);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the SDK on a first run: OK on the permission screen, storage granted, service started. */
    public static Activity init(int serverType, List<String> results) throws InterruptedException {
        Activity game = game(serverType);
        AGPManager.getInstance().init(game, "1.0.0", (code, message) -> results.add("init " + code));
        Application app = RuntimeEnvironment.getApplication();
        AGPPermissionActivity screen = launch(AGPPermissionActivity.class);
        screen.findViewById(ResUtil.getId(screen, "btn_permission_ok")).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AGPManager.getInstance().onRequestPermissionsResult(game, 86868,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = null;
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(20);
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(AGPNetworkCommunicationService.class, service).create().startCommand(0, 1);
        idle(results, 1);
        return game;
    }

    /** Starts the activity the SDK started last, as Android would; it must be of the given class. */
    public static <T extends Activity> T launch(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper until the list holds at least count entries (or about two seconds pass). */
    public static void idle(List<?> list, int count) throws InterruptedException {
        idle(() -> list.size() >= count);
    }

    /** Runs the main looper until the condition holds (or about two seconds pass). */
    public static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the view that the screen looks up under this id name. */
    public static void click(Activity screen, String idName) {
        screen.findViewById(ResUtil.getId(screen, idName)).performClick();
    }
}
