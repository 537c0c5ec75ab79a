/*
 * Drives the whole app under Robolectric as a user would. phone prepares a device with LE on,
 * permissions granted and media players recorded, and launch starts the guide activity and the
 * service it asks for. next, open and tap then follow each activity the app starts, keeping their
 * controllers in opened. idle runs the main looper together with the paused AsyncTask executor, so
 * chains of background work complete. shutdown tears everything down and clears the process-wide
 * singletons, so tests in one class share no state. The expected order is phone, then launch or
 * openMain, then the navigation helpers, then shutdown.
 */
package com.lanrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.activity.DeviceMainActivity;
import com.lanrarel.activity.GuideActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.activity.ScanActivity;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.service.ForUService;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.BLEConnect;
import com.lanrarel.util.BLEScanner;
import com.lanrarel.util.Setting;
import com.selletor.library.ble.entity.BleDevice;
import com.selletor.library.ble.utils.BaseBleTool;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleScanTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Runs the app the way the phone does: launcher activity, bound BleService, started ForUService. */
public final class AppHost {

    /**
     * Kept across tests in the same JVM; launch compares its application with the current one to
     * spot a service left from an earlier test.
     */
    public static ServiceController<ForUService> service;
    /** Every sound player the app created, in order. */
    public static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /** The app's AsyncTasks: run by idle() on this thread, so their results are there after it. */
    private static final PausedExecutorService tasks = new PausedExecutorService();

    /**
     * Controllers of activities reached through open(), oldest first. shutdown destroys them
     * newest first and closeFinished removes finished ones; the guide built in launch is never
     * added.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bluetooth LE on, the manifest's permissions granted: the phone the app runs on. */
    public static void phone() {
        players.clear();
        // Every media source gets a one-hour duration (3600000 ms) and no preparation delay, so a
        // started sound does not reach its end during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Each MediaPlayer created afterwards is recorded in creation order; ring() reads this
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // AsyncTasks go to the paused executor instead of a background thread, so they run only
        // inside idle().
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
    }

