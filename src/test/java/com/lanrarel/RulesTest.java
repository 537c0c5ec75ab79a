/*
 * Checks the dormancy-window rule and the reminder's ring and vibration. The dormancy checks run
 * against the real clock. minutesFromNow formats a time offset from now through TImeUtil.getTime,
 * and dormantIn replaces every DormancyTable row with one window and then asks
 * DisConnectAlertChecker.isDormancy. The reminder test starts and stops RemiderUtils and reads the
 * player and vibrator through AppHost and the shadows.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.util.DisConnectAlertChecker;
import com.lanrarel.util.TImeUtil;
import com.selletor.library.app.utils.RemiderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String minutesFromNow(int minutes) {
        // The long literal keeps the product in long arithmetic. For example, 60 minutes gives
        // 3,600,000 ms.
        return TImeUtil.getTime(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    private static boolean dormantIn(String start, String end) throws Exception {
        // Every existing row is removed first, so the single new window alone decides the result.
        DormancyTableDBUtil.getInstance().getDao().delete(DormancyTableDBUtil.getInstance().getDao().queryForAll());
        DormancyTableDBUtil.getInstance().getDao().create(new DormancyTable("TagFinder", start, end));
        return DisConnectAlertChecker.isDormancy();
    }

    @Test
    public void dormancyWindowsAcrossAndWithinADay() throws Exception {
        // As these two asserts show, compare_date is true when the first time is later than the
        // second and false when it is earlier.
        assertTrue(TImeUtil.compare_date("2017-12-26 22:00", "2017-12-26 06:00"));
        assertFalse(TImeUtil.compare_date("2017-12-26 00:00", "2017-12-26 07:00"));
        // compare_date2 reads one minute ago as true and two minutes ahead as false.
        assertTrue(TImeUtil.compare_date2(minutesFromNow(-1)));
        assertFalse(TImeUtil.compare_date2(minutesFromNow(2)));
        assertEquals("2017-12-26 22:00", TImeUtil.getTime(TImeUtil.strTran2Date("2017-12-26 22:00")));

        // now inside, whichever way the window falls around midnight
        assertTrue(dormantIn(minutesFromNow(-60), minutesFromNow(60)));
        // a window still to come today, and the long window that ends before now and starts later
        assertFalse(dormantIn(minutesFromNow(60), minutesFromNow(120)));
        // This window starts an hour from now and ends an hour ago, so it wraps past midnight and
        // covers the whole day except the two hours around now. Now falls in that gap, so the
        // result is not dormant.
        assertFalse(dormantIn(minutesFromNow(60), minutesFromNow(-60)));
        DormancyTableDBUtil.getInstance().getDao().delete(DormancyTableDBUtil.getInstance().getDao().queryForAll());
        // With no rows at all, the result is never dormant.
        assertFalse(DisConnectAlertChecker.isDormancy());
    }

    @Test
    public void reminderRingsVibratesAndStops() {
        AppHost.phone();
        Context app = AppHost.app();
        RemiderUtils.getInstance().setRing(true, R.raw.ring3).setVibrator(true);
        // setRing loads ring3 into the player that AppHost.ring exposes. setVibrator starts the
        // vibrator.
        assertEquals(R.raw.ring3, AppHost.ring().getSourceResId());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        RemiderUtils.getInstance().stopRemide();
        // stopRemide releases the player, so ring() returns null, and it cancels the vibration.
        assertNull(AppHost.ring());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
    }
}
