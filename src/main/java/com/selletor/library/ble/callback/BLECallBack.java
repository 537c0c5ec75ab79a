/*
 * Base class for receiving low-level BLE events, which is meant to be subclassed. The int
 * constants 1 to 14 name the event kinds that can be passed as the type argument. Both hooks do
 * nothing by default, so a subclass overrides only the one it needs.
 */
package com.selletor.library.ble.callback;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/** 底层回调函数 */
public abstract class BLECallBack {
	public static final int ACTION_TIMEOUT_CONNECT = 1;
	public static final int ACTION_TIMEOUT_DISCOVERSERVICES = 2;
	public static final int ACTION_STATUS_CONNECTING = 3;
	public static final int ACTION_STATUS_CONNECTED = 4;
	public static final int ACTION_STATUS_DISCONNECTED = 5;
	public static final int ACTION_STATUS_SERVICES_DISCOVERED = 6;
	public static final int ACTION_STATUS_UNKNOWN_ERROR = 7;

	public static final int ACTION_SERVICES_DISCOVERED_ERROR = 8;

	public static final int ACTION_DATA_NOTIFY = 9;
	public static final int ACTION_DATA_WRITE = 10;
	public static final int ACTION_DATA_READ = 11;

	public static final int ACTION_DATA_DESCRIPTOR_READ = 12;
	public static final int ACTION_DATA_DESCRIPTOR_WRITE = 13;

	public static final int ACTION_DATA_RSSI = 14;

	/**
	 * The default body ignores the event and returns false. The meaning of true is left to whoever
	 * dispatches to this listener.
	 */
	public boolean onStatusChange(final String TAG, int type,
			BluetoothGatt gatt) {
		return false;
	}

	/**
	 * The default body ignores the data and returns false. The characteristic UUID and the bytes
	 * arrive together for each event.
	 */
	public boolean onDataChange(final String TAG, int type,
			BluetoothGatt gatt, UUID characteristic, final byte[] bytes) {
		return false;
	}

}
