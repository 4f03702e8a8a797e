package com.parse;

/**
 * Parse keeps its set-up in statics, and one JVM runs many apps here: this undoes it between
 * them, as Parse.destroy() does, without stopping an offline queue that never started.
 */
public class ParseTestHelper {

    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
