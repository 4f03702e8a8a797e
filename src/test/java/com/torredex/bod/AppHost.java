package com.torredex.bod;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.parse.ParseTestHelper;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.service.playback.PlaybackService;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.calendar.SplashScreenFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app: it binds PlaybackService as the system would, starts the
 * launcher activity of the manifest, runs the main looper while the app's background work goes on,
 * and undoes the statics that one JVM shares between the apps it runs one after another.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static PlaybackService bindPlaybackService() {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PlaybackService.class), service.onBind(null));
        return service;
    }

    /**
     * Starts the launcher activity with the given extras, lets the first-run migration finish and
     * presses the splash screen's start button when it shows.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<CalendarActivity> startApp(Intent extras) throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        Class<CalendarActivity> launcher = (Class<CalendarActivity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(launcher, launch).setup();
        final SplashScreenFragment splash = (SplashScreenFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("splash_screen");
        if (splash != null) {
            waitUntil("the migration completes", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return splash.getView().findViewById(R.id.startTheApp).isEnabled();
                }
            });
            View start = splash.getView().findViewById(R.id.startTheApp);
            start.performClick();
        }
        idle(1500);
        return controller;
    }

    /**
     * Runs the main looper, its clock following the real one, until the condition holds.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting until " + what);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Moves the main looper's clock on, running what falls due.
     */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void reset() throws Exception {
        ParseTestHelper.reset();
        BandDate.clearOverrideToday();
        Field player = PlaybackService.class.getDeclaredField("media_player");
        player.setAccessible(true);
        player.set(null, null);
    }
}
