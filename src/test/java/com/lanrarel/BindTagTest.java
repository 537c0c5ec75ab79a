package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.activity.MainActivity;
import com.lanrarel.activity.ScanActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.TagStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindTagTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = AppHost.openMain();
        DeviceTableDBUtil.getInstance().getDao().delete(DeviceTableDBUtil.getInstance().getDao().queryForAll());
    }

    private ScanActivity openScan() {
        main.findViewById(R.id.tv_main_add).performClick();
        ScanActivity scan = AppHost.next(main);
        AppHost.idleFor(6000);
        return scan;
    }

    @After
    public void stop() {
        AppHost.shutdown();
    }

    /**
     * Taps a row the way a user would, with the row view built fresh from the adapter. Idling
     * afterwards lets the connection attempt begin.
     */
    private static void tap(ScanActivity scan, int row) {
        ListView list = (ListView) scan.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppHost.idle();
    }

    @Test
    public void bindsAnAdvertisingTag() throws Exception {
        ScanActivity scan = openScan();
        TagStandIn tag = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:01", -60);
        // Four advertisements from three addresses leave two rows, so repeats and at least one of
        // these names add no row.
        tag.advertise();
        tag.advertise();
        new TagStandIn("Speaker", "AA:BB:CC:DD:EE:02", -50).advertise();
        new TagStandIn("iTAG", "AA:BB:CC:DD:EE:03", -70).advertise();
        AppHost.idle();

        ListView list = (ListView) scan.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle();

        assertTrue(tag.isConnected());
        assertTrue(scan.isFinishing());
        List<DeviceTable> rows = DeviceTableDBUtil.getInstance().getDao().queryForAll();
        assertEquals(1, rows.size());
        // The saved name is "keys" for the advertised "HEkeys".
        assertEquals("keys", rows.get(0).getName());
        assertEquals("AA:BB:CC:DD:EE:01", rows.get(0).getAddress());
        // After binding, the first byte of the tag's AUTH value is 1.
        assertEquals(1, tag.value(TagStandIn.AUTH)[0]);

        // A further idle lets MainActivity refresh its saved-device list from the new row.
        AppHost.idle();
        ListView saved = (ListView) main.findViewById(R.id.lv_main_device);
        assertEquals(1, saved.getAdapter().getCount());
    }

    @Test
    public void fiveSavedTagsRefuseAnother() throws Exception {
        // Five saved rows reach the limit before any scan starts.
        for (int i = 0; i < 5; i++) {
            DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable("AA:BB:CC:DD:EE:2" + i, null, "t" + i, true));
        }
        ScanActivity scan = openScan();
        TagStandIn tag = new TagStandIn("ForU", "AA:BB:CC:DD:EE:31", -60);
        tag.advertise();
        AppHost.idle();
        tap(scan, 0);

        // The tap refuses a sixth tag with the ble_size_5 toast, makes no connection and writes no
        // row.
        assertEquals(scan.getString(R.string.ble_size_5), ShadowToast.getTextOfLatestToast());
        assertFalse(tag.isConnected());
        assertEquals(5, DeviceTableDBUtil.getInstance().getDao().queryForAll().size());
    }

    @Test
    public void silentTagTimesOutAndScanningResumes() throws Exception {
        ScanActivity scan = openScan();
        TagStandIn tag = new TagStandIn("iTAG", "AA:BB:CC:DD:EE:41", -60).silent();
        tag.advertise();
        AppHost.idle();
        tap(scan, 0);
        // No callbacks are registered while connecting, so scanning stops during the attempt.
        assertTrue(scannerCallbacks().isEmpty());

        // The silent tag never answers. Within 10.5 s the attempt gives up with the
        // connect_time_rssi toast, leaves no row and registers the scan again.
        AppHost.idleFor(10500);
        assertEquals(scan.getString(R.string.connect_time_rssi), ShadowToast.getTextOfLatestToast());
        assertFalse(tag.isConnected());
        assertEquals(0, DeviceTableDBUtil.getInstance().getDao().queryForAll().size());
        assertFalse(scannerCallbacks().isEmpty());
    }

    /**
     * Returns the callbacks currently registered on the Robolectric shadow of the default
     * adapter's LE scanner; an empty set means no scan is running.
     */
    private static java.util.Set<?> scannerCallbacks() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }
}
