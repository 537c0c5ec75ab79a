package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.lanrarel.activity.DisconnectAlertActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceLocationTable;
import com.lanrarel.db.DeviceLocationTableDBUtil;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.db.WifiTable;
import com.lanrarel.db.WifiTableDBUtil;
import com.lanrarel.map.GaodeMapUtil;
import com.lanrarel.map.GoogleMapUtil;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.DisConnectAlertChecker;
import com.lanrarel.util.Setting;
import com.lanrarel.util.TImeUtil;
import com.lanrarel.util.WifiUtil;
import com.selletor.library.ble.callback.BLECallBack;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DisconnectAlertTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = AppHost.openMain();
        DeviceTableDBUtil.getInstance().getDao().delete(DeviceTableDBUtil.getInstance().getDao().queryForAll());
        DeviceLocationTableDBUtil.getInstance().getDao().delete(DeviceLocationTableDBUtil.getInstance().getDao().queryForAll());
    }

    /** Binds the tag and turns its disconnect alert on in its settings screen. */
    private void bindWithAlert(TagStandIn tag) {
        AppHost.bind(main, tag);
        ListView list = (ListView) main.findViewById(R.id.lv_main_device);
        // Clicks the row whose address matches this tag, which opens its device screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceTable) list.getAdapter().getItem(i)).getAddress().equals(tag.getAddress())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Activity device = AppHost.next(main);
        device.findViewById(R.id.topbar_menu_right).performClick();
        Activity settings = AppHost.next(device);
        ((SwitchButton) settings.findViewById(R.id.sukeswitch)).toggle();
        // Lets the switch's scheduled work run so the setting is stored before it is asserted.
        AppHost.idleFor(2000);
        AppHost.idle();
        assertTrue(Setting.getDisConnectAlert(tag.getAddress()));
        // Backs out of both screens and lets AppHost close the finished activities, so a later
        // AppHost.next returns the alert rather than these screens.
        settings.findViewById(R.id.topbar_menu_left).performClick();
        device.findViewById(R.id.topbar_menu_left).performClick();
        AppHost.closeFinished();
    }

    /**
     * Reads the vibrator through its Robolectric shadow; an alert vibrates alongside its ring.
     */
    private boolean vibrating() {
        return shadowOf((Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * No started activity and no ring playing means the drop raised no alert.
     */
    private void assertNoAlert() {
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
        assertNull(AppHost.ring());
    }

    /**
     * Exactly one lost-location row must exist for the address; a second row would mean the
     * location was saved twice.
     */
    private DeviceLocationTable lostRow(String address) throws Exception {
        List<DeviceLocationTable> rows = DeviceLocationTableDBUtil.getInstance().getDao().queryForEq("deviceAddress", address);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void droppedTagAlertsSavesWhereAndClosesAgain() throws Exception {
        TagStandIn keys = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:01", -60);
        TagStandIn bag = new TagStandIn("iTAG", "AA:BB:CC:DD:EE:02", -60);
        TagStandIn car = new TagStandIn("ForU car", "AA:BB:CC:DD:EE:03", -60);
        bindWithAlert(keys);
        bindWithAlert(bag);
        bindWithAlert(car);
        // Sets ring 4 for the bag only, which is checked later through the player's raw resource.
        Setting.setRing(4, bag.getAddress());
        android.app.Application app = AppHost.app();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled and the Geocoder primed, the saved row gets a street line once a fix
        // arrives.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address street = new Address(Locale.US);
        street.setAddressLine(0, "1 Harbour Road");
        shadowOf((Geocoder) ReflectionHelpers.getField(GoogleMapUtil.getInstance(), "geocoder"))
                .setFromLocation(Collections.singletonList(street));
        AppHost.idleFor(11000);
        // Thread.sleep passes real time, which idleFor does not. The second test skips this sleep,
        // and there a drop soon after connecting raises no alert on its own.
        Thread.sleep(15500);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call keeps the keys tag's drop silent; the idle call state is restored
        // before the next drop.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        keys.drop();
        AppHost.idle();
        assertNoAlert();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        bag.drop();
        AppHost.idle();
        DisconnectAlertActivity bagAlert = AppHost.next(main);
        String text = AppHost.texts(bagAlert).get(0);
        // The message starts with the tag's name and two spaces, then a time whose year begins
        // with 20.
        assertTrue(text, text.startsWith("iTAG  is disconnected\nTime: 20"));
        assertEquals(R.raw.ring4, AppHost.ring().getSourceResId());
        assertTrue(vibrating());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.05);
        fix.setTime(System.currentTimeMillis());
        // The fix arrives after the alert is up. The row then holds the Geocoder's line, this
        // latitude, map type 0 and a lost time within a minute of now.
        shadowOf(locations).simulateLocation(fix);
        AppHost.idle();
        DeviceLocationTable row = lostRow(bag.getAddress());
        assertEquals("1 Harbour Road", row.getLostLocation());
        assertEquals(22.5, row.getLostLatitude(), 1e-9);
        assertEquals(0, row.getMapType());
        assertTrue(Math.abs(System.currentTimeMillis() - row.getLostTime()) < 60000);

        // the service hears of the bag's disconnect once more while its alert is up: no second alert
        ((BLECallBack) ReflectionHelpers.getField(AppHost.service.get(), "statusListener"))
                .onStatusChange(bag.getAddress(), 5, null);
        AppHost.idle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        // With the zh-rCN qualifier, the car's row is stored with map type 1.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        car.drop();
        AppHost.idle();
        DisconnectAlertActivity carAlert = AppHost.next(main);
        assertTrue(AppHost.texts(carAlert).get(0).startsWith("ForU car  is disconnected"));
        // in China the fix comes through the AMap client, its address through the Geocoder
        assertNotNull(ReflectionHelpers.getField(GaodeMapUtil.getInstance(), "client"));
        Address road = new Address(Locale.CHINA);
        road.setAddressLine(0, "Nanjing Road 1");
        shadowOf((Geocoder) ReflectionHelpers.getField(GoogleMapUtil.getInstance(), "geocoder"))
                .setFromLocation(Collections.singletonList(road));
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        AppHost.idle();
        row = lostRow(car.getAddress());
        assertEquals("Nanjing Road 1", row.getLostLocation());
        assertEquals(1, row.getMapType());

        // Cancelling the bag's alert leaves ring and vibration running while the car's alert is
        // still up.
        bagAlert.findViewById(R.id.dialog_cancel).performClick();
        AppHost.closeFinished();
        assertNotNull(AppHost.ring());
        assertTrue(vibrating());

        // When the car reconnects, its own alert closes. With no alert left, ring and vibration
        // stop.
        AppHost.idleFor(5000);
        car.advertise();
        AppHost.idle();
        assertTrue(car.isConnected());
        assertTrue(carAlert.isFinishing());
        AppHost.closeFinished();
        assertNull(AppHost.ring());
        assertFalse(vibrating());
    }

    @Test
    public void noAlertSoonAfterConnectingWifiOffChecksAndAlertEndsAfter20s() throws Exception {
        TagStandIn keys = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:01", -60);
        bindWithAlert(keys);
        // Only 11 s of scheduler time pass, with none of the first test's real-time sleep.
        AppHost.idleFor(11000);
        keys.drop();
        AppHost.idle();
        assertFalse(keys.isConnected());
        assertNoAlert();

        // A wifi-disabled broadcast makes the app check again, and this time the tag that is still
        // dropped raises its alert.
        AppHost.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        AppHost.idle();
        DisconnectAlertActivity alert = AppHost.next(main);
        assertTrue(AppHost.texts(alert).get(0).startsWith("keys  is disconnected"));
        assertNotNull(AppHost.ring());
        // With no user action, the alert closes after 20 s and the ring and vibration stop.
        AppHost.idleFor(20000);
        assertTrue(alert.isFinishing());
        AppHost.closeFinished();
        assertNull(AppHost.ring());
        assertFalse(vibrating());
    }

    @Test
    public void alertRules() throws Exception {
        Context app = AppHost.app();
        String name = app.getString(R.string.app_name);
        String tag = "AA:BB:CC:DD:EE:09";
        // The per-tag disconnect switch is off by default. Turning it on makes an alert the
        // outcome unless something else silences it.
        assertFalse(DisConnectAlertChecker.isNeedAlert(app, tag));
        Setting.setDisConnectAlert(true, tag);
        assertTrue(DisConnectAlertChecker.isNeedAlert(app, tag));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Saves the connected SSID as a wifi region under the app-name key, which the region and
        // dormancy switches also use.
        WifiTableDBUtil.getInstance().getDao().create(new WifiTable(name, "home", WifiUtil.getConnectWifiName(app)));
        assertTrue(DisConnectAlertChecker.isNeedAlert(app, tag));
        Setting.setWifiRegionAlert(true, name);
        assertFalse(DisConnectAlertChecker.isNeedAlert(app, tag));
        // Only the saved SSID silences the alert, so another network alerts again. The region
        // switch stays on for the rest of the test.
        shadowOf(wifi).setSSID("Cafe");
        assertTrue(DisConnectAlertChecker.isNeedAlert(app, tag));

        long now = System.currentTimeMillis();
        long hour = 3600000L;
        // Edits the first dormancy row, so the table must already hold at least one; the times go
        // through TImeUtil.getTime.
        DormancyTable hours = DormancyTableDBUtil.getInstance().getDao().queryForAll().get(0);
        hours.setStartTime(TImeUtil.getTime(new Date(now - hour)));
        hours.setEndTime(TImeUtil.getTime(new Date(now + hour)));
        DormancyTableDBUtil.getInstance().getDao().update(hours);
        assertTrue(DisConnectAlertChecker.isNeedAlert(app, tag));
        Setting.setDormancyAlert(true, name);
        // Inside the hours with dormancy on, no alert is raised. Hours that start an hour from now
        // do not cover now.
        assertFalse(DisConnectAlertChecker.isNeedAlert(app, tag));
        hours.setStartTime(TImeUtil.getTime(new Date(now + hour)));
        hours.setEndTime(TImeUtil.getTime(new Date(now + 2 * hour)));
        DormancyTableDBUtil.getInstance().getDao().update(hours);
        assertTrue(DisConnectAlertChecker.isNeedAlert(app, tag));
        hours.setStartTime(TImeUtil.getTime(new Date(now + 2 * hour)));
        hours.setEndTime(TImeUtil.getTime(new Date(now + hour)));
        // A start later than the end also silences the alert here, so such a span is not treated
        // as empty.
        DormancyTableDBUtil.getInstance().getDao().update(hours);
        assertFalse(DisConnectAlertChecker.isNeedAlert(app, tag));

        // With the per-tag switch off, nothing alerts whatever else is set.
        Setting.setDisConnectAlert(false, tag);
        Setting.setDormancyAlert(false, name);
        assertFalse(DisConnectAlertChecker.isNeedAlert(app, tag));
    }
}
