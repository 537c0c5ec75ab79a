/*
 * Exercises the settings tab, the Wi-Fi whitelist screens and the dormancy-hours screens through
 * their views. Each test checks what ends up in Setting, in the WifiTable and DormancyTable rows,
 * in AlarmManager and on a bound tag. setUp empties the three tables so every test starts from the
 * app's defaults. Much of the app's work finishes off the main thread, so the helpers drive the
 * main looper before reading views: toggle idles two simulated seconds, and waitFor polls a
 * condition while idling. Dormancy always means two alarms, flag "1" at the next start and flag
 * "2" at the next end. Firing "2" must reschedule both and rewrite the tag's CONFIG value.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrarel.activity.DormancyActivity;
import com.lanrarel.activity.DormancyNameActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.activity.WifiRegionActivity;
import com.lanrarel.activity.WifiRegionNameActivity;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.db.WifiTable;
import com.lanrarel.db.WifiTableDBUtil;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.Setting;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The settings tab, the Wi-Fi whitelist and the dormancy hours. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Holds the app name, which is passed as the key to Setting's getters and setters and as the
     * first field of new WifiTable rows.
     */
    private String app;

    @Before
    public void setUp() throws Exception {
        AppHost.phone();
        // A deleteBuilder with no where clause removes every row, so the launch starts from an
        // empty whitelist, device list and dormancy table.
        WifiTableDBUtil.getInstance().getDao().deleteBuilder().delete();
        DormancyTableDBUtil.getInstance().getDao().deleteBuilder().delete();
        DeviceTableDBUtil.getInstance().getDao().deleteBuilder().delete();
        app = AppHost.app().getString(R.string.app_name);
    }

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    @Test
    public void settingsTabStoresSwitchesSetsAlarmsAndOpensScreens() {
        MainActivity main = settingsTab();
        assertEquals("1.0", text(main, R.id.tv_version));
        SwitchButton wifi = (SwitchButton) main.findViewById(R.id.switch_more_disturb);
        SwitchButton time = (SwitchButton) main.findViewById(R.id.switch_more_time);
        assertFalse(wifi.isChecked() || time.isChecked());

        // Turning the whitelist switch on stores true and opens WifiRegionActivity. Turning the
        // dormancy switch on opens DormancyActivity and schedules the default 00:00 and 07:00
        // alarms.
        toggle(wifi);
        assertTrue(Setting.getWifiRegionAlert(app));
        assertEquals(WifiRegionActivity.class.getName(), started(main));
        toggle(time);
        assertTrue(Setting.getDormancyAlert(app));
        assertEquals(DormancyActivity.class.getName(), started(main));
        assertAlarms("00:00", "07:00");

        // Turning dormancy off stores false, opens nothing and cancels both alarms.
        toggle(time);
        assertFalse(Setting.getDormancyAlert(app));
        assertNull(started(main));
        assertEquals(0, alarms().getScheduledAlarms().size());

        // stored state shows on return and on the next start
        Setting.setDormancyAlert(true, app);
        resume(main);
        assertTrue(time.isChecked());
        MainActivity again = settingsTab();
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_more_disturb)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_more_time)).isChecked());
    }

    @Test
    public void wifiWhitelistSavesListsNewestFirstAndDeletesBySwipe() throws Exception {
        connectWifi("HomeNet");
        WifiRegionActivity region = wifiList();
        addCurrentWifi(region, "Home");
        connectWifi("OfficeNet");
        addCurrentWifi(region, "Office");
        ListView list = (ListView) region.findViewById(R.id.mSwipeMenuListView);
        // The newest entry is listed first, with each row giving its chosen name and then its
        // network name.
        assertEquals(Arrays.asList("Office", "OfficeNet", "Home", "HomeNet"), rows(list));
        // The stored network name carries surrounding quotes, even though connectWifi was given
        // the bare name.
        WifiTable saved = WifiTableDBUtil.getInstance().getDao().queryForAll().get(0);
        assertEquals("Home", saved.getName());
        assertEquals("\"HomeNet\"", saved.getMywifiName());

        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The swipe scrolls the top row sideways to reveal its delete button. Tapping that button
        // removes the newest entry from both the list and the table.
        swipeLeft(list, row);
        assertTrue(row.getScrollX() > 0);
        find(row, region.getString(R.string.delete)).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("Home", "HomeNet"), rows(list));
        assertEquals("Home", WifiTableDBUtil.getInstance().getDao().queryForAll().get(0).getName());
        assertEquals(1, WifiTableDBUtil.getInstance().getDao().countOf());
    }

    @Test
    public void wifiWhitelistRefusesSavedNetworkNoWifiAndEmptyName() throws Exception {
        // The saved row's network name matches the current network in its quoted form. Tapping the
        // Wi-Fi row therefore shows the already-saved dialog and opens nothing.
        WifiTableDBUtil.getInstance().getDao().create(new WifiTable(app, "Home", "\"HomeNet\""));
        connectWifi("HomeNet");
        WifiRegionActivity region = wifiList();
        region.findViewById(R.id.ly_wifi).performClick();
        assertTrue(dialogTexts().contains(region.getString(R.string.wifi_is_existsno_connect)));
        assertNull(started(region));

        // With no SSID set there is no connection, which gives the no-connection dialog instead.
        connectWifi(null);
        region.findViewById(R.id.ly_wifi).performClick();
        assertTrue(dialogTexts().contains(region.getString(R.string.wifi_no_connect)));
        assertNull(started(region));

        connectWifi("OfficeNet");
        region.findViewById(R.id.ly_wifi).performClick();
        WifiRegionNameActivity name = AppHost.next(region);
        ((EditText) name.findViewById(R.id.ed_wifi_name)).setText("   ");
        // A name of only spaces is refused with a toast and the screen stays open. The table still
        // holds only the row created at the start of this test.
        name.findViewById(R.id.topbar_title_right).performClick();
        assertEquals(name.getString(R.string.wifi_name_nonull), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        assertEquals(1, WifiTableDBUtil.getInstance().getDao().countOf());
    }

    @Test
    public void dormancyHoursSetAlarmsAndAlarmPushesConfigToTag() throws Exception {
        MainActivity main = openMain();
        TagStandIn tag = bindTag(main);
        // The tag's own disconnect-alert switch is turned on as well.
        Setting.setDisConnectAlert(true, tag.getAddress()); // the tag's own alert switch
        toggle(settingsSwitchOf(main, R.id.switch_more_time));
        DormancyActivity dormancy = AppHost.next(main);
        // The stored hours load in the background, so the summary text is awaited before it is
        // read.
        waitFor(() -> text(dormancy, R.id.tv_dormancy_start_end).length() > 0);
        assertEquals("00:00-07:00", text(dormancy, R.id.tv_dormancy_start_end));

        // hours around now: the tag must stay silent now
        String start = hhmm(-60), end = hhmm(60);
        // Tapping the time row opens DormancyNameActivity, and openTimes waits until its start
        // time is filled.
        dormancy.findViewById(R.id.ly_dormancy_time_set).performClick();
        DormancyNameActivity edit = openTimes(dormancy);
        pick(edit, R.id.ly_dormancy_start_time, start, R.id.tv_finish);
        pick(edit, R.id.ly_dormancy_end_time, end, R.id.tv_finish);
        assertEquals(start, text(edit, R.id.tv_dormancy_start_time));
        edit.findViewById(R.id.topbar_title_right).performClick();
        assertTrue(edit.isFinishing());
        DormancyTable row = DormancyTableDBUtil.getInstance().getDao().queryForAll().get(0);
        // Stored times keep a date prefix of 11 characters, date plus space, so substring(11)
        // leaves the five-character HH:mm.
        assertEquals(start, row.getStartTime().substring(11));
        assertEquals(end, row.getEndTime().substring(11));
        assertAlarms(start, end);
        // The app writes the tag's CONFIG value in the background. With a window covering now, the
        // low bit of its first byte must read 0.
        waitFor(() -> (tag.value(TagStandIn.CONFIG)[0] & 1) == 0);
        assertEquals(0, tag.value(TagStandIn.CONFIG)[0] & 1);
        // Pausing and resuming reloads the summary, which must now show the new start and end.
        resume(dormancy);
        waitFor(() -> text(dormancy, R.id.tv_dormancy_start_end).startsWith(start));
        assertEquals(start + "-" + end, text(dormancy, R.id.tv_dormancy_start_end));

        // the clock cannot move: the hours move past now instead, then the end alarm fires
        String later = hhmm(120), latest = hhmm(180);
        // The rows keep a date part, but only the HH:mm part matters, as assertAlarms shows.
        row.setStartTime("2017-12-26 " + later);
        row.setEndTime("2017-12-26 " + latest);
        DormancyTableDBUtil.getInstance().getDao().update(row);
        // Firing the end alarm makes the app reread the row. It then reschedules both alarms for
        // the new hours and writes CONFIG again, with the low bit now 1 because now lies outside
        // the window.
        alarms().fireAlarm(alarm("2"));
        waitFor(() -> (tag.value(TagStandIn.CONFIG)[0] & 1) == 1);
        assertAlarms(later, latest);
        assertEquals(1, tag.value(TagStandIn.CONFIG)[0] & 1);
    }

    @Test
    public void dormancyRefusesEqualTimesAndCancelKeepsTime() throws Exception {
        MainActivity main = openMain();
        toggle(settingsSwitchOf(main, R.id.switch_more_time));
        DormancyActivity dormancy = AppHost.next(main);
        dormancy.findViewById(R.id.ly_dormancy_time_set).performClick();
        DormancyNameActivity edit = openTimes(dormancy);
        // Cancelling the picker leaves the end time at its default of 07:00.
        pick(edit, R.id.ly_dormancy_end_time, "09:15", R.id.iv_cancel);
        assertEquals("07:00", text(edit, R.id.tv_dormancy_end_time));
        // A start equal to the end is refused with a toast. The screen stays open and the stored
        // start keeps its default.
        pick(edit, R.id.ly_dormancy_start_time, "07:00", R.id.tv_finish);
        edit.findViewById(R.id.topbar_title_right).performClick();
        assertEquals(edit.getString(R.string.dormancy_time_notequal), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("2017-12-26 00:00", DormancyTableDBUtil.getInstance().getDao().queryForAll().get(0).getStartTime());
    }

    @Test
    public void dormancyTimeRowOpensBeforeTheStoredTimesHaveLoaded() {
        MainActivity main = openMain();
        toggle(settingsSwitchOf(main, R.id.switch_more_time));
        DormancyActivity dormancy = AppHost.next(main);
        dormancy.findViewById(R.id.ly_dormancy_time_set).performClick();
        // The editor is built straight from the intent without waiting for its times to load.
        // Tapping a row must still show the picker dialog.
        Intent times = shadowOf(dormancy).getNextStartedActivity();
        DormancyNameActivity edit = Robolectric.buildActivity(DormancyNameActivity.class, times).setup().get();
        edit.findViewById(R.id.ly_dormancy_start_time).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private MainActivity openMain() {
        // The guide's button is tapped only if it exists. Either way, the next started activity is
        // taken as the main screen.
        Activity guide = AppHost.launch();
        View button = guide.findViewById(R.id.tv_aty_guide);
        if (button != null) {
            button.performClick();
        }
        return AppHost.next(guide);
    }

    private MainActivity settingsTab() {
        MainActivity main = openMain();
        main.findViewById(R.id.tv_tab_setting).performClick();
        AppHost.idle();
        return main;
    }

    /**
     * Switches the existing main screen to the settings tab and returns one of its switches,
     * without opening a new main screen.
     */
    private static SwitchButton settingsSwitchOf(MainActivity main, int id) {
        main.findViewById(R.id.tv_tab_setting).performClick();
        AppHost.idle();
        return (SwitchButton) main.findViewById(id);
    }

    private WifiRegionActivity wifiList() {
        MainActivity main = settingsTab();
        // Turning the whitelist switch on is what opens the whitelist screen.
        toggle((SwitchButton) main.findViewById(R.id.switch_more_disturb));
        return AppHost.next(main);
    }

    private static void addCurrentWifi(WifiRegionActivity region, String name) throws Exception {
        // The row count before saving lets the wait below know when the reloaded list holds
        // exactly one more entry.
        long before = WifiTableDBUtil.getInstance().getDao().countOf();
        region.findViewById(R.id.ly_wifi).performClick();
        Activity naming = AppHost.next(region);
        ((EditText) naming.findViewById(R.id.ed_wifi_name)).setText(name);
        naming.findViewById(R.id.topbar_title_right).performClick();
        assertTrue(naming.isFinishing());
        // Pausing and resuming the whitelist screen makes it reload its list after the naming
        // screen has finished.
        resume(region);
        ListView list = (ListView) region.findViewById(R.id.mSwipeMenuListView);
        waitFor(() -> list.getAdapter().getCount() == before + 1);
    }

    private static TagStandIn bindTag(MainActivity main) throws Exception {
        // The add button opens the scan screen. The tag advertises and the first list entry is
        // tapped, then the helper waits until the tag is connected and stored as the only device
        // row.
        main.findViewById(R.id.tv_main_add).performClick();
        Activity scan = AppHost.next(main);
        TagStandIn tag = new TagStandIn("iTAG-1", "AA:BB:CC:DD:EE:01", -60);
        tag.advertise();
        AppHost.idle();
        shadowOf((ListView) scan.findViewById(R.id.list)).performItemClick(0);
        waitFor(() -> tag.isConnected() && DeviceTableDBUtil.getInstance().getDao().countOf() == 1);
        assertTrue(tag.isConnected());
        return tag;
    }

    private static DormancyNameActivity openTimes(Activity from) {
        // Waits until the start time is shown, because the editor fills its rows in the
        // background.
        DormancyNameActivity edit = AppHost.next(from);
        waitFor(() -> text(edit, R.id.tv_dormancy_start_time).length() > 0);
        return edit;
    }

    /** Opens a time row's picker, turns the hour and minute wheels, then taps the given button. */
    private static void pick(Activity screen, int rowId, String time, int buttonId) {
        screen.findViewById(rowId).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        // Wheels are collected in layout order, with the hour first and the minute second. For
        // "09:15", substring(0, 2) gives 9 and substring(3) gives 15.
        collect(dialog.getWindow().getDecorView(), null, wheels);
        wheels.get(0).setValue(Integer.parseInt(time.substring(0, 2)));
        wheels.get(1).setValue(Integer.parseInt(time.substring(3)));
        dialog.findViewById(buttonId).performClick();
        AppHost.idle();
        // Both the finish button and the cancel button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String hhmm(int minutesFromNow) {
        // Adds the offset to now and keeps only 24-hour HH:mm, using Locale.US so the digits are
        // ASCII. For example, 23:30 plus 60 minutes gives 00:30.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        return new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Matches an alarm by the "flag" extra of its PendingIntent's saved intent, and fails the test
     * if no alarm carries that flag.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(String flag) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (flag.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("flag"))) {
                return a;
            }
        }
        throw new AssertionError("no alarm " + flag);
    }

    /** Alarm 1 at the next start, alarm 2 at the next end, both broadcast to MyAlarmReceiver. */
    private static void assertAlarms(String start, String end) {
        assertEquals(2, alarms().getScheduledAlarms().size());
        String[] times = {start, end};
        for (int i = 0; i < 2; i++) {
            ShadowAlarmManager.ScheduledAlarm a = alarm("" + (i + 1));
            // Builds today at HH:mm with seconds and milliseconds zeroed, and moves it to tomorrow
            // if that is not after now. For example, at 10:30 a start of 09:30 is expected
            // tomorrow at 09:30.
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[i].substring(0, 2)));
            next.set(Calendar.MINUTE, Integer.parseInt(times[i].substring(3)));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The times are compared to the whole second, with the HH:mm string used as the
            // failure message.
            assertEquals(times[i], next.getTimeInMillis() / 1000, a.triggerAtTime / 1000);
            assertEquals("com.lanrarel.service.MyAlarmReceiver",
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    private static void connectWifi(String ssid) {
        // A fresh WifiInfo is used each time. A null SSID leaves it unset, which reads as no
        // connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        shadowOf((WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void toggle(SwitchButton button) {
        // Advances two simulated seconds after the toggle, so the switch's effects have run before
        // the caller reads state.
        button.toggle();
        AppHost.idleFor(2000);
    }

    private static String started(Activity from) {
        // Takes the next started intent off the queue, so each call sees only what happened since
        // the last one. Returns null when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void resume(Activity activity) {
        // A pause followed by a resume runs the screen's onResume reload without recreating it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppHost.idle();
    }

    /** Drives the main looper while the app's background work (AsyncTask, threads) finishes. */
    private static void waitFor(Callable<Boolean> done) {
        try {
            // Makes up to 300 tries with a real 10 ms sleep each, about three seconds in all. If
            // the condition never holds it returns quietly, and the caller's own assert then
            // fails.
            for (int i = 0; i < 300 && !done.call(); i++) {
                AppHost.idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<String>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out, null);
        return out;
    }

    private static void collect(View v, List<String> texts, List<NumberPicker> wheels) {
        // NumberPicker is checked before the ViewGroup branch, so when wheels are wanted its inner
        // views are not walked. Passing null for either list switches that kind of collection off,
        // and a NumberPicker then falls through to the child walk.
        if (v instanceof NumberPicker && wheels != null) {
            wheels.add((NumberPicker) v);
        } else if (v instanceof TextView && texts != null) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, wheels);
            }
        }
    }

    /** Each row's given name and network name, top to bottom. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // Only the rows currently laid out as children are read, in top-to-bottom order.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvmyName)).getText().toString());
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvWifiName)).getText().toString());
        }
        return out;
    }

    private static View find(View v, String text) {
        ArrayList<View> found = new ArrayList<View>();
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches, and throws if none does.
        return found.get(0);
    }

    /** A finger dragged left across a row, as a person swipes. */
    private static void swipeLeft(View list, View row) {
        // Presses 20 px inside the right edge at the row's vertical middle. It then moves 60 px
        // left every 20 ms five times, and lifts 300 px left of the start after 120 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        AppHost.idle();
    }
}
