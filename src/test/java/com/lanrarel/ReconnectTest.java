/*
 * Checks that a saved tag the app has lost is connected again when it shows up, and that this
 * stops when the row's auto-connect flag is off, while Bluetooth is off, or after disconnectAll
 * and service shutdown. Every test begins from the state start() builds: the main screen open, one
 * tag bound and then dropped, and the looper drained. Tests advance the simulated clock with
 * AppHost.idleFor before the tag advertises again, so the app can start scanning on its own. They
 * then check the link both from the tag's side and through BLETool.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.BLETool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:41";
    private MainActivity main;
    private TagStandIn tag;

    @Before
    public void start() throws Exception {
        main = AppHost.openMain();
        tag = new TagStandIn("ForU keys", ADDRESS, -50);
        // Binding stores the tag as a device row, which is why the reconnect test later counts
        // exactly one row.
        AppHost.bind(main, tag);
        // The link is dropped after binding, so each test starts with a saved but disconnected
        // tag.
        tag.drop();
        AppHost.idle();
    }

    @After
    public void stop() {
        AppHost.shutdown();
    }

    @Test
    public void closingDisconnectsEveryTagAndTheStoppedServiceScansNoMore() throws Exception {
        AppHost.bind(main, new TagStandIn("iTAG", "AA:BB:CC:DD:EE:43", -40));
        AppHost.bind(main, new TagStandIn("iTAG", "AA:BB:CC:DD:EE:44", -40));
        // Two more tags are bound and then cut together, so disconnectAll must reach every open
        // link, not just the last one.
        BLETool.disconnectAll();
        assertFalse(BLETool.isConnected("AA:BB:CC:DD:EE:43"));
        assertFalse(BLETool.isConnected("AA:BB:CC:DD:EE:44"));
        // The service is destroyed by hand and its reference cleared. After ten simulated seconds
        // no LE scan callback may remain registered, so nothing restarts scanning on a timer.
        AppHost.service.destroy();
        AppHost.service = null;
        AppHost.idleFor(10000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void savedTagIsReconnectedWhenItShowsUp() throws Exception {
        assertFalse(BLETool.isConnected(ADDRESS));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.main_disconnected)));
        // Ten simulated seconds pass before the tag advertises, so the reconnect comes from
        // scanning the app starts by itself.
        AppHost.idleFor(10000);
        tag.advertise();
        AppHost.idle();
        assertTrue(tag.isConnected());
        assertTrue(BLETool.isConnected(ADDRESS));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.main_connected)));
        // Reconnecting must reuse the saved row rather than add a second one.
        assertEquals(1, DeviceTableDBUtil.getInstance().getDao().queryForAll().size());
    }

    @Test
    public void onlySavedTagsWithAutoConnectAreReconnected() throws Exception {
        DeviceTable row = DeviceTableDBUtil.getInstance().getDao().queryForAll().get(0);
        row.setAutoConnect(false);
        DeviceTableDBUtil.getInstance().getDao().update(row);
        // The broadcast tells the app that the saved list changed, so it rereads the row with
        // auto-connect off before it scans again.
        AppHost.app().sendBroadcast(new Intent("android.broadcast.BROADCAST_NOTIFY_DATA_SET_CHANGE"));
        AppHost.idleFor(10000);
        AppHost.idle();
        // This address was never saved, so it must stay unconnected even while it advertises.
        TagStandIn stranger = new TagStandIn("iTAG", "AA:BB:CC:DD:EE:42", -40);
        tag.advertise();
        stranger.advertise();
        AppHost.idle();
        assertFalse(tag.isConnected());
        assertFalse(stranger.isConnected());
    }

    @Test
    public void bluetoothBackOnRescans() throws Exception {
        // With the adapter off, twelve simulated seconds pass and the advertisement goes
        // unanswered. Turning it back on must restart scanning with no other call.
        bluetooth(false);
        AppHost.idleFor(12000);
        tag.advertise();
        AppHost.idle();
        assertFalse(tag.isConnected());
        bluetooth(true);
        AppHost.idle();
        tag.advertise();
        AppHost.idle();
        assertTrue(tag.isConnected());
    }

    /**
     * Sets the shadow adapter's state and also sends ACTION_STATE_CHANGED with the matching
     * EXTRA_STATE, because the app learns of the change from that broadcast.
     */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        AppHost.idle();
    }
}
