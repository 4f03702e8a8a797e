/*
 * Posts a daily notification about today's band and schedules the alarm that triggers it.
 * scheduleAlarm, which is static, cancels any current band notification and registers a repeating
 * wake-up alarm. That alarm starts this service with ACTION_POST_NOTIFICATION. onStartCommand acts
 * only on that action, calling showNotification, which looks up today's band in the injected
 * repository and loads its portrait hero image asynchronously. The image callback builds a
 * custom-layout notification, posts it and stops the service. onCreate must inject the repository,
 * image loader and notification manager before any intent is handled.
 */
package com.torredex.bod.service.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.torredex.bod.BodApplication;
import com.torredex.bod.Constants;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.assets.OnBitmapLoadListener;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.settings.SettingsActivity;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class AlarmService extends Service {

    private final static String TAG = "AlarmService";
    /**
     * The same string is set on the alarm intent in scheduleAlarm, and onStartCommand ignores
     * intents carrying any other action.
     */
    private static final String ACTION_POST_NOTIFICATION = "com.torredex.bod.service.alarm.AlarmService.ACTION_POST_NOTIFICATION";

    /**
     * Filled by application.inject in onCreate and null before that.
     */
    @Inject
    BandRepository bandRepository;
    @Inject
    ImageLoader imageLoader;

    NotificationManager notificationManager;

    /**
     * Adds nothing to the default Binder handling, and onBind hands this same instance to every
     * client.
     */
    private final IBinder binder = new Binder() {
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onCreate() {
        // The cast throws ClassCastException if the application context is not a BodApplication.
        BodApplication application = (BodApplication)getApplicationContext();
        assert(application != null);
        application.inject(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        Log.i(TAG, "Handling intent " + intent);
        String alarmAction = intent.getAction();
        if(AlarmService.ACTION_POST_NOTIFICATION.equals(alarmAction)) {
            showNotification();
        }
        // If the process is killed, the service is not restarted until the next alarm starts it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void showNotification() {
        // Clear previous alarm notifications about todays band
        notificationManager.cancel(Constants.Notifications.TodaysBandAlarm.id());
        // Null when today's band is absent from the repository; then only a warning is logged and
        // nothing is posted.
        final BandMemento band = bandRepository.bandMemento(BandDate.today());
        if(band == null) {
            Log.w(TAG, "Today's band has not been downloaded. Not showing the alarm notification.");
        } else {
            BandDate bandDate = band.date();
            // The callback may run after onStartCommand has returned; the service is stopped only
            // inside it, so it stays alive until the image arrives.
            imageLoader.heroBitmap(bandDate.issueNumber(), Configuration.ORIENTATION_PORTRAIT, new OnBitmapLoadListener() {
                @Override
                public void onImageBitmap(Bitmap bitmap) {
                    try {
                        Intent openBandIntent = new Intent(AlarmService.this, CalendarActivity.class);
                        openBandIntent.putExtra(CalendarActivity.EXTRA_ISSUE_NUMBER, band.issueNumber());

                        // Tapping the notification opens the calendar with this band's issue
                        // number as an extra; a pending intent left from an earlier day gets
                        // today's.
                        PendingIntent pendingIntent = PendingIntent.getActivity(AlarmService.this, 0, openBandIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        RemoteViews layout = new RemoteViews(getPackageName(), R.layout.notification_alarm);
                        // With a null bitmap the layout keeps its default image and the text is
                        // still set.
                        if (bitmap != null) {
                            layout.setBitmap(R.id.bandImage, "setImageBitmap", bitmap);
                        }

                        layout.setCharSequence(R.id.bandName, "setText", band.name());
                        layout.setCharSequence(R.id.oneLiner, "setText", band.oneLiner());
                        layout.setOnClickPendingIntent(R.id.alarmNotification, pendingIntent);

                        Notification notification = new NotificationCompat.Builder(AlarmService.this)
                                .setSmallIcon(R.drawable.action_bar_tuno_icon)
                                .setContent(layout)
                                .build();

                        if (notificationManager != null) {
                            notificationManager.notify(Constants.Notifications.TodaysBandAlarm.id(), notification);
                        }

                        // Runs only after the notification has been posted.
                        stopSelf();
                    } catch(Exception e) {
                        // Any failure while building or posting is logged and swallowed, so no
                        // exception leaves the callback.
                        Log.e(TAG, "Alarm not scheduled due to Exception", e);
                    }
                }
            });
        }
    }

     public static void scheduleAlarm(Context context) {
         NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
         // Scheduling removes the notification currently showing.
         notificationManager.cancel(Constants.Notifications.TodaysBandAlarm.id());
         // Always tomorrow at 09:00 local time. If called at 07:00, the first alarm fires 26 hours
         // later, not at 09:00 today.
         DateTime firingTime = DateTime.now().plusDays(1).withTime(9, 0, 0, 0);
         // The debug setting moves the first firing to one minute from now; later firings still
         // come a day apart.
         if(SettingsActivity.sendAlarmsEveryMinute(context)) {
             firingTime = DateTime.now().plusMinutes(1);
         }
         AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
         Intent intent = new Intent(context, AlarmService.class);
         intent.setAction(ACTION_POST_NOTIFICATION);
         // Request code 0 and no flags give an equal PendingIntent on every call, so setRepeating
         // replaces the earlier alarm instead of adding another.
         PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
         // RTC_WAKEUP wakes the device at wall-clock time, and the alarm repeats every 86,400,000
         // ms.
         am.setRepeating(AlarmManager.RTC_WAKEUP, firingTime.getMillis(), DateUtils.DAY_IN_MILLIS, pendingIntent);
     }
}
