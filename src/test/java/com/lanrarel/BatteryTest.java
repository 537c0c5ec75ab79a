package com.lanrarel;

import static org.junit.Assert.assertEquals;

import com.lanrarel.activity.MainActivity;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = AppHost.openMain();
    }

    @After
    public void stop() {
        AppHost.shutdown();
    }

    /**
     * Sets the reported level before binding so that the read made on connect sees it.
     */
    private TagStandIn bind(String address, int battery) throws Exception {
        TagStandIn tag = new TagStandIn("iTAG", address, -50);
        tag.reportBattery(battery);
        AppHost.bind(main, tag);
        return tag;
    }

    @Test
    public void batteryIsReadOnConnectAndEveryMinuteAveraged() throws Exception {
        TagStandIn tag = bind("AA:BB:CC:DD:EE:31", 80);
        assertEquals(80, Setting.getBattery("AA:BB:CC:DD:EE:31"));
        tag.reportBattery(40);
        // At 59 s the new level of 40 is still unread. Only at about 60.5 s does the average of 80
        // and 40 come out as 60.
        AppHost.idleFor(59000);
        assertEquals(80, Setting.getBattery("AA:BB:CC:DD:EE:31"));
        AppHost.idleFor(1500);
        AppHost.idle();
        assertEquals(60, Setting.getBattery("AA:BB:CC:DD:EE:31"));
    }

    @Test
    public void lowMarksAndReadsStopWhenTheTagIsGone() throws Exception {
        TagStandIn low = bind("AA:BB:CC:DD:EE:32", 15);
        TagStandIn empty = bind("AA:BB:CC:DD:EE:33", 5);
        TagStandIn gone = bind("AA:BB:CC:DD:EE:34", 70);
        // The starting levels 15, 5 and 70 give alert values of 10, 0 and 20.
        assertEquals(10, Setting.getBatteryAlertMaxValue("AA:BB:CC:DD:EE:32"));
        assertEquals(0, Setting.getBatteryAlertMaxValue("AA:BB:CC:DD:EE:33"));
        assertEquals(20, Setting.getBatteryAlertMaxValue("AA:BB:CC:DD:EE:34"));

        low.reportBattery(1);
        empty.reportBattery(3);
        gone.reportBattery(30);
        // The dropped tag is no longer read, so its stored 70 stays although it now reports 30.
        gone.drop();
        AppHost.idleFor(61000);
        AppHost.idle();
        // (15+1)/2 gives 8 and (5+3)/2 gives 4, and the low tag's alert value falls to 0.
        assertEquals(8, Setting.getBattery("AA:BB:CC:DD:EE:32"));
        assertEquals(0, Setting.getBatteryAlertMaxValue("AA:BB:CC:DD:EE:32"));
        assertEquals(4, Setting.getBattery("AA:BB:CC:DD:EE:33"));
        assertEquals(70, Setting.getBattery("AA:BB:CC:DD:EE:34"));
        empty.reportBattery(0);
        AppHost.idleFor(60000);
        AppHost.idle();
        // (5+3+0)/3 is 2.67 and is stored as 2, so the average truncates and covers every reading
        // so far.
        assertEquals(2, Setting.getBattery("AA:BB:CC:DD:EE:33"));
    }

    @Test
    public void aReconnectedTagIsStillReadOncePerMinute() throws Exception {
        TagStandIn tag = bind("AA:BB:CC:DD:EE:36", 80);
        tag.drop();
        AppHost.idle();
        AppHost.idleFor(10000);
        tag.advertise();
        AppHost.idle();
        tag.reportBattery(40);
        // This is 61 s after binding but only 51 s after reconnecting, and no read has happened
        // yet, so the minute is counted from the reconnect.
        AppHost.idleFor(51000);
        AppHost.idle();
        assertEquals(80, Setting.getBattery("AA:BB:CC:DD:EE:36"));
        AppHost.idleFor(10000);
        AppHost.idle();
        assertEquals(60, Setting.getBattery("AA:BB:CC:DD:EE:36"));
    }

    @Test
    public void averageIsOverTheLastSixteenReadings() {
        String address = "AA:BB:CC:DD:EE:35";
        Setting.batteryFIFOInit(address);
        for (int i = 0; i < 16; i++) {
            assertEquals(100, Setting.setBatteryFIFO(address, 100));
        }
        // Sixteen 100s then one 0 gives 1500/16 = 93.75, truncated to 93. A second 0 gives 1400/16
        // = 87, so only the last sixteen readings count.
        assertEquals(93, Setting.setBatteryFIFO(address, 0));
        assertEquals(87, Setting.setBatteryFIFO(address, 0));
        // Re-initialising clears the history, so a single 50 averages to 50.
        Setting.batteryFIFOInit(address);
        assertEquals(50, Setting.setBatteryFIFO(address, 50));
    }
}
