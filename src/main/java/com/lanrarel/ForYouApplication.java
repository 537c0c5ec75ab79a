/*
 * Sets up process-wide services when the app starts: logging, settings, both map SDKs, reminders,
 * toasts, the database, BLE scanning and the BLE manager, broadcasts, and a default font loaded
 * from assets. The class keeps a static reference to itself and a static selected-device record
 * that activities read and write. BLEManager receives this object as its connection callback, so
 * ForUService is started once that service connects.
 */
package com.lanrarel;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.blankj.ALog;
import com.lanrarel.db.DBHelper;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.map.GaodeMapUtil;
import com.lanrarel.map.GoogleMapUtil;
import com.lanrarel.service.ForUService;
import com.lanrarel.util.FontUtils;
import com.lanrarel.util.Setting;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.app.utils.RemiderUtils;
import com.selletor.library.ble.utils.BLEManager;
import com.selletor.library.ble.utils.BleScanTool;

public class ForYouApplication extends Application implements BLEManager.ServiceConnectionCallBack, Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate and only when still null, so the first instance is kept; getInstance returns
     * null before that.
     */
    private static ForYouApplication instance;
    /**
     * Holds the device record that setDeviceMsg passes in, and DeviceMainActivity reads it in
     * initView; it stays null until first set.
     */
    private static DeviceTable mDeviceTable;

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }
        // ALog is configured before its first use on the next line; with the log switch off, that
        // debug call prints nothing.
        initALog();
        ALog.d("tag","debug0","debug1");
        Setting.init(this, "ForYou");
        //高德地图初始化
        GaodeMapUtil.init(this);
        //谷歌地图初始化
        GoogleMapUtil.init(this);
        RemiderUtils.init(this);
        //Toast 工具类
        MXToast.initMXToast(this.getApplicationContext());
        //数据库初始化
        DBHelper.init(this);
        //蓝牙扫描
        BleScanTool.getInstance().init(this);
        //蓝牙工具包
        BLEManager.init(this, this);
        //广播
        BroadCastUtils.init(this);
        //使用空的 VmPolicy，允许以 file:// 方式访问文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }//添加自定义字库
        FontUtils.getInstance().replaceSystemDefaultFontFromAsset(this, "fonts/font.ttf");
    }

    public void initALog() {
        ALog.init(this)
                .setLogSwitch(false)//log总开关
                .setConsoleSwitch(false)//输出到控制台开关
                .setGlobalTag(null)//log全局标签
                .setLogHeadSwitch(true)//log头信息开关
                .setLog2FileSwitch(false)//打印log时是否存到文件
                .setDir("")//log文件目录
                .setFilePrefix("")//log文件前缀
                .setBorderSwitch(true)//输出日志是否带边框
                .setConsoleFilter(ALog.V)//log的控制台过滤级别
                .setFileFilter(ALog.V)//log文件过滤级别
                .setStackDeep(1);//log栈深度
    }

    public static ForYouApplication getInstance() {
        return instance;
    }

    @Override
    public void onServiceConnected() {
        // Called by BLEManager because onCreate registered this object as its callback.
        ForUService.startService(this);
    }

    //使用分包,必须在上下文方法中初始化
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing secondary dex files here, before onCreate, lets classes stored in them load
        // during startup.
        MultiDex.install(this);

    }

    public static DeviceTable getmDeviceTable() {
        return mDeviceTable;
    }

    public static void setDeviceMsg(DeviceTable deviceTable) {
        mDeviceTable = deviceTable;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // If this handler is invoked, it ends the process with exit status 0.
        System.exit(0);

    }
}
