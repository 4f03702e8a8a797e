/*
 * Runs one scripted session of the app inside a single test. start() writes two bands to the CMS
 * folder, sets media durations, binds the playback service and launches; then each step from the
 * "start.steps" property goes through perform(), followStartedActivities(), a short idle and
 * show(). The fields are shared across steps: current is the activity every step acts on and is
 * replaced only by day() and followStartedActivities(), day carries the issue from a day step to a
 * later open step, and screens numbers the screenshot files in order.
 */
package com.torredex.bod;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.Heart;
import com.torredex.bod.assets.ParseHeart;
import com.torredex.bod.cms.ParseClient;
import com.torredex.bod.cms.ParseUnlockedBand;
import com.torredex.bod.service.alarm.AlarmService;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.calendar.CalendarCellView;
import com.torredex.bod.ui.calendar.SplashScreenFragment;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;
import com.torredex.bod.ui.flipstream.FlipstreamFinalPage;
import com.torredex.bod.ui.hearts.HeartsActivity;
import com.torredex.bod.ui.settings.SettingsActivity;
import com.torredex.bod.ui.vault.VaultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: the launcher activity of the manifest, its
 * first-run migration and the splash screen's start button, then the steps asked for, showing the
 * screen in front after each (a screenshot and the texts shown). The host also does the system's
 * part: it starts the activities the app asks for, binds the playback service, plays media and
 * fires alarms. Run by scripts/start.sh, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNavUtils.class)
public class StartApp {

    /**
     * Relative to the working directory when "start.screenshots" is not set; created on the first
     * show().
     */
    private final File screenshots = new File(System.getProperty("start.screenshots", "target/screenshots"));
    private FragmentActivity current;
    /**
     * Prefix of the next screenshot file, raised once per show(), including each page shown by a
     * pages step.
     */
    private int screens;
    /**
     * Starts at 0, so an open step before any day step taps issue 0.
     */
    private int day;

    @After
    public void tearDown() throws Exception {
        // Undoes the statics the app set, since the next test in this JVM starts a new app.
        AppHost.reset();
    }

    @Test
    public void start() throws Exception {
        // An empty default means no user id is written and the app keeps whatever identity it
        // makes.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            // A fresh install that the user's backup gave their id back to.
            AppHost.app().getSharedPreferences("DeviceIdentity", Context.MODE_PRIVATE).edit()
                    .putString("bodUserId", user).commit();
        }
        // Today's issue and the one before get bands, written before the app is launched.
        int today = BandDate.today().issueNumber();
        CmsFolder.put(CmsFolder.band(today, "The Daybreakers", "indie", "pop"));
        CmsFolder.put(CmsFolder.band(today - 1, "Night Owls", "indie", "lo-fi"));
        // Each prepared media source reports 30000 ms.
        AppHost.hostMediaPlayer(30000);
        // Bound before launch, so the app's bind request is answered with this service.
        AppHost.bindPlaybackService();

        // launch() rather than AppHost.startApp(), so the splash screen can be captured before its
        // start button is pressed.
        CalendarActivity calendar = AppHost.launch(null).get();
        current = calendar;
        SplashScreenFragment splash = AppHost.splashScreen(calendar);
        if (splash != null) {
            AppHost.waitForMigration(splash);
            show("splash");
            splash.getView().findViewById(R.id.startTheApp).performClick();
        }
        AppHost.idle(1500);
        show("calendar");
        // Shows the id in use, whether it came from "start.user" or was made on this run.
        System.out.println("   (user id " + DeviceIdentity.initialize(AppHost.app()).getUserId() + ")");

