/*
 * Singleton that runs a continuous BLE scan through BleScanTool and keeps a deduplicated list of
 * found devices for a single OnBleScannerListener. startScan registers scanListener and starts
 * scanning. Each onFind either refreshes an existing entry or appends a new one and reports the
 * whole list. When BleScanTool reports a finished scan, the listener is told and scanning restarts
 * from an empty list.
 */
package com.lanrarel.util;

import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.ble.entity.BleDevice;
import com.selletor.library.ble.utils.BLELog;
import com.selletor.library.ble.utils.BleScanTool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BLEScanner {
    private static volatile BLEScanner instance = null;
    /**
     * Copy-on-write list: iterators work on a snapshot, so the list handed to the listener can be
     * read while onFind or stopScan change it.
     */
    private List<BleDevice> bleLis = new CopyOnWriteArrayList<BleDevice>();

    private BLEScanner() {
    }

    public static BLEScanner getInstance() {
        if (instance == null) {
            synchronized (BLEScanner.class) {
                if (instance == null) {
                    instance = new BLEScanner();
                }
            }
        }
        return instance;
    }

    public void stopScan() {
        bleLis.clear();
        BleScanTool.getInstance().scanLeDevice(false);
        // Scan listeners are cleared here, so startScan must add scanListener again each time it
        // runs.
        BleScanTool.getInstance().clearScanDeviceListener();
    }

    public void startScan() {
        DebugLog.i("开始扫描");
        bleLis.clear();
        BleScanTool.getInstance().addScanDeviceListener(scanListener);
        BleScanTool.getInstance().scanLeDevice(true);
    }

    public void addFilterName(String deviceName) {
        BleScanTool.getInstance().addFilterName(deviceName);
    }

    private BleScanTool.ScanDeviceListener scanListener = new BleScanTool.ScanDeviceListener() {

        @Override
        public void onFind(BleDevice device) {
            BLELog.d("新设备-----" + device.mDeviceName + "[" + device.mDeviceAddress + "]");
            boolean isHave = false;
            // 设备是否已经在列表中
            for (int i = 0, size = bleLis.size(); i < size; i++) {
                BleDevice bleDevice = bleLis.get(i);
                if (device.mDeviceAddress.equalsIgnoreCase(bleDevice.mDeviceAddress)) {
                    isHave = true;
                    bleDevice.mRssi = device.mRssi;
                    bleDevice.scanRecord = device.scanRecord;
                    if (listener != null) {
                        listener.onScanUpdate();
                    }
                }
            }
            // Only a first sighting grows the list and triggers onScanDeviceList with the whole
            // list.
            if (!isHave) {
                bleLis.add(device);
                if (listener != null) {
                    // 已更新bluetooth列表
                    BLELog.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>回调可连接的列表:" + bleLis.size() + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    listener.onScanDeviceList(bleLis);
                } else {
                    BLELog.e("错误,listener为空");
                }
            }
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onScanAgan();
            }
            // stopScan then startScan: the list is emptied and scanning restarts, so every device
            // has to be found again after each finished scan.
            stopScan();
            startScan();
        }
    };
    /**
     * There is one listener; setOnBleScannerListener replaces it, and while it is null onFind only
     * logs new devices.
     */
    private OnBleScannerListener listener;

    /**
     * Function：设置扫描结果监听器
     * @param listener
     */
    public void setOnBleScannerListener(OnBleScannerListener listener) {
        this.listener = listener;
    }

    /**
     * 实时更新扫描设备列表
     *
     *
     */
    public interface OnBleScannerListener {
        /**
         * 当列表数据改变时
         */
        public void onScanDeviceList(List<BleDevice> bleLis);

        /**
         * 当列表中某个设备更新时
         */
        public void onScanUpdate();

        /**
         * 重新扫描
         */
        public void onScanAgan();
    }
}
