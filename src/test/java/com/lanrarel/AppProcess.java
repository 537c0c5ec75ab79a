package com.lanrarel;

import com.lanrarel.util.BLEConnect;
import com.lanrarel.util.BLEScanner;
import com.lanrarel.util.Setting;
import com.selletor.library.ble.utils.BaseBleTool;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleScanTool;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** Each test method is a new run of the app: ends this one's service and drops its process-wide singletons. */
final class AppProcess {

    private AppProcess() {
    }

    static void end() {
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
