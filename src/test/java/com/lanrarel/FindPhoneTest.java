package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import com.lanrarel.activity.FindMeAlertActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.TagStandIn;
import com.selletor.library.app.utils.RemiderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {

    private MainActivity main;
    private TagStandIn tag;

    /**
     * Each press creates a new player, so the newest entry in AppHost.players belongs to this
     * alert.
     */
    private Activity press() {
        tag.pressKey();
        AppHost.idle();
        Activity alert = AppHost.next(main);
        assertTrue(alert instanceof FindMeAlertActivity);
        assertTrue(AppHost.texts(alert).get(0).startsWith("keys is looking for this phone\nTime: 20"));
        assertTrue(reminding());
        assertEquals(R.raw.ring0, AppHost.players.get(AppHost.players.size() - 1).getSourceResId());
        return alert;
    }

    /** Ring, vibration and the flashlight's blinking all on (true) or all off (false); else fails. */
    private boolean reminding() {
        boolean ring = AppHost.players.get(AppHost.players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED;
        boolean vibrating = shadowOf((Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
        Object flashLight = ReflectionHelpers.getField(RemiderUtils.getInstance(), "flashLight");
        // Blinking counts as a pending message 0 on the flashlight's handler, read by reflection.
        boolean flashing = ((Handler) ReflectionHelpers.getField(flashLight, "mHandler")).hasMessages(0);
        assertTrue(ring == vibrating && ring == flashing);
        return ring;
    }

    @Test
    public void keyPressRingsThePhoneUntilNextPressOkOr20s() throws Exception {
        main = AppHost.openMain();
        DeviceTableDBUtil.getInstance().getDao().delete(DeviceTableDBUtil.getInstance().getDao().queryForAll());
        tag = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:01", -60);
        AppHost.bind(main, tag);

        Activity alert = press();
        // After 3 s with no user action the alarm is still running.
        AppHost.idleFor(3000);
        assertTrue(reminding());
        // A second press while the alert is up closes it instead of starting another alert.
        tag.pressKey();
        AppHost.idle();
        assertTrue(alert.isFinishing());
        assertFalse(reminding());
        AppHost.closeFinished();

        alert = press();
        alert.findViewById(R.id.dialog_sure).performClick();
        AppHost.closeFinished();
        assertFalse(reminding());

        alert = press();
        AppHost.idleFor(20000);
        assertTrue(alert.isFinishing());
        assertFalse(reminding());
        AppHost.closeFinished();
        // Nothing further has been started after the last alarm times out.
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
    }
}
