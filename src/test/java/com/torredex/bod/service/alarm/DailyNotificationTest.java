/*
 * Tests for the daily band alarm, run under Robolectric. Starting the app leaves a repeating alarm
 * in the shadow AlarmManager. The test fires it itself by building AlarmService with the intent
 * saved in the alarm's PendingIntent. It then inflates the posted notification's RemoteViews into
 * real views, which it reads and clicks. A separate test checks that a boot broadcast reaches
 * PollReceiver and schedules an alarm aimed at AlarmService again. tearDown calls AppHost.reset
 * after every test.
 */
package com.torredex.bod.service.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.Constants;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.ui.calendar.CalendarActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theAlarmSetAtStartPostsTodaysBandWhichOpensTheCalendarOnIt() throws Exception {
        // Today is pinned to issue 106 before the app starts, so the name, one-liner and issue
        // number asserted below all belong to that issue.
        BandDate.overrideToday(BandDate.dateForIndex(106));
        AppHost.bindPlaybackService();
        AppHost.startApp(null);
        ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm();
        // The first trigger is tomorrow at exactly 09:00:00.000 local time. For example, a run at
        // 14:30 expects the next day at 09:00. The interval of one day makes the alarm repeat.
        assertEquals(DateTime.now().plusDays(1).withTime(9, 0, 0, 0).getMillis(), alarm.triggerAtTime);
        assertEquals(DateUtils.DAY_IN_MILLIS, alarm.interval);

        // The controller is kept so the test can check below that the service stopped itself once
        // it had posted.
        ServiceController<AlarmService> fired = fire(alarm);

        Notification notification = postedNotification();
        // contentView is a RemoteViews, so apply inflates it under a throwaway FrameLayout to give
        // views that can be queried and clicked.
        View content = notification.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
        assertEquals("Glass Orchard", ((TextView) content.findViewById(R.id.bandName)).getText().toString());
        assertEquals("Shimmering songs grown under glass.", ((TextView) content.findViewById(R.id.oneLiner)).getText().toString());
        assertTrue(shadowOf(fired.get()).isStoppedBySelf());
        // Clicking the root view sends the pending intent set on it, and the application shadow
        // records the activity it starts.
        content.findViewById(R.id.alarmNotification).performClick();
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), opened.getComponent().getClassName());
        // The default 0 makes a missing extra fail the assertion instead of passing unnoticed.
        assertEquals(106, opened.getIntExtra("issueNumber", 0));

        // The next day's notification opens the calendar on the next day's band.
        BandDate.overrideToday(BandDate.dateForIndex(107));
        // The same alarm, and so the same saved intent, fires again. The 107 asserted below can
        // therefore only come from the day in effect when the service runs.
        fire(alarm);
        postedNotification().contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()))
                .findViewById(R.id.alarmNotification).performClick();
        assertEquals(107, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("issueNumber", 0));
    }

    @Test
    public void withoutABandForTodayNothingIsPosted() {
        // This test neither overrides today nor starts the app before firing. postedNotification
        // then returns null when nothing was posted under the alarm's notification id.
        fire(scheduledAlarm());

        assertNull(postedNotification());
    }

    @Test
    public void aRebootSetsTheAlarmAgain() {
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm removes the alarm it returns from the shadow's list. The later
        // peek therefore sees only what the receiver schedules.
        shadowOf(alarms).getNextScheduledAlarm();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Checks that the package declares PollReceiver for BOOT_COMPLETED. get(0) throws if no
        // receiver matches.
        assertEquals(PollReceiver.class.getName(), AppHost.app().getPackageManager()
                .queryBroadcastReceivers(boot.setPackage(AppHost.app().getPackageName()), 0).get(0).activityInfo.name);

        // The receiver is invoked directly with the boot intent rather than through a sent
        // broadcast.
        new PollReceiver().onReceive(AppHost.app(), boot);

        assertEquals(AlarmService.class.getName(), shadowOf(scheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * peek leaves the alarm in place, so it can be read any number of times. It returns null when
     * nothing is scheduled, and fire would then fail on alarm.operation.
     */
    private static ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    /**
     * The system's part when the alarm goes off: the service starts with the alarm's intent.
     */
    private static ServiceController<AlarmService> fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // create() and then startCommand with flags 0 and start id 1 run the service as the system
        // would start it.
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns null if no notification is posted under the TodaysBandAlarm id.
     */
    private static Notification postedNotification() {
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getNotification(Constants.Notifications.TodaysBandAlarm.id());
    }
}
