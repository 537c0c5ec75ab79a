/*
 * Singleton that takes one BLE connection from the connect request through notification setup and
 * an authentication write, then records the device in the local database and reports back through
 * BLEConnectCallBack. connectDevice registers the status listener with BLETool and arms a
 * 10-second watchdog on mHandler. Status events from BLETool then advance or abort the flow. On
 * service discovery, nested callbacks enable key-status and battery notifications before
 * authenticating. The fields activity, connectCallBack, isNoTips and mDeviceAddress are shared
 * state that each connectDevice call overwrites, so a new request replaces the previous caller's
 * callback. Failures cancel the watchdog and restart scanning.
 */
package com.lanrarel.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;

import com.lanrarel.R;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.MXLoading;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.utils.BleScanTool;

import java.util.List;
import java.util.UUID;

public class BLEConnect {

    private static volatile BLEConnect instance = null;

    /**
     * When true, toasts and the loading dialog are not shown. It is set true only by
     * connectDeviceNoTips and reset to false only when connectDevice receives a non-null activity.
     */
    private boolean isNoTips;

    /**
     * Used both as the watchdog delay and as the AlertPrevent period, so a connect attempt that
     * has not authenticated within 10 s is abandoned.
     */
    public static final int MAX_CONNECT_DELAY_MILLIS = 10000;

    /**
     * Needed for the loading dialog and the data-set-change broadcast; it is null for no-tips
     * connections.
     */
    private Activity activity;

    private BLEConnectCallBack connectCallBack;

    /**
     * Address of the attempt in progress; it is cleared after a successful authentication, so a
     * null value afterwards means nothing is pending.
     */
    private String mDeviceAddress;

    public String getConnectingAddress() {
        return mDeviceAddress;
    }

    private BLEConnect() {}

