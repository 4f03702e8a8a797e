package com.torredex.bod;

public class Constants {

    /**
     * Each notification the app posts, with the id it is posted and cancelled under.
     */
    public enum Notifications {
        TodaysBandAlarm(1),
        NowPlaying(2);

        private final int id;

        Notifications(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }
}
