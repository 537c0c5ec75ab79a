/*
 * Runs as a foreground service that keeps bound Bluetooth tags connected and raises alerts for
 * them. onCreate wires everything up: both location providers, BLE status and notify callbacks
 * (added once the BLE SDK runs), app broadcasts, a Wi-Fi receiver, EventBus, and a forced rescan
 * every 10 s that starts 5 s after creation. Scan results are matched against deviceList, which
 * toLoadDeviceList loads from the database, and bound auto-connect tags are connected while
 * scanning pauses. A qualifying disconnect adds the address to tagList, starts a location fix and
 * shows the disconnect alert; the next fix writes one location row per tagged address and clears
 * tagList. It also polls each connected tag's battery every 60 s, shows the find-phone alert on a
 * key press, and sets or cancels daily alarms from EventBus events.
 */
package com.lanrarel.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.blankj.ALog;
import com.lanrarel.R;
import com.lanrarel.activity.DisconnectAlertActivity;
import com.lanrarel.activity.FindMeAlertActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.db.DeviceLocationTable;
import com.lanrarel.db.DeviceLocationTableDBUtil;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.map.GaodeMapUtil;
import com.lanrarel.map.GoogleMapUtil;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.AlertPrevent;
import com.lanrarel.util.BLEConnect;
import com.lanrarel.util.BLEScanner;
import com.lanrarel.util.BLETool;
import com.lanrarel.util.BLEUUID;
import com.lanrarel.util.Constants;
import com.lanrarel.util.DisConnectAlertChecker;
import com.lanrarel.util.MapTypeChecker;
import com.lanrarel.util.PhoneStateUtil;
import com.lanrarel.util.RepeatPrevent;
import com.lanrarel.util.RingUtil;
import com.lanrarel.util.Setting;
import com.lanrarel.util.TImeUtil;
import com.google.android.gms.location.LocationListener;
import com.selletor.library.app.utils.ActivityManager;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.DateUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.RemiderUtils;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.callback.BleOpenListener;
import com.selletor.library.ble.entity.BleDevice;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both location callbacks, so the AMap and Google Play providers each report to their
 * own onLocationChanged overload. It also implements the scanner's device-list listener and the
 * Bluetooth open/close listener.
 */
public class ForUService extends Service implements AMapLocationListener, LocationListener, BLEScanner.OnBleScannerListener, BleOpenListener {


    /**
     * Holds addresses whose disconnect alert fired and that still wait for a location record.
     * statusListener adds to it, and whichever onLocationChanged runs next empties it, whether or
     * not a row was written.
     */
    private List<String> tagList = new ArrayList<String>();
    /**
     * Created on the thread that builds the service, so both message chains run on the main
     * thread. It drives two repeating chains: per-address battery reads and the forced rescan.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_READBATTERY:
                    // The object is the interned address queued by readBattery. When the tag has
                    // disconnected in the meantime, no read runs and nothing is re-queued, so that
                    // address's chain ends here.
                    String address = (String) msg.obj;
                    if (BLETool.isConnected(address)) {
                        readBattery(address);
                    }
                    break;
                case HANDLER_RESTARTSCAN: //定时强制重新扫描
                    BLEScanner.getInstance().startScan();
                    DebugLog.i("强制重新扫描");
                    // Clearing before re-queueing keeps only one rescan pending, so scans start
                    // once every 10 s however the chain was entered.
                    mHandler.removeMessages(HANDLER_RESTARTSCAN);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RESTARTSCAN, 10000);
                    break;
            }

        }

    };
    private EventBus eBus;                     //Eventbus
    /**
     * Set while toLoadDeviceList reloads deviceList. onScanDeviceList drops results during that
     * time, so they are not matched against a list that is about to be replaced.
     */
    private boolean isPauseConnect;            //暂停连接
    private static final int HANDLER_READBATTERY = 36;
    private static final int HANDLER_RESTARTSCAN = 37;