    /** Taps the launcher icon: GuideActivity starts; BleService binds; ForUService starts when asked. */
    public static Activity launch() {
        if (service != null && service.get().getApplication() != app()) {
            // a new test's app: the last one's service and LE scan are gone
            service = null;
            BLEScanner.getInstance().stopScan();
        }
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        opened.clear();
        // setup() takes the activity through create, start, postCreate, resume and visible, and
        // the manifest's launcher intent gives it the action and categories it gets from the home
        // screen.
        Activity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        idle();
        // Only the first queued service start is honoured, and only when no service is live; later
        // start requests stay in the queue.
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null && service == null) {
            // startCommand(0, 1) means no flags and start id 1, as for the first start of a
            // service.
            service = Robolectric.buildService(ForUService.class, started).create().startCommand(0, 1);
            idle();
        }
        return guide;
    }

    /** The sound the app is playing now, or null. */
    public static ShadowMediaPlayer ring() {
        // When several players are started, the earliest created wins; null means nothing is
        // sounding.
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
        }
        return null;
    }

    /**
     * The app's process ends (call in @After where a class has several tests): screens and service
     * are destroyed and the process-wide singletons dropped, so the next test starts a new process.
     */
    public static void shutdown() {
        // Controllers are destroyed newest first, as a back stack unwinds, and one whose activity
        // is already destroyed is skipped.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        opened.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        for (Class<?> type : new Class<?>[]{BleScanTool.class, BLEScanner.class, BLEConnect.class, BleControl.class}) {
            // Nulling each static instance field makes the next getInstance build a fresh object
            // for the next test's application.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        BaseBleTool.BLE_HELPER = null;
        // Setting.map is swapped for an empty map of the same type, which drops values cached by
        // the last test.
        ReflectionHelpers.setStaticField(Setting.class, "map", new HashMap<String, Integer[]>());
    }

    /** Binds the tag and taps its row (the first) on the main screen. */
    public static ActivityController<DeviceMainActivity> openTag(MainActivity main, TagStandIn tag) throws Exception {
        bind(main, tag);
        ListView list = (ListView) main.findViewById(R.id.lv_main_device);
        // The row view comes fresh from the adapter, not from the screen; performItemClick still
        // calls the list's item click listener with position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Follows the activity that main started in answer to the tap.
        return open(main);
    }

    /** Taps a control of the shown activity, which pauses for the one it opens. */
    public static <T extends Activity> ActivityController<T> tap(ActivityController<?> shown, int control) {
        shown.get().findViewById(control).performClick();
        // Only pausing the shown activity, not stopping it, mirrors what the system does before
        // the new one comes up.
        shown.pause();
        return open(shown.get());
    }

    /** The class of the next activity the app started, null when none. */
    public static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Consumes the intent, so a second call returns the next one or null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** First launch (no tag saved): the guide, then its button into MainActivity. */
    public static MainActivity openMain() throws Exception {
        phone();
        Activity guide = launch();
        // All saved tags are deleted after launch, so the main screen opened next starts with no
        // bound tag whatever an earlier test stored.
        DeviceTableDBUtil.getInstance().getDao().delete(DeviceTableDBUtil.getInstance().getDao().queryForAll());
        guide.findViewById(R.id.tv_aty_guide).performClick();
        return next(guide);
    }

    /** Binds the tag as a user does: add, wait for the scan, tap the tag's row. */
    public static void bind(MainActivity main, TagStandIn tag) {
        main.findViewById(R.id.tv_main_add).performClick();
        ScanActivity scan = next(main);
        // Advances the main looper clock by 6000 ms, running the work the scan screen scheduled in
        // that span, before the tag is made to advertise.
        idleFor(6000);
        tag.advertise();
        idle();
        ListView list = (ListView) scan.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by address, not by name; every matching row is clicked, because the
            // loop does not stop at the first match.
            if (((BleDevice) list.getAdapter().getItem(i)).mDeviceAddress.equals(tag.getAddress())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
        // Screens that finished during binding are destroyed here, so opened holds only live
        // activities afterwards.
        closeFinished();
    }

    /** Opens the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T next(Activity from) {
        // Hands back only the activity; its controller still goes into opened for shutdown.
        return AppHost.<T>open(from).get();
    }

    /** next(), keeping the activity's lifecycle controller. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Activity from) {
        // The activity's own queue of started intents is checked first, then the application's.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) {
            // The message names the screen that was expected to navigate.
            throw new AssertionError("no activity was started from " + from);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the full launch lifecycle with the app's own intent, so extras put in
            // by the caller reach onCreate.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the activities opened by next() that have finished, as the system does. */
    public static void closeFinished() {
        // Iterates over a copy because finished controllers are removed from opened inside the
        // loop.
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(opened)) {
            if (controller.get().isFinishing()) {
                opened.remove(controller);
                controller.pause().stop().destroy();
                // Idling after each destroy lets work posted by onDestroy run before the next
                // controller is checked.
                idle();
            }
        }
    }

    /** Runs the main looper until the app's background tasks (AsyncTask) have handed back too. */
    public static void idle() {
        // Twenty rounds let a chain of hand-offs settle. For example, a main-thread step that
        // starts an AsyncTask whose result posts more main-thread work needs two rounds.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tasks.runAll();
            try {
                // The 5 ms real-time pause gives threads outside the looper time to post their
                // results before the next pass.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // A last pass runs whatever the final runAll posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Unlike idle(), this advances the looper's fake clock so that delayed messages due within
        // millis run; AsyncTasks are not run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        // Starts at the decor view, so text outside the content layout, such as an action bar
        // title, is included.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped along with their whole subtree, matching what a
        // person can see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews, so their labels and contents count; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth first with the parent before its children, which gives layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
