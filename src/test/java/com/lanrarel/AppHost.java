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

import com.lanrarel.activity.GuideActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.activity.ScanActivity;
import com.lanrarel.service.ForUService;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.BLEScanner;
import com.selletor.library.ble.entity.BleDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the app the way the phone does: launcher activity, bound BleService, started ForUService. */
public final class AppHost {

    public static ServiceController<ForUService> service;
    /** Every sound player the app created, in order. */
    public static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /** The app's AsyncTasks: run by idle() on this thread, so their results are there after it. */
    private static final PausedExecutorService tasks = new PausedExecutorService();

    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bluetooth LE on, the manifest's permissions granted: the phone the app runs on. */
    public static void phone() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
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
        Activity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null && service == null) {
            service = Robolectric.buildService(ForUService.class, started).create().startCommand(0, 1);
            idle();
        }
        return guide;
    }

    /** The sound the app is playing now, or null. */
    public static ShadowMediaPlayer ring() {
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
        }
        return null;
    }

    /** The app's process ends: its service stops (call in @After where a class has several tests). */
    public static void shutdown() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** First launch: the guide, then its button into MainActivity. */
    public static MainActivity openMain() {
        phone();
        Activity guide = launch();
        guide.findViewById(R.id.tv_aty_guide).performClick();
        return next(guide);
    }

    /** Binds the tag as a user does: add, wait for the scan, tap the tag's row. */
    public static void bind(MainActivity main, TagStandIn tag) {
        main.findViewById(R.id.tv_main_add).performClick();
        ScanActivity scan = next(main);
        idleFor(6000);
        tag.advertise();
        idle();
        ListView list = (ListView) scan.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((BleDevice) list.getAdapter().getItem(i)).mDeviceAddress.equals(tag.getAddress())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
        closeFinished();
    }

    /** Opens the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no activity was started from " + from);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the activities opened by next() that have finished, as the system does. */
    public static void closeFinished() {
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(opened)) {
            if (controller.get().isFinishing()) {
                opened.remove(controller);
                controller.pause().stop().destroy();
                idle();
            }
        }
    }

    /** Runs the main looper until the app's background tasks (AsyncTask) have handed back too. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tasks.runAll();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
