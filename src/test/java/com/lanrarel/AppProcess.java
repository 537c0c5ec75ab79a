package com.lanrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lanrarel.activity.DeviceMainActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.BLEConnect;
import com.lanrarel.util.BLEScanner;
import com.lanrarel.util.Setting;
import com.selletor.library.ble.entity.BleDevice;
import com.selletor.library.ble.utils.BaseBleTool;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleScanTool;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AppHost's run with the activity lifecycle kept: opened activities can be paused, resumed and are
 * destroyed once finished, as the system does; each test method ends the run (service, activities,
 * the app's process-wide singletons) so the next one starts as a new process.
 */
final class AppProcess {

    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private AppProcess() {
    }

    /** The app's first screen with no tag saved. */
    static MainActivity openMain() throws Exception {
        DeviceTableDBUtil.getInstance().getDao().delete(DeviceTableDBUtil.getInstance().getDao().queryForAll());
        return AppHost.openMain();
    }

    /** Binds the tag and taps its row (the first) on the main screen. */
    static ActivityController<DeviceMainActivity> openTag(MainActivity main, TagStandIn tag) throws Exception {
        bind(main, tag);
        ListView list = (ListView) main.findViewById(R.id.lv_main_device);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return open(main);
    }

    /** Taps a control of the shown activity, which pauses for the one it opens. */
    static <T extends Activity> ActivityController<T> tap(ActivityController<?> shown, int control) throws Exception {
        shown.get().findViewById(control).performClick();
        shown.pause();
        return open(shown.get());
    }

    /** The class of the next activity the app started, null when none. */
    static String nextStarted() {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Opens the activity that the given one asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        AppHost.idle();
        return controller;
    }

    /** Destroys the opened activities that have finished. */
    static void closeFinished() {
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(opened)) {
            if (controller.get().isFinishing()) {
                opened.remove(controller);
                controller.pause().stop().destroy();
                AppHost.idle();
            }
        }
    }

    /** AppHost.bind, with the scan screen destroyed once it has finished. */
    static void bind(MainActivity main, TagStandIn tag) throws Exception {
        main.findViewById(R.id.tv_main_add).performClick();
        Activity scan = open(main).get();
        AppHost.idleFor(6000);
        tag.advertise();
        AppHost.idle();
        ListView list = (ListView) scan.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((BleDevice) list.getAdapter().getItem(i)).mDeviceAddress.equals(tag.getAddress())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        AppHost.idle();
        closeFinished();
    }

    static void end() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        opened.clear();
        if (AppHost.service != null) {
            AppHost.service.destroy();
            AppHost.service = null;
        }
        for (Class<?> type : new Class<?>[]{BleScanTool.class, BLEScanner.class, BLEConnect.class, BleControl.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        BaseBleTool.BLE_HELPER = null;
        ReflectionHelpers.setStaticField(Setting.class, "map", new HashMap<String, Integer[]>());
    }
}
