/*
 * Opens the settings screen of a connected tag from the tag screen's top-right menu, then checks
 * the battery level, the name, the ring choice, the disconnect-alert switch and renaming. The
 * switch helper toggles the switch and lets delayed work run. Each call flips the switch, so
 * callers count toggles from its starting state. visit opens the screen behind a row, runs a step
 * on it, finishes it and resumes settings; the checks after each visit expect that resume to show
 * the new ring or name.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.activity.DeviceSettingActivity;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.RingUtil;
import com.lanrarel.util.Setting;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagSettingsTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:21";
    private TagStandIn tag;
    private ActivityController<DeviceSettingActivity> settings;

    @Before
    public void start() throws Exception {
        tag = new TagStandIn("HEkeys", ADDRESS, -50);
        // The level is reported before the screen opens, and the battery view's power field must
        // then read 80.
        tag.reportBattery(80);
        settings = AppHost.tap(AppHost.openTag(AppHost.openMain(), tag), R.id.topbar_menu_right);
    }

    @After
    public void stop() {
        AppHost.shutdown();
    }

    private String text(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    private SwitchButton alertSwitch() {
        SwitchButton button = (SwitchButton) settings.get().findViewById(R.id.sukeswitch);
        button.toggle();
        // This is scheduler time, not real time: 2000 ms lets delayed work after the toggle run
        // before the caller checks the switch, the tag's CONFIG value and the stored setting.
        AppHost.idleFor(2000);
        AppHost.idle();
        return button;
    }

    /** Leaves for the screen a row opens, runs it, comes back. */
    private void visit(int row, Step step) throws Exception {
        Activity other = AppHost.tap(settings, row).get();
        step.run(other);
        other.finish();
        AppHost.closeFinished();
        settings.resume();
    }

    /**
     * Lets the lambdas passed to visit throw checked exceptions, which Runnable would not allow.
     */
    private interface Step {
        void run(Activity activity) throws Exception;
    }

    @Test
    public void tagSettings() throws Exception {
        assertEquals(80, (int) ReflectionHelpers.getField(settings.get().findViewById(R.id.bttery), "power"));
        assertEquals("keys", text(R.id.tv_setting_device_name));
        assertEquals("Ring 1", text(R.id.tv_ring));

        // From its starting state, one toggle turns the alert on, writes 1 to the tag's CONFIG
        // value and stores true for this address.
        assertTrue(alertSwitch().isChecked());
        assertEquals(1, tag.value(TagStandIn.CONFIG)[0]);
        assertTrue(Setting.getDisConnectAlert(ADDRESS));

        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // ShadowMediaPlayer needs media info for any source it is given. Here every source lasts
        // 1000 ms with no preparation delay, and the create listener keeps each player's shadow
        // for the checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        visit(R.id.setting_line3, ring -> {
            ListView rings = (ListView) ring.findViewById(R.id.lvRingList);
            assertEquals(9, rings.getAdapter().getCount());
            // Rows count from 0. Clicking position 3 plays R.raw.ring3 at once and shows as Ring 4
            // back on settings. The choice is stored for this address only, so another address
            // still gives ring0.
            rings.performItemClick(rings.getAdapter().getView(3, null, rings), 3, 3);
            assertEquals(R.raw.ring3, players.get(0).getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        });
        assertEquals("Ring 4", text(R.id.tv_ring));
        assertEquals(R.raw.ring3, RingUtil.getRingRaw(ADDRESS));
        assertEquals(R.raw.ring0, RingUtil.getRingRaw("AA:BB:CC:DD:EE:22"));

        visit(R.id.setting_line1, rename -> {
            ((EditText) rename.findViewById(R.id.ed_device_name)).setText("  Car keys ");
            rename.findViewById(R.id.topbar_title_right).performClick();
            assertTrue(rename.isFinishing());
        });
        assertEquals("Car keys", DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0).getName());
        assertEquals("Car keys", text(R.id.tv_setting_device_name));
    }

    @Test
    public void alertSettingFollowsTheTagAndEmptyNamesAreIgnored() throws Exception {
        // Two toggles: the first turns the alert on, and the second turns it off, shows the
        // Disconnect alert off dialog and writes 0 to CONFIG.
        alertSwitch();
        assertFalse(alertSwitch().isChecked());
        assertEquals("Disconnect alert off", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
        assertEquals(0, tag.value(TagStandIn.CONFIG)[0]);
        assertFalse(Setting.getDisConnectAlert(ADDRESS));

        // With the tag dropped, a third toggle must not change the stored setting, which stays
        // false.
        tag.drop();
        AppHost.idle();
        alertSwitch();
        assertFalse(Setting.getDisConnectAlert(ADDRESS));

        visit(R.id.setting_line1, rename -> {
            ((EditText) rename.findViewById(R.id.ed_device_name)).setText("   ");
            rename.findViewById(R.id.topbar_title_right).performClick();
            assertFalse(rename.isFinishing());
        });
        assertEquals("keys", DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0).getName());
    }
}