    public static BLEConnect getInstance() {
        if(instance == null) {
            synchronized (BLEConnect.class) {
                if(instance == null) {
                    instance = new BLEConnect();
                }
            }
        }
        return instance;
    }
    /**
     * Function：连接设备
     * @param activity
     * @param deviceAddress
     */
    public void connectDevice(Activity activity, String deviceAddress, String tag, BLEConnectCallBack callBack) {
        // With a null activity the previous isNoTips value is kept, which is how
        // connectDeviceNoTips keeps its true flag through this call.
        if (activity != null) {
            this.isNoTips = false;
        }
        this.connectCallBack = callBack;
        this.activity = activity;
        // Scanning is stopped before connecting; errReScanner restarts it if the attempt fails.
        BleScanTool.getInstance().scanLeDevice(false);
        this.mDeviceAddress = deviceAddress;
        BLETool.connect(deviceAddress, tag);

        // The status listener is removed again only after authentication succeeds.
        BLETool.addCallback(listener);

        // Removing any pending watchdog first keeps only one timeout armed when connectDevice is
        // called again. The tag travels in msg.obj so that the timeout disconnects the right
        // device.
        mHandler.removeMessages(0);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, tag), MAX_CONNECT_DELAY_MILLIS);

        // 阻止断开弹窗
        AlertPrevent.startPrevent(MAX_CONNECT_DELAY_MILLIS);
    }

    /**
     * Function：连接设备（不要提示）
     * @param deviceAddress
     */
    public void connectDeviceNoTips(String deviceAddress, String tag, BLEConnectCallBack callBack) {
        this.isNoTips = true;
        // Sets the flag before delegating because the null activity passed below leaves isNoTips
        // untouched.
        connectDevice(null, deviceAddress, tag, callBack);
    }

    /**
     * Function：错误重新扫描
     */
    private void errReScanner() {
        DebugLog.e("连接失败,重新扫描");
        // 连接失败,重新扫描
        BleScanTool.getInstance().scanLeDevice(true);
    }

    /**
     * Watchdog: runs when no success or failure event cancelled message 0 within
     * MAX_CONNECT_DELAY_MILLIS. It reports onAuthError, hides the UI and disconnects the tagged
     * device.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Lifts the AlertPrevent flag on a background thread 2 s later instead of right away,
            // so it stays raised briefly after the forced disconnect below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AlertPrevent.stopPrevent();
                }
            }).start();
            if (connectCallBack != null) {
                connectCallBack.onAuthError();
            }
            if (!isNoTips) {
                MXToast.tip(R.string.connect_time_rssi);
            }
            MXLoading.dismiss();
            // The tag stored by obtainMessage(0, tag) identifies which connection to drop.
            BLETool.disconnect((String) msg.obj);
        };
    };
    /**
     * 蓝牙回调
     */
    private BLECallBack listener = new BLECallBack() {
        // Central status handler: failures cancel the watchdog and rescan, CONNECTING re-arms it,
        // and SERVICES_DISCOVERED starts the notification and authentication chain. It always
        // returns false.
        @Override
        public boolean onStatusChange(String tag, int action, BluetoothGatt gatt) {
            switch (action) {
                // Both the connect timeout and the service-discovery timeout fall into one branch:
                // toast unless isNoTips, then hide loading, cancel the watchdog and rescan.
                // onAuthError is not called on this path.
                case BLECallBack.ACTION_TIMEOUT_CONNECT:
                case BLECallBack.ACTION_TIMEOUT_DISCOVERSERVICES:     // 连接超时
                    if (!isNoTips) {    // 如果不是没有提示
                        MXToast.tip(R.string.connect_time_rssi);
                    }
                    MXLoading.dismiss();
                    DebugLog.e("连接超时");
                    mHandler.removeMessages(0);
                    // 重新扫描
                    errReScanner();
                    break;
                // Unlike the timeout branch, a disconnect also calls onRefresh so the caller can
                // redraw the connection state.
                case BLECallBack.ACTION_STATUS_DISCONNECTED:	// 已断开连接
                    DebugLog.e("已断开连接");
                    if (!isNoTips) {    // 如果不是没有提示
                        MXToast.tip(R.string.is_disconnect);
                    }
                    MXLoading.dismiss();
                    mHandler.removeMessages(0);
                    if (connectCallBack != null) {
                        connectCallBack.onRefresh();
                    }
                    // 重新扫描
                    errReScanner();
                    break;
                case BLECallBack.ACTION_STATUS_CONNECTED:	// 已连接
                    DebugLog.e("已连接");
                    if (connectCallBack != null) {
                        connectCallBack.onRefresh();
                    }
                    break;
                // Only connections with tips re-arm the 10 s watchdog from this point and show the
                // loading dialog. That branch reads activity, which a tips connection started
                // through connectDevice supplies.
                case BLECallBack.ACTION_STATUS_CONNECTING: // 连接中
                    DebugLog.e("连接中...");
                    if (!isNoTips) {    // 如果不是没有提示
                        mHandler.removeMessages(0);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, tag), MAX_CONNECT_DELAY_MILLIS);
                        MXLoading.show(activity, activity.getString(R.string.connecting));
                    }
                    break;
                // Authentication waits until services are known, because the characteristics it
                // writes belong to discovered services.
                case BLECallBack.ACTION_STATUS_SERVICES_DISCOVERED:     // 服务已发现
                    DebugLog.e("正在开启通知");
                    toEnableNotify(tag);
                    break;
                // Same cleanup as a disconnect, plus a generic error toast; onRefresh runs after
                // the rescan is started.
                case BLECallBack.ACTION_STATUS_UNKNOWN_ERROR:      // 未知错误
                    DebugLog.e("未知错误");
                    if (!isNoTips) {
                        MXToast.tip(R.string.unknow_err);
                    }
                    MXLoading.dismiss();
                    mHandler.removeMessages(0);
                    // 重新扫描
                    errReScanner();
                    if (connectCallBack != null) {
                        connectCallBack.onRefresh();
                    }
                    break;
            }
            return false;
        }

        /**
         * Function：开启通知
         */
        private void toEnableNotify(String tag) {
            // Steps run strictly in order: key-status notification, then battery notification,
            // then authentication. Each step starts only once the previous descriptor write is
            // reported, so the GATT operations do not overlap.
            BLETool.notifyKeyStatus(tag, new BLECallBack() {
                @Override
                public boolean onDataChange(String tag, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                    if (action == BLECallBack.ACTION_DATA_DESCRIPTOR_WRITE) {
                        BLETool.notifyBattery(tag, new BLECallBack() {
                            @Override
                            public boolean onDataChange(String tag, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                                if (action == BLECallBack.ACTION_DATA_DESCRIPTOR_WRITE) {
                                    DebugLog.e("开启通知成功,正在认证用户");
                                    toUserAuthNew(tag);
                                }
                                // Returns true whatever the action, so this callback returns true
                                // even for events that are not the descriptor write.
                                return true;
                            }
                        });
                    }
                    return true;
                }
            });
        }

        /**
         * 用户验证
         */
        private void toUserAuth(String tag) {
            // Three-step handshake: write command 1 with bytes 1..4, read the reply, and, if its
            // first byte is 2, echo reply bytes 1..4 back with command 2. Success is the write
            // acknowledgement whose first byte is 2. The reply must hold at least five bytes.
            BLETool.writeAuth(tag, new byte[]{1, 2, 3, 4}, (byte) 1, new BLECallBack() {
                @Override
                public boolean onDataChange(String tag, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                    boolean result = false;
                    if (action == BLECallBack.ACTION_DATA_WRITE) {
                        BLETool.readAuth(tag, new BLECallBack() {
                            @Override
                            public boolean onDataChange(String tag, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                                boolean result = false;
                                // Each nested callback returns true only after it has acted on its
                                // expected action; otherwise it returns false.
                                if (action == BLECallBack.ACTION_DATA_READ && data[0] == 2) {
                                    BLETool.writeAuth(tag, new byte[]{data[1], data[2], data[3], data[4]}, (byte) 2, new BLECallBack() {
                                        @Override
                                        public boolean onDataChange(String tag, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                                            boolean result = false;
                                            if (action == BLECallBack.ACTION_DATA_WRITE && data[0] == 2) {
                                                MXLoading.dismiss();
                                                DebugLog.i("认证成功");
                                                // 设置电量提醒值为20
                                                Setting.setBatteryAlertMaxValue(20, tag);
                                                // Database handling and notification here are the
                                                // same as in toUserAuthNew.
                                                BLETool.removeCallback(listener);
                                                DeviceTable deviceTable = null;
                                                try {
                                                    BluetoothDevice device = BLETool.getDevice(tag);
                                                    String address = device.getAddress();
                                                    List<DeviceTable> list = DeviceTableDBUtil.getInstance().getDao().queryForEq("address", address);
                                                    if (list != null && list.size() != 0) {
                                                        DebugLog.e("数据库有");
                                                        for (DeviceTable tab : list) {
                                                            if (tab.getAddress().equalsIgnoreCase(address)) {
                                                                deviceTable = tab;
                                                            }
                                                        }
                                                    } else {
                                                        DebugLog.e("数据库没有");
                                                        String name = device.getName();
                                                        deviceTable = new DeviceTable(address,  null, name, true);
                                                        DeviceTableDBUtil.getInstance().getDao().create(deviceTable);
                                                    }

                                                    mHandler.removeMessages(0);
                                                    if (activity!=null) {
                                                        BroadCastUtils.sendBroadCast(activity, Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
                                                    }
                                                    BroadCastUtils.sendBroadCast(Constants.BROADCAST_CAN_COMMUNICATION, "address", address);//广播发送
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    mHandler.removeMessages(0);
                                                    // 重新扫描
                                                    errReScanner();
                                                }
                                                if (connectCallBack != null && deviceTable != null) {
                                                    connectCallBack.onAuthed(deviceTable);
                                                }
                                                mDeviceAddress = null;
                                                result = true;
                                            }
                                            return result;
                                        }
                                    });
                                    result = true;
                                }
                                return result;
                            }
                        });
                        result = true;
                    }
                    return result;
                }
            });
        }

        /**
         * 用户验证2
         */
        private void toUserAuthNew(String tag) {
            // Single-step authentication: the acknowledgement of a command-1 write of bytes 1..4
            // counts as success. There is no read-back check.
            BLETool.writeAuth(tag, new byte[]{1, 2, 3, 4}, (byte) 1, new BLECallBack() {
                @Override
                public boolean onDataChange(String tag, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                    boolean result = false;
                    if (action == BLECallBack.ACTION_DATA_WRITE) {
                        MXLoading.dismiss();
                        DebugLog.i("认证成功");
                        // 设置电量提醒值为20
                        Setting.setBatteryAlertMaxValue(20, tag);
                        // Detaching the status listener here means later disconnects of this
                        // device no longer reach onRefresh or trigger a rescan from this class.
                        BLETool.removeCallback(listener);
                        DeviceTable deviceTable = null;
                        try {
                            BluetoothDevice device = BLETool.getDevice(tag);
                            String address = device.getAddress();
                            // Looks up rows by address; when several rows match ignoring case, the
                            // last one in the list is used.
                            List<DeviceTable> list = DeviceTableDBUtil.getInstance().getDao().queryForEq("address", address);
                            if (list != null && list.size() != 0) {
                                DebugLog.e("数据库有");
                                for (DeviceTable tab : list) {
                                    if (tab.getAddress().equalsIgnoreCase(address)) {
                                        deviceTable = tab;
                                    }
                                }
                            } else {
                                DebugLog.e("数据库没有");
                                String name = device.getName();
                                // 去掉名称的"HE"前缀
                                if(name != null && name.length() > 0 && name.startsWith("HE")) {
                                    // Strips a leading HE before storing the name, so HE1234 is
                                    // saved as 1234. A name of exactly HE becomes empty.
                                    name = name.substring(2, name.length());
                                }
                                // New rows store a null second field and true for the last one.
                                deviceTable = new DeviceTable(address,  null, name, true);
                                DeviceTableDBUtil.getInstance().getDao().create(deviceTable);
                            }

                            // The watchdog is cancelled only after the database step succeeds; on
                            // an exception the catch block cancels it instead and restarts
                            // scanning.
                            mHandler.removeMessages(0);
                            if (activity!=null) {
                                BroadCastUtils.sendBroadCast(activity, Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
                            }
                            // Announces the address of the now usable device to other components.
                            BroadCastUtils.sendBroadCast(Constants.BROADCAST_CAN_COMMUNICATION, "address", address);//广播发送
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.removeMessages(0);
                            // 重新扫描
                            errReScanner();
                        }
                        // onAuthed is skipped when the database lookup threw, or when no returned
                        // row matched the address.
                        if (connectCallBack != null && deviceTable != null) {
                            connectCallBack.onAuthed(deviceTable);
                        }
                        // Cleared after both the success path and the exception path, so
                        // getConnectingAddress returns null once this step has run.
                        mDeviceAddress = null;
                        result = true;
                    }
                    return result;
                }
            });
        }
    };

    /**
     * 连接回调接口
     *
     */
    public interface BLEConnectCallBack {
        /**
         * 连接已授权
         */
        void onAuthed(DeviceTable dt);

        /**
         * 授权失败
         */
        void onAuthError();

        /**
         * 刷新连接状态
         */
        void onRefresh();
    }
}
