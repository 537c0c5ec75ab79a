/*
 * Wraps the platform LE scanner behind one shared instance. init binds the application context and
 * the adapter, and scanLeDevice starts or stops a timed scan. Each result goes from scanCallback
 * to onResult, which applies the name-prefix filter, wraps a match in a BleDevice and hands it to
 * every registered ScanDeviceListener. A delayed finishRunnable on the main-thread handler ends
 * the scan and calls onFinish. mScanning and mScanner are guarded by the instance lock that
 * scanLeDevice and stopScan share.
 */
package com.selletor.library.ble.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.selletor.library.ble.entity.BleDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LE scanning: a scan runs for SCAN_PERIOD, reports each advertisement whose name passes the name
 * filter through onFind, then onFinish. Listener calls run on the main thread.
 */
@SuppressLint("MissingPermission")
public class BleScanTool {

    /**
     * Ten seconds, in milliseconds, before finishRunnable stops the scan.
     */
    private static final long SCAN_PERIOD = 10 * 1000;

    private static BleScanTool instance;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private boolean mScanning;

    /**
     * Copy-on-write lists let filters and listeners change while a notification loop is iterating
     * over them on another thread.
     */
    private final List<String> filterNames = new CopyOnWriteArrayList<String>();
    private final List<ScanDeviceListener> listeners = new CopyOnWriteArrayList<ScanDeviceListener>();
    /**
     * Bound to the main looper, so the timeout and the posted listener calls run on the UI thread
     * whatever thread calls scanLeDevice.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ScanDeviceListener {
        void onFind(BleDevice device);

        void onFinish();
    }

    private BleScanTool() {
    }

    public static synchronized BleScanTool getInstance() {
        if (instance == null) {
            instance = new BleScanTool();
        }
        return instance;
    }

    /**
     * Must run before the other methods; until then the adapter is null, isBluetoothOpen is false
     * and scanLeDevice(true) returns at once. getDefaultAdapter is the fallback when no
     * BluetoothManager is available.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isSupportBLE() {
        // Needs both an adapter and the LE system feature, so it is false before init.
        return mContext != null && mBluetoothAdapter != null
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void addFilterName(String name) {
        // Null and duplicate names are ignored; names act as prefixes in passFilter, and this
        // class has no way to remove them.
        if (name != null && !filterNames.contains(name)) {
            filterNames.add(name);
        }
    }

    public void addScanDeviceListener(ScanDeviceListener listener) {
        // Each listener is added once; clearScanDeviceListener is the only way to drop them, and
        // it drops them all.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearScanDeviceListener() {
        listeners.clear();
    }

    /**
     * true starts a scan of SCAN_PERIOD unless one is running (or Bluetooth is off); false stops
     * it without onFinish.
     */
    public synchronized void scanLeDevice(boolean start) {
        if (start) {
            // A second start during a scan is ignored rather than restarting the timer, so the
            // scan still ends SCAN_PERIOD after the first start.
            if (mScanning || !isBluetoothOpen()) {
                return;
            }
            // getBluetoothLeScanner returns null when Bluetooth is off, which this second check
            // covers if the adapter is switched off between the two calls.
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null) {
                return;
            }
            mScanner = scanner;
            mScanning = true;
            // mScanning is set and the timeout posted before startScan. A failure reported later
            // through onScanFailed is only logged, so mScanning stays true until this runnable
            // clears it.
            mHandler.postDelayed(finishRunnable, SCAN_PERIOD);
            scanner.startScan(scanCallback);
        } else {
            // Removing the pending timeout means a manual stop never leads to onFinish.
            mHandler.removeCallbacks(finishRunnable);
            stopScan();
        }
    }

    private synchronized void stopScan() {
        // The platform stop is skipped while Bluetooth is off, but the flags are reset in every
        // case, so a later start is not blocked.
        if (mScanning && mScanner != null && isBluetoothOpen()) {
            try {
                mScanner.stopScan(scanCallback);
            } catch (Exception e) {
                BLELog.e("stopScan: " + e);
            }
        }
        mScanning = false;
        mScanner = null;
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // The scan is stopped before the listeners are told, so a listener may call
            // scanLeDevice(true) from onFinish to start a new scan.
            stopScan();
            for (ScanDeviceListener listener : listeners) {
                listener.onFinish();
            }
        }
    };

    private boolean passFilter(String name) {
        // An empty filter list accepts every device, nameless ones included. Otherwise a nameless
        // device is dropped, and a name passes when it starts with any filter: filter "TAG"
        // accepts "TAG_01" but not "MYTAG".
        if (filterNames.isEmpty()) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String filter : filterNames) {
            if (name.startsWith(filter)) {
                return true;
            }
        }
        return false;
    }

    private void onResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        // The name in the advertisement is preferred and the name cached on BluetoothDevice is the
        // fallback; both may be null.
        String name = record != null ? record.getDeviceName() : null;
        if (name == null) {
            name = device.getName();
        }
        if (!passFilter(name)) {
            return;
        }
        final BleDevice bleDevice = new BleDevice(name, device.getAddress(), result.getRssi(),
                record != null ? record.getBytes() : null);
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (ScanDeviceListener listener : listeners) {
                    listener.onFind(bleDevice);
                }
            }
        };
        // The call runs directly when already on the main thread and is posted there otherwise, so
        // onFind always runs on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mHandler.post(notify);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Each batched result goes through onResult one by one, with the same filter and
            // delivery.
            for (ScanResult result : results) {
                onResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is only logged; mScanning stays true until finishRunnable resets it
            // after SCAN_PERIOD.
            BLELog.e("scan failed: " + errorCode);
        }
    };
}
