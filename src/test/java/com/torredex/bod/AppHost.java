package com.torredex.bod;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.parse.ParseTestHelper;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.cms.CmsClient;
import com.torredex.bod.cms.ParseClient;
import com.torredex.bod.service.playback.PlaybackService;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.calendar.SplashScreenFragment;
import com.torredex.bod.util.DefaultClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
     * The media framework's part: every data source plays for the given time once prepared.
     */
    public static void hostMediaPlayer(final int durationMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(durationMillis, 50);
            }
        });
    }

    /**
     * Starts the launcher activity with the given extras, lets the first-run migration finish and
     * presses the splash screen's start button when it shows.
     */
    public static ActivityController<CalendarActivity> startApp(Intent extras) throws Exception {
        ActivityController<CalendarActivity> controller = launch(extras);
        SplashScreenFragment splash = splashScreen(controller.get());
        if (splash != null) {
            waitForMigration(splash);
            splash.getView().findViewById(R.id.startTheApp).performClick();
        }
        idle(1500);
        return controller;
    }

    /**
     * Starts the launcher activity of the manifest, as the system does.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<CalendarActivity> launch(Intent extras) throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        Class<CalendarActivity> launcher = (Class<CalendarActivity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    public static SplashScreenFragment splashScreen(CalendarActivity activity) {
        return (SplashScreenFragment) activity.getSupportFragmentManager().findFragmentByTag("splash_screen");
    }

    public static void waitForMigration(final SplashScreenFragment splash) throws Exception {
        waitUntil("the migration completes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getView().findViewById(R.id.startTheApp).isEnabled();
            }
        });
    }

    /**
     * A finger put down on the calendar's day and lifted, which selects it and loads its songs,
     * or opens it when it was selected already. False when the calendar does not show the day.
     */
    public static boolean tapDay(CalendarActivity calendar, int issueNumber) throws InterruptedException {
        GridView grid = (GridView) calendar.findViewById(R.id.calendarGrid);
        int position = 0;
        while (position < grid.getCount() && grid.getItemIdAtPosition(position) != issueNumber) {
            position++;
        }
        if (position == grid.getCount()) {
            return false;
        }
        View cell = grid.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        return true;
    }

    public static BandRepository repository(BodBaseFragmentActivity activity) {
        return activity.bandRepository;
    }

    /**
     * A repository made as the app's module makes it, for tests of the rules beneath the screens.
     */
    public static BandRepository newRepository() {
        return newRepository(cmsClient());
    }

    public static BandRepository newRepository(CmsClient cmsClient) {
        return new BandRepository(app(), new DefaultClock(), cmsClient, new ParseClient(app(), new Configuration(app())));
    }

    public static CmsClient cmsClient() {
        Configuration configuration = new Configuration(app());
        CmsClient cmsClient = new CmsClient(app());
        cmsClient.setBaseUri(configuration.getCmsBaseUri());
        cmsClient.setAuthToken(configuration.getCmsAuthToken());
        return cmsClient;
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
     * Lets the time pass, on the main looper's clock and on the wall clock the app also reads,
     * running what falls due.
     */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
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
