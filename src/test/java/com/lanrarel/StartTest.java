/*
 * Covers the first launch: the guide pager and its dots, the default dormancy row, the service's
 * foreground notification, skipping the guide on a later launch, the location permission prompt,
 * and the main screen's tag list and tabs. Each test builds its own state through AppHost, and
 * stop() shuts it down.
 */
package com.lanrarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.activity.DeviceMainActivity;
import com.lanrarel.activity.GuideActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.activity.ScanActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.standin.TagStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stop() {
        AppHost.shutdown();
    }

    /**
     * Reads the resource id the dot's drawable was created from, which shows which dot is marked.
     */
    private static int dot(Activity guide, int id) {
        return shadowOf(((ImageView) guide.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheMainScreen() throws Exception {
        AppHost.phone();
        Activity guide = AppHost.launch();
        assertTrue(guide instanceof GuideActivity);
        // The launch alone must leave the service running with a foreground notification.
        assertNotNull(shadowOf(AppHost.service.get()).getLastForegroundNotification());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page index 2 is the third page, so the text shows guide_3 and dot iv3 changes, while iv1
        // keeps ic_c_a.
        pager.setCurrentItem(2);
        AppHost.idle();
        assertEquals(guide.getString(R.string.guide_3), ((TextView) guide.findViewById(R.id.tv_guide)).getText().toString());
        assertEquals(R.drawable.ic_c_b, dot(guide, R.id.iv3));
        assertEquals(R.drawable.ic_c_a, dot(guide, R.id.iv1));

        // The launch seeds exactly one dormancy row holding the default 00:00 to 07:00 window.
        List<DormancyTable> dormancy = DormancyTableDBUtil.getInstance().getDao().queryForAll();
        assertEquals(1, dormancy.size());
        assertEquals("2017-12-26 00:00", dormancy.get(0).getStartTime());
        assertEquals("2017-12-26 07:00", dormancy.get(0).getEndTime());

        guide.findViewById(R.id.tv_aty_guide).performClick();
        assertTrue(AppHost.next(guide) instanceof MainActivity);
        assertTrue(guide.isFinishing());
        // Leaving the guide starts only the main screen.
        assertNull(AppHost.nextStarted());

        // A second launch of the guide finishes at once and starts the main screen. The dormancy
        // row must not be seeded a second time.
        Activity second = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DormancyTableDBUtil.getInstance().getDao().queryForAll().size());
    }

    @Test
    public void mainScreenAsksForLocationWhenNotGranted() throws Exception {
        AppHost.phone();
        String[] location = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        shadowOf(AppHost.app()).denyPermissions(location);
        Activity guide = AppHost.launch();
        guide.findViewById(R.id.tv_aty_guide).performClick();
        MainActivity main = AppHost.next(guide);
        // The first activity started is skipped, and the second one is the screen that asks for
        // both location permissions.
        AppHost.next(main); // the library's prompt checks for a rationale, then opens the asking one
        Activity prompt = AppHost.next(main);
        assertArrayEquals(location, shadowOf(prompt).getLastRequestedPermission().requestedPermissions);
        // A result of -1 for both means denied. The main screen must stay open and the add button
        // must still work.
        prompt.onRequestPermissionsResult(1, location, new int[]{-1, -1});
        AppHost.idle();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.tv_main_add).performClick();
        assertTrue(AppHost.next(main) instanceof ScanActivity);
    }

    @Test
    public void mainScreenListsTagsWithStateAndOpensThem() throws Exception {
        MainActivity main = AppHost.openMain();
        TagStandIn tag = new TagStandIn("iTAG", "AA:BB:CC:DD:EE:11", -60);
        AppHost.bind(main, tag);
        // A second saved device that was never bound, so it must show as disconnected.
        DeviceTableDBUtil.getInstance().getDao().create(new DeviceTable("AA:BB:CC:DD:EE:12", null, "Bag", true));
        // Takes the pending started intent off the old main screen's queue before a fresh main
        // screen rebuilds the list from the table.
        shadowOf(main).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();

        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("iTAG"));
        // In text order, each device name is followed by its connection state.
        assertEquals(main.getString(R.string.main_connected), texts.get(texts.indexOf("iTAG") + 1));
        assertEquals(main.getString(R.string.main_disconnected), texts.get(texts.indexOf("Bag") + 1));

        ListView list = (ListView) main.findViewById(R.id.lv_main_device);
        // The list order is not assumed. The Bag position is 0 if its text comes before the other
        // name, and 1 otherwise.
        int bag = texts.indexOf("Bag") < texts.indexOf("iTAG") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(bag, null, list), bag, bag);
        assertTrue(AppHost.next(main) instanceof DeviceMainActivity);
        // Opening a row makes that row's device the application's current device.
        assertEquals("AA:BB:CC:DD:EE:12", ForYouApplication.getmDeviceTable().getAddress());

        main.findViewById(R.id.tv_main_add).performClick();
        assertTrue(AppHost.next(main) instanceof ScanActivity);

        main.findViewById(R.id.tv_tab_setting).performClick();
        AppHost.idle();
        // The settings tab shows the content frame and its title. The location tab then replaces
        // that title with its own.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main_content).getVisibility());
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.tab_name_setting)));
        main.findViewById(R.id.tv_tab_location).performClick();
        AppHost.idle();
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.tab_name_location)));
    }
}
