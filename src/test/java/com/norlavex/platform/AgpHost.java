package com.norlavex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPPermissionActivity;
import com.norlavex.platform.backend.AGPNetworkCommunicationService;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.support.utils.ResUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game and Android around the AGP SDK in tests: the game's meta-data and activity, the
 * user's answers on the permission screen, the service start Robolectric leaves to the test, and
 * the main looper that delivers the core's broadcasts.
 */
public final class AgpHost {

    /** The SDK's screens open in this test, so that finished ones are destroyed as Android does. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private AgpHost() {
    }

    /** The game's activity with EGLS_APP_ID and the server type in its manifest meta-data. */
    public static Activity game(int serverType) {
        return game(serverType, new Bundle());
    }

    /** As game(int), with more manifest meta-data (e.g. EGLS_PAY_CHANNEL). */
    public static Activity game(int serverType, Bundle meta) {
        screens.clear();
        Application app = RuntimeEnvironment.getApplication();
        meta.putString("EGLS_APP_ID", "1001");
        meta.putInt("EGLS_SERVER_TYPE", serverType);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game's login and register listeners, writing each call into the list. */
    public static void listen(final List<String> results) {
        AGPManager.getInstance().setLoginListener(new AGPLoginProcessListener() {
            @Override
            public void onLoginProcess(int code, String token, String uid, String loginType) {
                results.add("login " + code + " " + uid + " " + loginType);
            }

            @Override
            public void onLoginCancel() {
                results.add("cancel");
            }

            @Override
            public void onTokenFailure() {
                results.add("tokenFailure");
            }
        });
        AGPManager.getInstance().setRegisterListener((code, message) -> results.add("register " + code));
    }

    /** Inits the SDK on a first run: OK on the permission screen, storage granted, service started. */
    public static Activity init(int serverType, List<String> results) throws InterruptedException {
        return init(serverType, new Bundle(), results);
    }

    /** As init(int, List), with more manifest meta-data. */
    public static Activity init(int serverType, Bundle meta, List<String> results) throws InterruptedException {
        Activity game = game(serverType, meta);
        AGPManager.getInstance().init(game, "1.0.0", (code, message) -> results.add("init " + code));
        Application app = RuntimeEnvironment.getApplication();
        AGPPermissionActivity screen = launch(AGPPermissionActivity.class);
        screen.findViewById(ResUtil.getId(screen, "btn_permission_ok")).performClick();
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog, answered below
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true); // the player has let the game draw over other apps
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

    /**
     * Starts the activity the SDK started last, as Android would, once the SDK has started one (within
     * about two seconds); it must be of the given class.
     */
    public static <T extends Activity> T launch(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 100 && next == null; i++) {
            step();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return open(type, next);
    }

    /** Opens an SDK screen as the game (intent null) or Android does. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Runs the main looper until the list holds at least count entries (or about two seconds pass). */
    public static void idle(List<?> list, int count) throws InterruptedException {
        idle(() -> list.size() >= count);
    }

    /** Runs the main looper until done says so (or about two seconds pass). */
    public static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            step();
        }
    }

    /** Waits a moment, runs the main looper and destroys the screens that finished, as Android does. */
    private static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        destroyFinished();
    }

    private static void destroyFinished() {
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** Types the text into the field that the screen looks up under this id name. */
    public static void type(Activity screen, String idName, String text) {
        ((EditText) screen.findViewById(ResUtil.getId(screen, idName))).setText(text);
    }

    /**
     * Logs in as a guest on the first login screen, as the player does; the screen closes after, and
     * what it started on the way (the permission request) is left to Android.
     */
    public static void guestLogin() throws InterruptedException {
        ActivityController<AGPIndexActivity> index = Robolectric.buildActivity(AGPIndexActivity.class).setup();
        click(index.get(), "ll_index_quick_login");
        idle(() -> index.get().isFinishing());
        index.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Clicks the view that the screen looks up under this id name. */
    public static void click(Activity screen, String idName) {
        screen.findViewById(ResUtil.getId(screen, idName)).performClick();
        destroyFinished();
    }
}
