/*
 * Stand-in for a key-finder tag (a Bluetooth LE device), built on Robolectric's Bluetooth shadows.
 * It advertises a name and address with an RSSI to the active LE scans, accepts the GATT
 * connection, offers the battery service 180F (2A19) and the custom service FFE0 (FFE1 auth,
 * FFE2 key status, FFE3 config, FFE4 find), each notifiable one with its 2902 descriptor, keeps
 * what is written, answers reads, and can press its key, report a battery level or drop the link.
 * Like a real device it answers on its own time: every GATT callback is posted to the main looper.
 */
package com.lanrarel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TagStandIn {

    public static final UUID BATTERY_SERVICE = uuid("180F");
    public static final UUID BATTERY_LEVEL = uuid("2A19");
    public static final UUID CUSTOM_SERVICE = uuid("FFE0");
    public static final UUID AUTH = uuid("FFE1");
    public static final UUID KEY_STATUS = uuid("FFE2");
    public static final UUID CONFIG = uuid("FFE3");
    public static final UUID FIND = uuid("FFE4");
    public static final UUID CCCD = uuid("2902");

    private final String name;
    private final String address;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<UUID, byte[]> values = new HashMap<UUID, byte[]>();
    private int rssi;
    private boolean answering = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback relay;

    public TagStandIn(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        values.put(BATTERY_LEVEL, new byte[]{100});
        values.put(AUTH, new byte[]{0});
        values.put(KEY_STATUS, new byte[]{0});
        values.put(CONFIG, new byte[]{0});
        values.put(FIND, new byte[]{0});
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805F9B34FB");
    }

    /** A tag that never answers a connect request (for the connect timeout). */
    public TagStandIn silent() {
        answering = false;
        return this;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    /** Sends one advertisement to every LE scan that is running now. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // There is no length check here: a real advertisement holds at most 31 bytes, so a name
        // over 26 bytes could not be sent in one.
        byte[] adv = new byte[3 + 2 + nameBytes.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (nameBytes.length + 1);
        adv[4] = 0x09;
        System.arraycopy(nameBytes, 0, adv, 5, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The last bytes the app wrote to, or the tag holds in, a characteristic. */
    public byte[] value(UUID characteristic) {
        return values.get(characteristic);
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) {
            shadowOf(gatt).setRssi(rssi);
        }
    }

    /** A key press: FFE2 notifies the value 2. */
    public void pressKey() {
        notifyValue(KEY_STATUS, new byte[]{2});
    }

    /** The battery level (percent) as the tag notifies it on 2A19. */
    public void reportBattery(int percent) {
        notifyValue(BATTERY_LEVEL, new byte[]{(byte) percent});
    }

    /** The tag goes away (out of range or switched off). */
    public void drop() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The tag comes back and accepts the link again on the same gatt. */
    public void reconnect() {
        if (gatt != null) {
            // The link is reported as restored whether or not the app asked for it through connect
            // or autoConnect; a real device cannot bring the link back on its own.
            shadowOf(gatt).notifyConnection(address);
        }
    }

    private void notifyValue(UUID uuid, byte[] value) {
        values.put(uuid, value);
        if (!isConnected()) {
            return;
        }
        BluetoothGattService service = gatt.getService(uuid.equals(BATTERY_LEVEL) ? BATTERY_SERVICE : CUSTOM_SERVICE);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        characteristic.setValue(value);
        // This is sent whether or not the app enabled notifications by writing the 2902
        // descriptor; a real device notifies only after that write.
        relay.onCharacteristicChanged(gatt, characteristic);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addCharacteristic(shadow, battery, BATTERY_LEVEL, true);
        BluetoothGattService custom = new BluetoothGattService(CUSTOM_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addCharacteristic(shadow, custom, AUTH, true);
        addCharacteristic(shadow, custom, KEY_STATUS, true);
        addCharacteristic(shadow, custom, CONFIG, true);
        addCharacteristic(shadow, custom, FIND, true);
        shadow.addDiscoverableService(battery);
        shadow.addDiscoverableService(custom);
        shadow.setRssi(rssi);
        relay = new Relay(shadow.getGattCallback());
        shadow.setGattCallback(relay);
        if (answering) {
            main.post(() -> shadowOf(newGatt).notifyConnection(address));
        }
    }

    private void addCharacteristic(ShadowBluetoothGatt shadow, BluetoothGattService service, UUID uuid, boolean notifiable) {
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | (notifiable ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
        BluetoothGattCharacteristic characteristic = new TagCharacteristic(uuid, properties);
        if (notifiable) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            shadow.allowCharacteristicNotification(characteristic);
        }
        service.addCharacteristic(characteristic);
    }

    /**
     * A characteristic of this tag. The app asks for a read by setting a null value and reading;
     * the tag answers with what it holds.
     */
    private class TagCharacteristic extends BluetoothGattCharacteristic {
        TagCharacteristic(UUID uuid, int properties) {
            super(uuid, properties, PERMISSION_READ | PERMISSION_WRITE);
        }

        @Override
        public boolean setValue(byte[] value) {
            // A null value is replaced by the value the tag holds, whereas the platform's setValue
            // stores null as given.
            return super.setValue(value == null ? values.get(getUuid()) : value);
        }
    }

    /** Hands each GATT event to the app's callback later on the main looper, as a device does. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // On a phone these callbacks arrive on a Bluetooth binder thread unless connectGatt
            // got a handler; here they all run on the main looper.
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            values.put(c.getUuid(), c.getValue());
            main.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            main.post(() -> app.onCharacteristicChanged(g, c));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            main.post(() -> app.onReadRemoteRssi(g, value, status));
        }
    }
}
