/*
 * A mutable, serializable record that pairs a caller-chosen tag with one GATT connection, its
 * device and an int connection state. Fields are filled through the three-argument constructor or
 * through the setters.
 */
package com.selletor.library.ble.entity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.io.Serializable;

public class BleObject implements Serializable {
	private static final long serialVersionUID = -5217710157640312976L;

	// 蓝牙设备连接状态

	private int connectionState;

	public int getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(int connectionState) {
		this.connectionState = connectionState;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public BluetoothGatt getBluetoothGatt() {
		return bluetoothGatt;
	}

	public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
		this.bluetoothGatt = bluetoothGatt;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}

	private String tag;
	// 其他信息
	private BluetoothGatt bluetoothGatt;
	private BluetoothDevice bluetoothDevice;

	/**
	 * connectionState is not set here and stays 0.
	 */
	public BleObject(String tag, BluetoothGatt bluetoothGatt,
			BluetoothDevice bluetoothDevice) {
		this.tag = tag;

		this.bluetoothGatt = bluetoothGatt;
		this.bluetoothDevice = bluetoothDevice;
	}

	/**
	 * Every field stays null or 0 until its setter is called.
	 */
	public BleObject() {
	}

}
