package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.activity.MainActivity;
import com.lanrarel.activity.ScanActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.TagStandIn;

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

    @Test
    public void bindsAnAdvertisingTag() throws Exception {
        ScanActivity scan = openScan();
        TagStandIn tag = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:01", -60);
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
        assertEquals("keys", rows.get(0).getName());
        assertEquals("AA:BB:CC:DD:EE:01", rows.get(0).getAddress());
        assertEquals(1, tag.value(TagStandIn.AUTH)[0]);

        AppHost.idle();
        ListView saved = (ListView) main.findViewById(R.id.lv_main_device);
        assertEquals(1, saved.getAdapter().getCount());
    }
}
