package com.parse;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

/**
 * Parse keeps its set-up in statics, and one JVM runs many apps here: this undoes it between
 * them, as Parse.destroy() does, without stopping an offline queue that never started. Requests
 * still on their way, and the callbacks they post to the main thread, finish first, so that none
 * of them reaches the next app.
 */
public class ParseTestHelper {

    public static void reset() throws InterruptedException {
        for (int quiet = 0, tries = 0; quiet < 3 && tries < 250; tries++) {
            ShadowLooper.idleMainLooper();
            quiet = busy(ParseRequest.NETWORK_EXECUTOR) || busy(Task.BACKGROUND_EXECUTOR) ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }

    private static boolean busy(ExecutorService executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