    public static void startService(Context context) {
        Intent startIntent = new Intent(context, ForUService.class);
        context.startService(startIntent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command posts the same notification under a fixed id, so repeated starts
        // replace it instead of adding more. Tapping it opens MainActivity.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification noti = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(12346, noti);
        // Keeps the base Service restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; other code reaches the service only through starts, app broadcasts
        // and EventBus events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //地图位置回调
        GaodeMapUtil.getInstance().setLocationListener(this);
        // Both providers are registered here, and toStartLocation chooses which one actually runs
        // for a disconnect.
        GoogleMapUtil.getInstance().setLocationListener(this);
        //蓝牙状态与数据回调
        initBle();
        //加载设备列表
        toLoadDeviceList();
        //注册监听
        initBroadCastListener();
        //增加扫描过滤关键字
        BLEScanner.getInstance().addFilterName("ForU");
        BLEScanner.getInstance().addFilterName("iTAG");
        BLEScanner.getInstance().addFilterName("HE");
        BLEScanner.getInstance().setOnBleScannerListener(this);
        BleControl.getInstance().addBleOpenListener(this);
        BleControl.getInstance().startListener(this);
        //启动扫描
        mHandler.removeMessages(HANDLER_RESTARTSCAN);
        // First forced rescan after 5 s. From then on the handler re-queues it every 10 s until
        // onDestroy removes it.
        mHandler.sendEmptyMessageDelayed(HANDLER_RESTARTSCAN, 5000);
        //注册wifi接收器
        registerWIFIReceiver();
        // Guards against registering with EventBus a second time.
        if (eBus == null) {
            eBus = EventBus.getDefault();
            eBus.register(this);
        }
    }

    private void initBroadCastListener() {
        // Three app broadcasts are handled. A device-table change reloads deviceList. A "can
        // communicate" signal configures the disconnect alert for one address. A scanner-listener
        // reset re-attaches this service as the scan listener and restarts scanning.
        BroadCastUtils.registBroadCastListener(this, new String[]{Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE, Constants.BROADCAST_NOTIFY_BLESCANNERLISTENER, Constants.BROADCAST_CAN_COMMUNICATION},
                new BroadCastUtils.OnBroadcastReceiverListener() {
                    @Override
                    public void onReceive(Context context, Intent intent, String action) {
                        if (Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE.equals(action)) {
                            toLoadDeviceList();
                        } else if (Constants.BROADCAST_CAN_COMMUNICATION.equals(action)) {
                            String address = intent.getStringExtra("address");
                            if (address != null) {
                                DisConnectAlertChecker.setAlertConfigAutoChecker(ForUService.this, address);
                                // The added callback acts on any ACTION_DATA_WRITE. It stores the
                                // first data byte as that address's alert config, where 0 is
                                // logged as alert off. It then starts a battery read for the
                                // address the callback reports.
                                BLETool.addCallback(new BLECallBack() {
                                    @Override
                                    public boolean onDataChange(String address, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                                        if (action == BLECallBack.ACTION_DATA_WRITE) {
                                            byte bt = data[0];
                                            //保存设置信息
                                            Setting.setConfigVal(bt, address);
                                            DebugLog.i("修改后,远程设备报警状态:" + ((bt & 0xff) == 0 ? "关闭报警" : "开启报警"));
                                            //读取电量
                                            readBattery(address);
                                        }
                                        return true;
                                    }
                                });
                            }
                        } else if (Constants.BROADCAST_NOTIFY_BLESCANNERLISTENER.equals(action)) {
                            DebugLog.i("重新设定扫描回调");
                            BLEScanner.getInstance().setOnBleScannerListener(ForUService.this);
                            BLEScanner.getInstance().startScan();
                        }
                    }
                });
    }

    /**
     * Reads the battery characteristic once if the tag is connected. The callback stores the value
     * and queues the next read 60 s later, so a single call starts a chain that lasts while the
     * tag stays connected.
     */
    private void readBattery(final String address) {
        if (BLETool.isConnected(address)) {
            BLETool.readBattery(address, new BLECallBack() {

                @Override
                public boolean onDataChange(final String address, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                    if (BLEUUID.CHARACTERISTIC_BATTERY.equals(uuid) && data != null) {
                        int battery = data[0] & 0xff; //将unsign byte转换为int
                        // From here on the value returned by setBatteryFIFO replaces the raw
                        // reading, and that returned value is what the thresholds and setBattery
                        // use.
                        battery = Setting.setBatteryFIFO(address, battery);
                        if ((battery < 20 || battery < 10)) {
                            // The stored max value tracks which low-battery step was passed: 20
                            // means none yet, 10 means the 20% step, and 0 means the 10% step. A
                            // step already passed is not marked again; the battery is still stored
                            // and the next read queued.
                            if (Setting.getBatteryAlertMaxValue(address) == 10 && battery >= 10) {
                                DebugLog.i("已经警告过20%了");
                            } else if (Setting.getBatteryAlertMaxValue(address) == 0) {
                                DebugLog.i("已经警告过10%了");
                            } else {
                                // Example, starting with the stored max at 20: a reading of 15
                                // sets the max to 10. A later reading of 8 finds max 10 but is
                                // below 10, so it reaches this branch and sets the max to 0. After
                                // that, every reading under 20 only logs the 10% message.
                                boolean isLowBattery = battery < 10 ? true : false;
                                if (isLowBattery) {
                                    Setting.setBatteryAlertMaxValue(0, address);
                                } else {
                                    Setting.setBatteryAlertMaxValue(10, address);
                                }
                            }
                        }
                        Setting.setBattery(battery, address);
                        // One pending read per address (the interned string is the message's
                        // key), so a reconnect does not start a second 60 s chain.
                        mHandler.removeMessages(HANDLER_READBATTERY, address.intern());
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_READBATTERY, address.intern()), 60000);
                        return true;
                    }
                    // For other characteristics or null data, nothing is stored and no next read
                    // is queued.
                    return false;
                }
            });
        }
    }

    //连接状态回调
    private BLECallBack statusListener = new BLECallBack() {
        @Override
        public boolean onStatusChange(String address, int action, BluetoothGatt gatt) {
            // Connection is re-checked through BLETool instead of being taken from action. Each
            // status change that finds the tag connected resets that address's battery FIFO.
            boolean isConnect = BLETool.isConnected(address);
            if (isConnect) {
                Setting.batteryFIFOInit(address); //开始初始化电池
            }
            // ACTION_STATUS_DISCONNECTED takes the disconnect path. The checks in order are: an
            // alert already showing for this address, an abnormal disconnect, then a call in
            // progress. Any of these suppresses the alert.
            if (action == BLECallBack.ACTION_STATUS_DISCONNECTED) {
                if (RepeatPrevent.hasDisConnectedAlerting(address)) {
                    DebugLog.e("已经在警报,不报警");
                } else {
                    if (BLETool.isExceptionDisconnect()) {
                        DebugLog.e("已断开  不报警 异常断开!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    } else if (PhoneStateUtil.isCalling(ForUService.this)) {
                        DebugLog.e("已断开  不报警 通话中");
                    } else {
                        DebugLog.e("已断开!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        // While AlertPrevent is active, the alert is suppressed only if Bluetooth
                        // is still on. With Bluetooth off, the alert goes ahead through the same
                        // checks used when AlertPrevent is inactive.
                        if (AlertPrevent.isPreventing()) {
                            if (BleControl.getInstance().isBluetoothOpen()) {
                                DebugLog.e("++++++++++++++++++++++++阻止阻止阻止警报!!!++++++++++++++++++++++++++++++++");
                            } else {
                                //执行报警
                                if (BleHelper.isConnectTime(address)) {
                                    DebugLog.e("不够1005秒，不报警");
                                } else {
                                    if (DisConnectAlertChecker.isNeedAlert(ForUService.this, address)) {
                                        DebugLog.e("正在断开报警");
                                        // An address enters tagList only once, even if it
                                        // disconnects again before a fix, so each fix writes at
                                        // most one row per address.
                                        if (!tagList.contains(address)) {
                                            tagList.add(address);
                                        }
                                        // Location is requested first. The alert screen and ring
                                        // then start at once, without waiting for the fix.
                                        toStartLocation();
                                        toAlertAndTips(address);
                                    } else {
                                        DebugLog.e("未触发断开报警");
                                    }
                                }
                            }
                        } else {
                            if (BleHelper.isConnectTime(address)) {
                                DebugLog.e("不够1005秒，不报警");
                            } else {
                                if (DisConnectAlertChecker.isNeedAlert(ForUService.this, address)) {
                                    DebugLog.e("正在断开报警");
                                    if (!tagList.contains(address)) {
                                        tagList.add(address);
                                    }
                                    toStartLocation();
                                    toAlertAndTips(address);
                                } else {
                                    DebugLog.e("未触发断开报警");
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    };
    private BLECallBack notifyListener = new BLECallBack() {
        @Override
        public boolean onDataChange(final String address, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
            if (BLEUUID.CHARACTERISTIC_KEY_STATUS.equals(uuid)) {
                // A key-status notification (ACTION_DATA_NOTIFY) with a first byte of 2 toggles the
                // find-phone alert. If the alert screen is up or the camera is live, it closes the
                // screen and stops the reminder. Otherwise it starts the find-phone alert.
                if (action == BLECallBack.ACTION_DATA_NOTIFY) {
                    BLETool.printHex("收到KEY_STATUS:", data);
                    // Precondition: a key-status notification holds at least one byte.
                    byte stu = data[0];
                    if (stu == 2) {
                        if (FindMeAlertActivity.isAlerted || MainActivity.isCameraLive) {
                            ActivityManager.getInstance().finishActivity(FindMeAlertActivity.class);
                            RemiderUtils.getInstance().stopRemide();
                        } else {
                            // The device row is loaded off the main thread. The find-phone screen
                            // and reminder start in onPostExecute only if a row is found.
                            loadDeviceTableTask(address);
                        }
                    }
                }
            }
            return false;
        }
    };
    /**
     * Cached device rows used by isMyDeviceAndCanAutoConnect and the Wi-Fi alert. Only
     * toLoadDeviceList's onPostExecute replaces them, on the main thread.
     */
    private List<DeviceTable> deviceList = new ArrayList<>();
    /**
     * Scratch fields holding the time last parsed by setEverydayAlarm; each call overwrites them.
     */
    private int mHour;
    private int mMinute;
    private String[] mTimeSplit;

    /**
     * A new thread spins until the BLE SDK reports running and then registers both listeners.
     * Until then, status and notify events reach neither listener.
     */
    private void initBle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!BLETool.isBleSDKRuning()) {

                }
                BLETool.addCallback(statusListener);
                BLETool.addCallback(notifyListener);
            }
        }).start();
    }

    /**
     * 监听地图定位结果
     *
     * @param aMapLocation 位置
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        try {
            // A latitude of exactly 0 counts as no fix. Nothing is written, but tagList is still
            // cleared and locating stopped below.
            if (aMapLocation.getLatitude() != 0) {
                for (String tag : tagList) {
                    // Writes one row per tagged address. All rows share the same position, address
                    // text, map type and timestamp, and create's returned count decides the log
                    // text.
                    int isok = DeviceLocationTableDBUtil.getInstance().getDao().create(new DeviceLocationTable(MapTypeChecker.getMapType(ForUService.this), tag, aMapLocation.getAddress(), System.currentTimeMillis(), aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    DebugLog.i("高德断开记录" + tag + ", " + (isok > 0 ? "成功" : "失败"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a write, after no fix and after an exception alike, so each alerted address
        // is tried against exactly one fix.
        tagList.clear();
        GaodeMapUtil.getInstance().stopLocation();
    }

    @Override
    public void onDestroy() {
        // Removes the Wi-Fi receiver, both handler chains, the Bluetooth-open listener, the app
        // broadcasts and both BLE callbacks. It also stops scanning, both location providers, any
        // running reminder and the EventBus registration.
        super.onDestroy();
        unregisterReceiver();
        mHandler.removeMessages(HANDLER_READBATTERY);
        mHandler.removeMessages(HANDLER_RESTARTSCAN);
        BleControl.getInstance().removeBleOpenListener(this);
        //注销自定义注册
        BroadCastUtils.unRrgistBroadCastListener(this);
        BLEScanner.getInstance().stopScan();
        GaodeMapUtil.getInstance().stopLocation();
        GoogleMapUtil.getInstance().stopLocation();
        BLETool.removeCallback(statusListener);
        BLETool.removeCallback(notifyListener);
        RemiderUtils.getInstance().stopRemide(); //停止提醒！！
        if (eBus != null) {
            eBus.unregister(this);
        }
    }


    private void loadDeviceTableTask(final String address) {
        new AsyncTask<String, Void, DeviceTable>() {

            @Override
            protected DeviceTable doInBackground(String... params) {
                try {
                    // Takes the lowest-id row for the address (ascending order). With no row,
                    // get(0) throws; the catch stops any running reminder and null is returned, so
                    // no alert is shown.
                    DeviceTable deviceTable = DeviceTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", true).where().eq("address", params[0]).query().get(0);
                    return deviceTable;
                } catch (Exception e) {
                    RemiderUtils.getInstance().stopRemide();
                }
                return null;
            }


            @Override
            protected void onPostExecute(DeviceTable deviceTable) {
                if (deviceTable != null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(String.format(getString(R.string.find_this_phone), deviceTable.getName()));
                    sb.append("\n");
                    sb.append(getString(R.string.time) + DateUtils.getCurrentStringTime("yyyy-MM-dd HH:mm:ss"));
                    sb.append("\n");
                    // The screen opens first. Ring, vibration and flash then start, using the tone
                    // chosen for this address.
                    FindMeAlertActivity.startActviity(ForUService.this, sb.toString(), deviceTable.getIconPath(), address);
                    //响铃、震动、闪光提醒
                    int ringRaw = RingUtil.getRingRaw(address);
                    RemiderUtils.getInstance().setRing(true, ringRaw).setVibrator(true).setFlashLight(true);
                }
            }
        }.execute(address);
    }

    /**
     * 开始定位
     */
    private void toStartLocation() {
        DebugLog.e("定位并报警");
        //谷歌地图定位，否则高德定位
        if (MapTypeChecker.getMapType(this) == 0) {
            GoogleMapUtil.getInstance().startLocation();
            DebugLog.e("谷歌定位...");
        } else {
            GaodeMapUtil.getInstance().startLocation();
            DebugLog.e("高德定位...");
        }
    }

    //提示界面
    private void toAlertAndTips(String address) {
        //震动报警   响铃报警
        int ringRaw = RingUtil.getRingRaw(address);
        RemiderUtils.getInstance().setRing(true, ringRaw).setVibrator(true);
        try {
            // Takes the highest-id row for the address (descending order). An empty result throws
            // and ends in the catch.
            DeviceTable deviceTable = DeviceTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", false).where().eq("address", address).query().get(0);
            StringBuffer sb = new StringBuffer();
            sb.append(deviceTable.getName() + "  " + getString(R.string.is_disconnect));
            sb.append("\n");
            sb.append(getString(R.string.time) + DateUtils.getCurrentStringTime("yyyy-MM-dd HH:mm:ss"));
            sb.append("\n");
            // The address is marked as alerting before the activity starts. While RepeatPrevent
            // holds it, statusListener skips further disconnect alerts for this address.
            RepeatPrevent.addDisConnectedAlerting(address);
            DebugLog.e("启动报警activity");
            DisconnectAlertActivity.startActviity(this, sb.toString(), deviceTable.getIconPath(), deviceTable.getAddress());
        } catch (Exception e) {
            DebugLog.e("异常" + e.toString());
            RemiderUtils.getInstance().stopRemide();
        }
    }


    /**
     * Required by the scanner listener; nothing happens here or in onScanUpdate.
     */
    @Override
    public void onScanAgan() {

    }

    @Override
    public void onScanUpdate() {

    }

    /**
     * 发现设备回调
     *
     * @param bleLis
     */
    @Override
    public void onScanDeviceList(List<BleDevice> bleLis) {
        // Results that arrive while deviceList reloads are dropped entirely. The reload restarts
        // scanning once it finishes.
        if (isPauseConnect) {
            DebugLog.e("暂停重连!");
            return;
        }
        DebugLog.d("onScanDeviceList:回调");
        // isFind only records whether the list had any entry, for the log.
        boolean isFind = false;
        for (BleDevice b : bleLis) {
            isFind = true;
            DebugLog.d("找到:" + b.mDeviceName);
            //先判断对应自己绑定列表中的设备
            final String mDeviceAddress = b.mDeviceAddress;
            boolean isBoot = true;
            boolean isConnect = BLETool.isConnected(mDeviceAddress);
            boolean canAutoConnect = isMyDeviceAndCanAutoConnect(mDeviceAddress);

            // Connects only a device that is not connected yet and is a bound tag with
            // auto-connect on. Example: a bound tag with auto-connect off, seen while
            // disconnected, is skipped.
            if (isConnect) {
                isBoot = false;
            } else {
                if (!canAutoConnect) {
                    isBoot = false;
                }
            }
            if (isBoot) {
                DebugLog.e("尝试连接:" + mDeviceAddress);
                //===连接设备
                BLEScanner.getInstance().stopScan();
                BLEConnect.getInstance().connectDeviceNoTips(mDeviceAddress, mDeviceAddress, new BLEConnect.BLEConnectCallBack() {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onAuthed(DeviceTable deviceTable) {
                        DebugLog.e("尝试连接:" + mDeviceAddress + " 成功");
                        BLEScanner.getInstance().startScan();
                    }

                    @Override
                    public void onAuthError() {
                        DebugLog.e("尝试连接:" + mDeviceAddress + " 失败");
                        BLEScanner.getInstance().startScan();
                    }
                });
            }
        }
        DebugLog.d("onScanDeviceList:找到了吗" + isFind);
    }

    /**
     * 是否是自己的设备 + 是否可以自动连接
     *
     * @param mDeviceAddress
     * @return
     */
    private boolean isMyDeviceAndCanAutoConnect(String mDeviceAddress) {
        boolean canBoot = false;
        // Matches addresses case-insensitively. Rows for the same address are checked until one
        // allows auto-connect, so duplicates with mixed settings still connect.
        for (DeviceTable d : deviceList) {
            if (!d.getAddress().equalsIgnoreCase(mDeviceAddress)) {
                continue;
            }
            DebugLog.e("是我的设备" + mDeviceAddress);
            if (d.isAutoConnect()) {
                canBoot = true;
                break;
            }
            DebugLog.e("但设备设置了不自动重连: " + mDeviceAddress);
        }
        return canBoot;
    }


    /**
     * 加载所有设备记录
     */
    private void toLoadDeviceList() {
        new AsyncTask<Void, Void, List<DeviceTable>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the query, so the pause is in place
                // before any scan result can see the reload.
                isPauseConnect = true; //暂停重连
            }

            @Override
            protected List<DeviceTable> doInBackground(Void... params) {
                List<DeviceTable> arr = null;
                try {
                    // On a query failure arr stays null, and deviceList ends up empty.
                    arr = DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return arr;
            }

            @Override
            protected void onPostExecute(List<DeviceTable> deviceTables) {
                // Cleared even when the query failed or returned nothing; scanning then resumes
                // with no bound devices to match.
                deviceList.clear();
                if (deviceTables != null && deviceTables.size() > 0) {
                    deviceList.addAll(deviceTables);
                }
                //恢复重连并重新扫描
                isPauseConnect = false;
                BLEScanner.getInstance().startScan();

            }
        }.execute();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Unlike the AMap path, a fix is recorded only when the geocoded address text is
            // non-empty. Otherwise the fix is dropped, but tagList is still cleared.
            if (location.getLatitude() != 0) {
                String address = GoogleMapUtil.getInstance().getLocationAddress(location);
                if (address != null && address.length() > 0) {
                    for (String tag : tagList) {
                        int isok = DeviceLocationTableDBUtil.getInstance().getDao().create(
                                new DeviceLocationTable(MapTypeChecker.getMapType(ForUService.this), tag, address, System.currentTimeMillis(), location.getLatitude(), location.getLongitude()));
                        DebugLog.i("谷歌断开记录" + tag + ", " + (isok > 0 ? "成功" : "失败"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tagList.clear();
        GoogleMapUtil.getInstance().stopLocation();
    }

    @Override
    public void onOpen() {
        // Bluetooth has been turned on: reloading the device list also restarts scanning when it
        // finishes.
        toLoadDeviceList();
    }

    @Override
    public void onClose() {
        DebugLog.e("蓝牙关闭");
    }


    /**
     * Holds the manager from the last setEverydayAlarm call; cancelAlarm fetches its own.
     */
    private static AlarmManager alarmManager;  //闹钟管理器类

    private static final int ONE_DAY_TIME = 86400000;  //一天的毫秒数

    //每日闹钟
    public void setEverydayAlarm(Context context, String startTime, int id) {
        ALog.d("Service", "time" + startTime + "------------" + id);
        // Precondition: startTime has at least two colon-separated integer parts, hour first.
        // Otherwise the split or the parse throws.
        mTimeSplit = startTime.split(":");
        mHour = Integer.parseInt(mTimeSplit[0]);
        mMinute = Integer.parseInt(mTimeSplit[1]);
        Calendar c = Calendar.getInstance();
        // Sets today's date at the given hour and minute with seconds at 0. Milliseconds keep the
        // value from getInstance.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), mHour, mMinute, 0);
        long startTimeMills = c.getTimeInMillis();//把指定的时间换算成毫秒
        long systemTime = System.currentTimeMillis();
        // Example: at 23:00, a start of 07:30 has already passed today, so 86,400,000 ms is added
        // and the alarm fires at 07:30 tomorrow. A start of 23:30 fires tonight.
        if (startTimeMills > systemTime) {
        } else {
            startTimeMills = startTimeMills + ONE_DAY_TIME;
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flagType = 0;
        // Wall-clock time that wakes the device. Only one firing is scheduled here.
        int what = AlarmManager.RTC_WAKEUP;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // flagType 0 picks getIntent's FLAG_CANCEL_CURRENT branch.
            alarmManager.setExact(what, startTimeMills, getIntent(flagType, context, id, what));
            ALog.d("Service", "每日闹钟，调用了setExact()");
        } else {
            alarmManager.set(what, startTimeMills, getIntent(flagType, context, id, what));
            ALog.d("Service", "每日闹钟，调用了set()");
        }
        ALog.d("Service", "每日闹钟设置完成");
    }


    //取消闹钟
    public void cancelAlarm(int id, Context context) {
        ALog.d("id ", String.valueOf(id));
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, MyAlarmReceiver.class);
        // Matches the alarm's PendingIntent because getIntent uses id + RTC_WAKEUP (0) as its
        // request code, and intent extras play no part in the match.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, alarmIntent, 0);
        manager.cancel(operation);
    }

    /**
     * flagType picks the PendingIntent flag. Values other than 0 or 1 return null.
     */
    private PendingIntent getIntent(int flagType, Context context, int id, int alarmType) {
        // The id travels as a string extra under "flag", and the request code is id + alarmType.
        // With FLAG_CANCEL_CURRENT, rescheduling the same id replaces the earlier PendingIntent.
        PendingIntent pendingIntent = null;
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.putExtra("flag", Integer.toString(id));
        switch (flagType) {
            case 0: //set(),setExact()的flag
                pendingIntent = PendingIntent.getBroadcast(context, id + alarmType, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 1:

                pendingIntent = PendingIntent.getBroadcast(context, id + alarmType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return pendingIntent;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)//选择线程。在主线程中执行
    public void onEventRefresh(final UpdateEvent event) {
        // Runs on the main thread, so the DormancyTable queries here run there too. Only the first
        // row is used: its start time schedules alarm 1 and its end time alarm 2.
        switch (event.getType()) {
            case SET_TIME_OPEN:
                try {
                    List<DormancyTable> result = DormancyTableDBUtil.getInstance().getDao().queryForAll();
                    if (result != null && result.size() > 0) {
                        DormancyTable table = result.get(0);
                        // Each stored time is converted through TImeUtil into the text that
                        // setEverydayAlarm splits and parses.
                        String startTime = TImeUtil.getTime1(TImeUtil.strTran2Date(table.getStartTime() + ""));
                        String endTime = TImeUtil.getTime1(TImeUtil.strTran2Date(table.getEndTime() + ""));
                        setEverydayAlarm(this, startTime, 1);
                        setEverydayAlarm(this, endTime, 2);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case SET_TIME_CLOSE:
                try {
                    // Cancelling also needs at least one dormancy row; with none, both alarms are
                    // left as they are.
                    List<DormancyTable> result = DormancyTableDBUtil.getInstance().getDao().queryForAll();
                    if (result != null && result.size() > 0) {
                        cancelAlarm(1, this);
                        cancelAlarm(2, this);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            // SET_CONFIG_OPEN passes false and SET_CONFIG_CLOSE passes true. The flag reaches
            // setAlertConfigAutoChecker2 unchanged.
            case SET_CONFIG_OPEN:  //打开  开启报警
                ALog.d("Service", "111111111111111111");
                toLoadDeviceListSetConfig(false);
                break;
            case SET_CONFIG_CLOSE:  //关闭
                ALog.d("Service", "2222222222222222222");
                toLoadDeviceListSetConfig(true);
                break;
        }
    }

    /**
     * Reads all devices in the background. A further thread then applies the flag to each device
     * that is connected and has its disconnect-alert setting on; all others are skipped.
     */
    private void toLoadDeviceListSetConfig(final boolean isOpen) {
        new AsyncTask<Void, Void, List<DeviceTable>>() {

            @Override
            protected List<DeviceTable> doInBackground(Void... params) {
                List<DeviceTable> arr = null;
                try {
                    arr = DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return arr;
            }

            @Override
            protected void onPostExecute(final List<DeviceTable> deviceTables) {
                if (deviceTables != null && deviceTables.size() > 0) {
                    new Thread(new Runnable() {    //耗时操作放在子线程
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < deviceTables.size(); i++) {
                                    DeviceTable t = deviceTables.get(i);
                                    boolean isconnect = BLETool.isConnected(t.getAddress());
                                    if (isconnect) {
                                        ALog.d("Service", "333333333---" + t.getAddress());
                                        boolean isDNS_Connect = Setting.getDisConnectAlert(t.getAddress());
                                        if (isDNS_Connect) {
                                            ALog.d("Service", "444444444444444---" + t.getAddress() + "----" + isOpen);
                                            DisConnectAlertChecker.setAlertConfigAutoChecker2(ForUService.this, t.getAddress(), isOpen);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The 300 ms sleep runs once after the whole loop, not after each
                            // device.
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }.execute();
    }

    /**
     * Registered from onCreate and removed in onDestroy.
     */
    private void registerWIFIReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        myReceiver = new NetWorkReceiver();
        registerReceiver(myReceiver, filter);
    }

    /**
     * A no-argument helper, separate from Context.unregisterReceiver(BroadcastReceiver), which it
     * calls with the Wi-Fi receiver.
     */
    private void unregisterReceiver() {
        unregisterReceiver(myReceiver);
    }

    NetWorkReceiver myReceiver;

    /**
     * An inner (non-static) class, so it reaches deviceList, mHandler and toAlertAndTips of the
     * running service.
     */
    public class NetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and is ignored.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // Only WIFI_STATE_DISABLED acts; the enabling, enabled, disabling and unknown states
            // are ignored.
            switch (wifistate) {
                case WifiManager.WIFI_STATE_DISABLED:
                    //WIFI已关闭 判断需不需要进行报警
                    isWifiAlert(context);
                    break;
                default:
                    break;
            }
        }

        private void isWifiAlert(final Context context) {
            // A copy, so a device-list reload on the main thread does not change the list looped
            // over here.
            final List<DeviceTable> devices = new ArrayList<>(deviceList);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (final DeviceTable deviceTable : devices) {
                            // Each device's work is posted to the main thread with 3 s between
                            // posts, so the checks and any alert screens for successive devices
                            // are spaced 3 s apart.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reconfigures the alert for every cached device, connected or
                                    // not, before deciding whether to alert.
                                    DisConnectAlertChecker.setAlertConfigAutoChecker(context, deviceTable.getAddress());
                                    // As on the broadcast path, this callback stores the first
                                    // byte of any written data as that address's alert config. It
                                    // starts no battery read.
                                    BLETool.addCallback(new BLECallBack() {
                                        @Override
                                        public boolean onDataChange(String address, int action, BluetoothGatt gatt, UUID uuid, byte[] data) {
                                            if (action == BLECallBack.ACTION_DATA_WRITE) {
                                                byte bt = data[0];
                                                //保存设置信息
                                                Setting.setConfigVal(bt, address);
                                                DebugLog.i("修改后,远程设备报警状态:" + ((bt & 0xff) == 0 ? "关闭报警" : "开启报警"));
                                            }
                                            return true;
                                        }
                                    });
                                    String address = deviceTable.getAddress();
                                    // Only DisConnectAlertChecker decides here. Unlike
                                    // statusListener, there are no call-state or AlertPrevent
                                    // checks, and the address is not added to tagList, so no
                                    // location is recorded.
                                    boolean alert = DisConnectAlertChecker.isNeedAlert(context, address);
                                    if (alert) {
                                        DebugLog.e("断开wifi报警状态:" + address);
                                        toAlertAndTips(address);
                                    }
                                }
                            });
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

}
