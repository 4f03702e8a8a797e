/*
 * A Dagger module that tells the graph how to build each dependency. Providers marked Singleton
 * hand out one shared object per graph, and the others build a new object for each injection.
 * Configuration feeds both server clients. The repository draws on the clock and both clients, and
 * the calendar model combines the repository with the image loader. The image loader is chosen
 * from the settings only once, when that singleton is first built.
 */
package com.torredex.bod;

import android.content.Context;

import com.torredex.bod.ads.AdClient;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.assets.PicassoImageLoader;
import com.torredex.bod.assets.VolleyImageLoader;
import com.torredex.bod.calendar.CalendarModel;
import com.torredex.bod.cms.CmsClient;
import com.torredex.bod.cms.ParseClient;
import com.torredex.bod.service.alarm.AlarmService;
import com.torredex.bod.service.playback.PlaybackEndTask;
import com.torredex.bod.service.playback.PlaybackService;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.calendar.CalendarFragment;
import com.torredex.bod.ui.calendar.SplashScreenFragment;
import com.torredex.bod.ui.credits.LockedBandsDialog;
import com.torredex.bod.ui.credits.NoPointsDialog;
import com.torredex.bod.ui.credits.ThankyouDialog;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;
import com.torredex.bod.ui.hearts.HeartsActivity;
import com.torredex.bod.ui.player.PlayRelatedBands;
import com.torredex.bod.ui.settings.SettingsActivity;
import com.torredex.bod.ui.vault.VaultActivity;
import com.torredex.bod.util.Clock;
import com.torredex.bod.util.DefaultClock;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The app's object graph: one repository, image loader and foreground detector for the process,
 * and a calendar model of six rows for each calendar.
 */
@Module(injects = {
        CalendarActivity.class,
        CalendarFragment.class,
        SplashScreenFragment.class,
        FlipstreamActivity.class,
        HeartsActivity.class,
        VaultActivity.class,
        SettingsActivity.class,
        LockedBandsDialog.class,
        NoPointsDialog.class,
        ThankyouDialog.class,
        AlarmService.class,
        PlaybackService.class,
        ForegroundDetector.class
})
public class BodModule {

    // The number of rows in each calendar grid, passed to every CalendarModel built here.
    private static final int CALENDAR_ROWS = 6;

    // BodApplication passes itself, so this is the application context, which lives as long as the
    // process. Every provider that asks for a Context gets it.
    private final Context context;

    public BodModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    // This is not a singleton, so every injection gets its own DefaultClock.
    @Provides
    Clock provideClock() {
        return new DefaultClock();
    }

    @Provides
    @Singleton
    Configuration provideConfiguration(Context context) {
        return new Configuration(context);
    }

    // A new client is made for each injection, and each one is set up with the base URI and token
    // from the shared Configuration.
    @Provides
    CmsClient provideCmsClient(Context context, Configuration configuration) {
        CmsClient cmsClient = new CmsClient(context);
        cmsClient.setBaseUri(configuration.getCmsBaseUri());
        cmsClient.setAuthToken(configuration.getCmsAuthToken());
        return cmsClient;
    }

    @Provides
    @Singleton
    ParseClient provideParseClient(Context context, Configuration configuration) {
        return new ParseClient(context, configuration);
    }

    // One repository per graph, so the points and lock state read by every activity and dialog
    // come from the same object.
    @Provides
    @Singleton
    BandRepository provideBandRepository(Context context, Clock clock, CmsClient cmsClient, ParseClient parseClient) {
        return new BandRepository(context, clock, cmsClient, parseClient);
    }

    @Provides
    @Singleton
    ImageLoader provideImageLoader(Context context) {
        // The setting is read only when the singleton is first built, so changing it has no effect
        // on this graph afterwards.
        if (SettingsActivity.useAlternativeImageLoading(context)) {
            return new VolleyImageLoader(context);
        }
        return new PicassoImageLoader(context);
    }

    @Provides
    AdClient provideAdClient(Context context) {
        return new AdClient(context);
    }

    // This must be a singleton. BodApplication registers the instance it gets from the graph for
    // lifecycle callbacks, and listeners added to any other instance would never hear a
    // transition.
    @Provides
    @Singleton
    ForegroundDetector provideForegroundDetector() {
        return new ForegroundDetector();
    }

    @Provides
    PlaybackEndTask providePlaybackEndTask(PlayRelatedBands playRelatedBands) {
        // Binds the interface to PlayRelatedBands, so anything that asks for a PlaybackEndTask
        // gets a PlayRelatedBands from the graph.
        return playRelatedBands;
    }

    @Provides
    CalendarModel provideCalendarModel(BandRepository bandRepository, ImageLoader imageLoader) {
        // This is not a singleton, so each calendar gets its own model while sharing the one
        // repository and image loader.
        return new CalendarModel(bandRepository, imageLoader, CALENDAR_ROWS);
    }
}
