package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceLocationTable;
import com.lanrarel.db.DeviceLocationTableDBUtil;
import com.lanrarel.standin.GoogleMapStandIn;
import com.selletor.library.app.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LostRecordsTest {

    @After
    public void stop() {
        AppHost.shutdown();
    }

    @Test
    public void listsTheTenNewestRecordsOfTheMapTypeAndMapsTheNewest() throws Exception {
        AppHost.phone();
        Activity guide = AppHost.launch();
        DeviceLocationTableDBUtil.getInstance().getDao().delete(DeviceLocationTableDBUtil.getInstance().getDao().queryForAll());
        guide.findViewById(R.id.tv_aty_guide).performClick();
        ActivityController<MainActivity> main = AppHost.open(guide);
        main.get().findViewById(R.id.tv_tab_location).performClick();
        AppHost.idle();
        AppHost.idleFor(GoogleMapStandIn.READY_MILLIS);
        AppHost.idle();
        // With no rows, the tab shows the No record toast but still turns on the my-location
        // layer.
        assertEquals("No record", ShadowToast.getTextOfLatestToast());
        GoogleMapStandIn map = Shadow.extract(main.get().findViewById(R.id.mapView_google));
        assertTrue(map.myLocation);

        long start = 1700000000000L;
        // Twelve type-0 rows a minute apart, with latitude rising by 0.01 each, plus one type-1
        // row an hour later.
        for (int i = 0; i < 12; i++) {
            DeviceLocationTableDBUtil.getInstance().getDao().create(
                    new DeviceLocationTable(0, "AA:BB:CC:DD:EE:01", "Street " + i, start + i * 60000L, 22.5 + i / 100.0, 114.0));
        }
        DeviceLocationTableDBUtil.getInstance().getDao().create(
                new DeviceLocationTable(1, "AA:BB:CC:DD:EE:01", "Lu 1", start + 3600000L, 31.2, 121.5));
        Activity lost = AppHost.tap(main, R.id.ly_maplose).get();
        ListView list = (ListView) lost.findViewById(R.id.lvmaplose);
        assertEquals(10, list.getAdapter().getCount());
        List<String> texts = AppHost.texts(lost);
        // Newest first: after the first text, each record's address is followed by its time
        // formatted as yyyy-MM-dd HH:mm:ss.
        assertEquals(Arrays.asList("Street 11", DateUtils.getStringTime("yyyy-MM-dd HH:mm:ss", start + 11 * 60000L),
                "Street 10"), texts.subList(1, 4));
        // The tenth row is Street 2, so the list holds records 11 down to 2 and leaves out the two
        // oldest. The newer type-1 row is not listed.
        assertEquals("Street 2", ((DeviceLocationTable) list.getAdapter().getItem(9)).getLostLocation());

        // back on the main screen the location tab draws the newest record, once per return
        for (int i = 0; i < 2; i++) {
            main.pause().resume();
            AppHost.idle();
        }
        // Two returns still leave a single marker, so redrawing does not pile markers up.
        assertEquals(1, map.markers.size());
        MarkerOptions marker = map.markers.get(0);
        // 22.5 + 11/100 = 22.61, so the marker is Street 11, the newest type-0 row. The camera
        // centres on it at zoom 15.
        assertEquals(22.61, marker.getPosition().latitude, 1e-9);
        assertEquals((Object) R.mipmap.ic_location, ObjectWrapper.unwrap(marker.getIcon().zzb()));
        assertEquals(marker.getPosition(), map.camera.target);
        assertEquals(15f, map.camera.zoom, 0f);
        assertTrue(AppHost.texts(main.get()).contains("Street 11"));
        // Tapping the info window's location button looks for an installed Google map app and
        // toasts when none is found.
        map.infoWindow.findViewById(R.id.ivInfoLocation).performClick();
        assertEquals("No Google map is installed", ShadowToast.getTextOfLatestToast());

        // Under zh-rCN only the type-1 row is listed, and the next resume maps that row instead.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        lost = AppHost.tap(main, R.id.ly_maplose).get();
        assertEquals(1, ((ListView) lost.findViewById(R.id.lvmaplose)).getAdapter().getCount());
        assertEquals("Lu 1", AppHost.texts(lost).get(1));
        main.resume();
        AppHost.idle();
        assertEquals(31.2, map.markers.get(0).getPosition().latitude, 1e-9);
        main.pause();
        // The map view follows the activity into pause and then destroy.
        assertEquals("paused", map.state);
        main.stop().destroy();
        assertEquals("destroyed", map.state);
    }

    @Test
    public void aRecordIsMappedWhenTheMapIsReadyAfterTheQuery() throws Exception {
        // Here the row is stored before the map becomes ready, and the marker still appears once
        // the map is ready.
        AppHost.phone();
        Activity guide = AppHost.launch();
        DeviceLocationTableDBUtil.getInstance().getDao().create(
                new DeviceLocationTable(0, "AA:BB:CC:DD:EE:01", "Street 1", 1700000000000L, 22.5, 114.0));
        guide.findViewById(R.id.tv_aty_guide).performClick();
        MainActivity main = AppHost.next(guide);
        main.findViewById(R.id.tv_tab_location).performClick();
        AppHost.idle();
        AppHost.idleFor(GoogleMapStandIn.READY_MILLIS);
        AppHost.idle();
        GoogleMapStandIn map = Shadow.extract(main.findViewById(R.id.mapView_google));
        assertEquals(22.5, map.markers.get(0).getPosition().latitude, 1e-9);
    }
}