        // Steps are comma separated, each "name" or "name:value", with blank entries skipped, for
        // example "day:today,open,play".
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                // Activities the app asked for are built before the screenshot, so show() captures
                // the new front screen rather than the old one.
                followStartedActivities();
                AppHost.idle(300);
                // The colon becomes a dash in the file name: "day:today" taken when screens is 2
                // is saved as "02-day-today.png".
                show(step.trim().replace(':', '-'));
            }
        }
    }

    private void perform(String step) throws Exception {
        // Splits at the first colon only: "day:today-2" gives name "day" and value "today-2"; a
        // step without a colon has an empty value.
        String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String value = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (name.equals("day")) {
            day(issue(value));
        } else if (name.equals("open")) {
            open();
        } else if (name.equals("unlock")) {
            // Presses unlock on the locked-bands dialog when it is showing, else share on the
            // no-points dialog; the step expects one of the two to be showing.
            View dialog = dialog("locked_bands_dialog");
            (dialog != null ? dialog.findViewById(R.id.unlockButton) : dialog("no_points_dialog").findViewById(R.id.shareButton)).performClick();
        } else if (name.equals("share")) {
            current.findViewById(R.id.share_button).performClick();
        } else if (name.equals("play") || name.equals("forward")) {
            current.findViewById(name.equals("play") ? R.id.play_button : R.id.forward_button).performClick();
            // After the click, 2000 ms pass on both the looper and the wall clock.
            AppHost.idle(2000);
        } else if (name.equals("heart") && current instanceof FlipstreamActivity) {
            ((FlipstreamActivity) current).getCurrentPage().getView().findViewById(R.id.heart).performClick();
        } else if (name.equals("heart") || name.equals("playlist")) {
            View bar = ((Fragment) current.getSupportFragmentManager().findFragmentById(R.id.nowPlayingBar)).getView();
            bar.findViewById(name.equals("heart") ? R.id.heart : R.id.playlistButton).performClick();
        } else if (name.equals("page")) {
            nextPage();
        } else if (name.equals("pages")) {
            pages();
        } else if (name.equals("menu")) {
            // The value names an id resource "action_" plus the value; getIdentifier gives 0 for a
            // name that does not exist, and the menu item then carries id 0.
            current.onOptionsItemSelected(new RoboMenuItem(AppHost.app().getResources()
                    .getIdentifier("action_" + value, "id", AppHost.app().getPackageName())));
        } else if (name.equals("month")) {
            month(BandDate.Month.parse(value));
        } else if (name.equals("band")) {
            band(issue(value));
        } else if (name.equals("setting")) {
            // The framework fragment manager, not the support one, since preference fragments live
            // there; the value is the preference key and the box is flipped.
            PreferenceFragment settings = (PreferenceFragment) current.getFragmentManager().findFragmentById(android.R.id.content);
            CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(value);
            box.setChecked(!box.isChecked());
            AppHost.idle(1000);
        } else if (name.equals("up")) {
            // With ShadowNavUtils installed, Up starts the parent intent and finishes this
            // activity.
            current.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        } else if (name.equals("alarm")) {
            alarm();
        } else if (name.equals("cloud")) {
            cloud();
        } else {
            // Any unknown step name ends the whole run.
            throw new IllegalArgumentException("No such step: " + step);
        }
    }

    /**
     * Accepts "today", "yesterday", "today-N" or a bare issue number: with today at 500, "today-3"
     * gives 497, since substring(6) skips "today-".
     */
    private static int issue(String day) {
        int today = BandDate.today().issueNumber();
        if (day.equals("today")) {
            return today;
        } else if (day.equals("yesterday")) {
            return today - 1;
        } else if (day.startsWith("today-")) {
            return today - Integer.parseInt(day.substring(6));
        }
        return Integer.parseInt(day);
    }

    /**
     * A tap on the day when the calendar shows it; else the calendar is opened on it, as a
     * notification does.
     */
    private void day(int issueNumber) throws Exception {
        // Stored even when the tap fails, so a later open step uses the day asked for.
        day = issueNumber;
        if (!(current instanceof CalendarActivity) || !AppHost.tapDay((CalendarActivity) current, issueNumber)) {
            // The fresh launch carries the day as an "issueNumber" extra and replaces current.
            current = AppHost.launch(new Intent().putExtra("issueNumber", issueNumber)).get();
            AppHost.idle(1500);
        }
    }

    /**
     * A second tap on the selected day opens it: a day without its band downloads it first.
     */
    private void open() throws Exception {
        // Read before the tap: when the calendar names the day "Band not downloaded", the method
        // then polls the repository until the band's memento appears.
        String before = ((TextView) current.findViewById(R.id.calendarBandName)).getText().toString();
        // 600 ms pass before the second tap.
        AppHost.idle(600);
        AppHost.tapDay((CalendarActivity) current, day);
        if (before.equals("Band not downloaded")) {
            long deadline = System.currentTimeMillis() + 5000;
            // Sleeps on real time without running the looper and gives up quietly after 5000 ms;
            // the idle below then runs what the download posted.
            while (System.currentTimeMillis() < deadline
                    && AppHost.repository((CalendarActivity) current).bandMementoAtIndex(day) == null) {
                Thread.sleep(50);
            }
        }
        AppHost.idle(600);
    }

    private void nextPage() throws Exception {
        ViewPager pager = (ViewPager) current.findViewById(R.id.flipstream);
        // The page turn is animated; the 500 ms idle lets it run.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        AppHost.idle(500);
    }

    private void pages() throws Exception {
        FlipstreamActivity flipstream = (FlipstreamActivity) current;
        // Captures each page before turning it; the final page is captured by the step's own
        // show().
        while (!(flipstream.getCurrentPage() instanceof FlipstreamFinalPage)) {
            show("page-" + ((ViewPager) current.findViewById(R.id.flipstream)).getCurrentItem());
            nextPage();
        }
    }

    private void month(BandDate.Month month) {
        ExpandableListView archive = (ExpandableListView) current.findViewById(R.id.archive_list);
        for (int group = 0; group < archive.getExpandableListAdapter().getGroupCount(); group++) {
            // Groups are compared with the month itself; when no group matches nothing is
            // expanded.
            if (archive.getExpandableListAdapter().getGroup(group).equals(month)) {
                archive.expandGroup(group);
                archive.setSelectedGroup(group);
                return;
            }
        }
    }

    /**
     * A tap on the band's row of the archive or the favorites.
     */
    private void band(int issueNumber) throws Exception {
        if (current instanceof VaultActivity) {
            ExpandableListView archive = (ExpandableListView) current.findViewById(R.id.archive_list);
            // Searches from the last group backward to the band's month, so that month must be
            // among the groups.
            int group = archive.getExpandableListAdapter().getGroupCount() - 1;
            while (!archive.getExpandableListAdapter().getGroup(group).equals(BandDate.dateForIndex(issueNumber).month())) {
                group--;
            }
            for (int child = 0; child < archive.getExpandableListAdapter().getChildrenCount(group); child++) {
                BandMemento band = (BandMemento) archive.getExpandableListAdapter().getChild(group, child);
                if (band.issueNumber() == issueNumber) {
                    // Clicks the row view that the adapter builds, so only a click listener set on
                    // that view reacts, not the list's child click handling.
                    archive.getExpandableListAdapter().getChildView(group, child, false, null, archive).performClick();
                }
            }
        } else if (current instanceof HeartsActivity) {
            ListView hearts = (ListView) current.findViewById(R.id.heartsList);
            for (int row = 0; row < hearts.getCount(); row++) {
                if (((Heart) hearts.getItemAtPosition(row)).getBandIndex() == issueNumber) {
                    // No view is passed; position and id are both the row.
                    hearts.performItemClick(null, row, row);
                }
            }
        }
        AppHost.idle(300);
    }

    /**
     * The system's part when the daily alarm goes off: the service starts with its intent.
     */
    private void alarm() throws Exception {
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm; the step expects one to be set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        System.out.println("== the alarm set for " + new java.util.Date(alarm.triggerAtTime) + " goes off");
        // The service is built with the intent saved in the alarm's PendingIntent and gets one
        // start command, flags 0 and start id 1, as the system would send.
        Robolectric.buildService(AlarmService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up under the id of today's band alarm; a missing notification is reported and the
        // step ends.
        Notification notification = shadowOf(notifications).getNotification(Constants.Notifications.TodaysBandAlarm.id());
        if (notification == null) {
            System.out.println("   no notification");
            return;
        }
        // RemoteViews are inflated into a throwaway parent so their texts can be read and the
        // click target pressed.
        View content = notification.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
        StringBuilder texts = new StringBuilder();
        collectTexts(content, texts);
        System.out.println("== notification");
        System.out.print(texts);
        content.findViewById(R.id.alarmNotification).performClick();
    }

    private void cloud() throws Exception {
        // A new client reads the server records of the device's current user id.
        ParseClient client = new ParseClient(AppHost.app(), new Configuration(AppHost.app()));
        System.out.println("== parse-server records of user " + DeviceIdentity.initialize(AppHost.app()).getUserId());
        for (ParseHeart heart : client.getHearts()) {
            System.out.println("   " + heart);
        }
        for (ParseUnlockedBand unlocked : client.getUnlockedBands()) {
            System.out.println("   UnlockedBand<bandIndex=" + unlocked.getBandIndex() + ", unlockDate=" + unlocked.getUnlockDate() + ">");
        }
    }

    /**
     * The system's part: the activities the app asked for come to the front; what another app
     * would show is named.
     */
    private void followStartedActivities() throws Exception {
        Intent started;
        while ((started = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
            // An intent without a component gets an empty name, matches none of the app's
            // activities and is reported as another app.
            String target = started.getComponent() == null ? "" : started.getComponent().getClassName();
            Class<? extends FragmentActivity> activity = null;
            // Only these five activities are built; any other target is printed and not started.
            for (Class<? extends FragmentActivity> ours : new Class[]{CalendarActivity.class, FlipstreamActivity.class,
                    HeartsActivity.class, VaultActivity.class, SettingsActivity.class}) {
                if (ours.getName().equals(target)) {
                    activity = ours;
                }
            }
            if (activity == null) {
                // A chooser wraps the real intent in EXTRA_INTENT, whose text is printed on one
                // line; otherwise the action and data are printed.
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("== another app opens " + started.getAction() + " "
                        + (inner != null ? inner.getStringExtra(Intent.EXTRA_TEXT).replace('\n', ' ') : started.getDataString()));
            } else {
                // setup() takes the new activity through creation to visible, and it becomes
                // current.
                current = Robolectric.buildActivity(activity, started).setup().get();
                AppHost.idle(1500);
            }
        }
    }

    private View dialog(String tag) {
        DialogFragment dialog = (DialogFragment) current.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the fragment is absent, its dialog is not created yet, or the dialog is
        // hidden.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    private void show(String name) throws Exception {
        // 300 ms pass first, so layout and drawing that are already posted run before the capture.
        AppHost.idle(300);
        View screen = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        List<Fragment> fragments = current.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                View window = dialog.getWindow().getDecorView();
                // A dialog draws in its own window, not in the activity's decor view, so each
                // showing dialog is measured at most screen size, laid out and drawn centered on
                // the same bitmap: a 400 px wide dialog on a 480 px screen is shifted 40 px.
                window.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
                // Marks where the dialog's texts begin in the printed list.
                texts.append("   -- dialog\n");
                collectTexts(window, texts);
            }
        }
        screenshots.mkdirs();
        // Two-digit counter then the name, for example "07-page-2.png"; the counter rises after
        // formatting.
        File file = new File(screenshots, String.format("%02d-%s.png", screens++, name));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== " + name + ": " + current.getClass().getSimpleName() + " (screenshot " + file.getPath() + ")");
        System.out.print(texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Skips a hidden view together with its whole subtree, every calendar cell, and attached
        // views with no visible area on screen; detached views, such as notification content,
        // bypass the visible-area check.
        if (view.getVisibility() != View.VISIBLE || view instanceof CalendarCellView
                || view.isAttachedToWindow() && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out and newlines become spaces, so each text view prints on one
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        // Depth first in child order, so texts print in the order the hierarchy holds them.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
