package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceLocationTable;
import com.lanrarel.db.DeviceLocationTableDBUtil;
import com.selletor.library.app.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LostRecordsTest {

    /**
     * Without Google Play services the map never becomes ready, so the tab is opened while there
     * is no record yet (with a record it stops at the map: see the report).
     */
    @Test
    public void listsTheTenNewestRecordsOfTheMapType() throws Exception {
        MainActivity main = AppHost.openMain();
        DeviceLocationTableDBUtil.getInstance().getDao().delete(DeviceLocationTableDBUtil.getInstance().getDao().queryForAll());
        main.findViewById(R.id.tv_tab_location).performClick();
        AppHost.idle();
        assertEquals("No record", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(main).toString().contains("Google Play services"));

        long start = 1700000000000L;
        for (int i = 0; i < 12; i++) {
            DeviceLocationTableDBUtil.getInstance().getDao().create(
                    new DeviceLocationTable(0, "AA:BB:CC:DD:EE:01", "Street " + i, start + i * 60000L, 22.5, 114.0));
        }
        DeviceLocationTableDBUtil.getInstance().getDao().create(
                new DeviceLocationTable(1, "AA:BB:CC:DD:EE:01", "Lu 1", start + 3600000L, 31.2, 121.5));
        main.findViewById(R.id.ly_maplose).performClick();
        Activity lost = AppHost.next(main);
        ListView list = (ListView) lost.findViewById(R.id.lvmaplose);
        assertEquals(10, list.getAdapter().getCount());
        List<String> texts = AppHost.texts(lost);
        assertEquals(Arrays.asList("Street 11", DateUtils.getStringTime("yyyy-MM-dd HH:mm:ss", start + 11 * 60000L),
                "Street 10"), texts.subList(1, 4));
        assertEquals("Street 2", ((DeviceLocationTable) list.getAdapter().getItem(9)).getLostLocation());

        RuntimeEnvironment.setQualifiers("zh-rCN");
        main.findViewById(R.id.ly_maplose).performClick();
        lost = AppHost.next(main);
        assertEquals(1, ((ListView) lost.findViewById(R.id.lvmaplose)).getAdapter().getCount());
        assertEquals("Lu 1", AppHost.texts(lost).get(1));
    }
}
