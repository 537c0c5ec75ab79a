/*
 * A plain holder that BleScanTool fills for each scan result passing its name filter; scanRecord
 * is null when the result carried no record, and every field is public and mutable.
 */
package com.selletor.library.ble.entity;

/**
 * A device seen in an LE scan: advertised name, address, signal strength and raw advertisement.
 */
public class BleDevice {

    public String mDeviceName;
    public String mDeviceAddress;
    public int mRssi;
    public byte[] scanRecord;

    public BleDevice(String deviceName, String deviceAddress, int rssi, byte[] scanRecord) {
        this.mDeviceName = deviceName;
        this.mDeviceAddress = deviceAddress;
        this.mRssi = rssi;
        this.scanRecord = scanRecord;
    }
}
