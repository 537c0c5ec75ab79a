/*
 * Decides whether losing a device's connection should raise an alarm, and pushes that decision to
 * the device. isNeedAlert combines the device's own disconnect-alert switch with two app-wide
 * exemptions: the connected Wi-Fi being in the whitelist table, and the current time falling
 * inside the saved dormancy window. setAlertConfig hands the result, with the config byte cached
 * in Setting, to BLETool.writeConfig. Its write callback caches the byte the device reports back,
 * so the next write starts from it.
 */
package com.lanrarel.util;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.lanrarel.R;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.db.WifiTable;
import com.lanrarel.db.WifiTableDBUtil;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.ble.callback.BLECallBack;

import java.util.List;
import java.util.UUID;

public class DisConnectAlertChecker {

    /**
     * 检查wifi白名单和休眠报警 下 是否需要断开报警
     */
    public static boolean isNeedAlert(Context context, String deviceAddress) {
        boolean isAlert = false;

        DebugLog.e("正在断开报警address:" + deviceAddress);

        // Per-device switch, default false; the Wi-Fi and dormancy switches below are keyed by the
        // app name, so they apply to every device. All these lookups, including both database
        // queries, run even when this switch is off.
        boolean allConfig = Setting.getDisConnectAlert(deviceAddress);

        boolean wifiAlert = Setting.getWifiRegionAlert(context.getString(R.string.app_name));
        boolean isAdded = isAddedWhiteList(WifiUtil.getConnectWifiName(context), context.getString(R.string.app_name));

        boolean dormAlert = Setting.getDormancyAlert(context.getString(R.string.app_name));
        boolean isDormAdded = isDormancy();

        //如果开了断开报警的情况下
        if (allConfig) {
            //开启wifi拦截的情况下
            if (wifiAlert) {
                DebugLog.e("断开wifi报警白名单 开启");
                //如果已经存在白名单中则不需要报警
                if (isAdded) {
                    DebugLog.e("断开报警白名单存在 不报警");
                    // Either exemption alone suppresses the alarm; the Wi-Fi check comes first, so
                    // a match there skips the dormancy logging.
                    return false;
                }
            }
            //开启睡眠拦截的情况下
            if (dormAlert) {
                DebugLog.e("断开休眠报警白名单 开启");
                //如果已经存在白名单中则不需要报警
                if (isDormAdded) {
                    DebugLog.e("断开报警休眠白名单存在 不报警");
                    return false;
                }
            }
            DebugLog.e("断开报警 报警");
            isAlert = true;
        } else {
            DebugLog.e("断开报警 不报警");
            isAlert = false;
        }
        return isAlert;
    }

    //判断是否已经存在白名单
    private static boolean isAddedWhiteList(String wifiName, String app) {
        boolean isAdded = false;
        try {

            // Matches on both Wi-Fi name and app name; only emptiness of the result matters. Any
            // database error is swallowed and counts as not whitelisted.
            List<WifiTable> wifiTableList = WifiTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", false).where().eq("mywifiName", wifiName).and().eq("app", app).query();
            if (wifiTableList != null && wifiTableList.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAdded;
    }

    //判断休眠断开拦截
    public static boolean isDormancy() {
        boolean bl = false;
        try {
            //是否休眠中
            List<DormancyTable> dformancyList = DormancyTableDBUtil.getInstance().getDao().queryForAll();
            if (dformancyList != null && dformancyList.size() > 0) {
                // Only the first stored row is used as the dormancy window; an empty table or a
                // database error yields false.
                DormancyTable dt = dformancyList.get(0);

                // When compare_date returns true, compare_date2 being true for the start or false
                // for the end is enough. Otherwise compare_date2 must be both true for the start
                // and false for the end.
                if (TImeUtil.compare_date(dt.getStartTime(), dt.getEndTime())) {
                    /**
                     * 跨天
                     * 1.现在在start之后，所以为true
                     */
                    if (TImeUtil.compare_date2(dt.getStartTime())) {
                        bl = true;
                    }
                    /**
                     * 2.现在在start之前，使用与end比较，如果end时间比现在还大， 所以没过，所以为true
                     */
                    else {
                        if (!TImeUtil.compare_date2(dt.getEndTime())) {
                            bl = true;
                        }
                    }
                }
                else {
                    /**
                     * 在一天
                     * 3.现在在start之后，使用与end比较，如果end时间比现在还大，所以没过，所以为true
                     */
                    if (TImeUtil.compare_date2(dt.getStartTime())) {
                        if (!TImeUtil.compare_date2(dt.getEndTime())) {
                            bl = true;
                        }
                    }
                    /**
                     * 4.现在在start之前，所以false
                     */
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bl;
    }


    //获取一个设备的断开报警是否需要执行
    public static void setAlertConfigAutoChecker(Context context, String deviceAddress) {
        final boolean val = isNeedAlert(context, deviceAddress);
        setAlertConfig(deviceAddress, val);
    }

    //获取一个设备的断开报警是否需要执行(isOnlineAlert 未使用)
    public static void setAlertConfigAutoChecker2(Context context, String deviceAddress, boolean isOnlineAlert) {
        boolean val = isNeedAlert(context, deviceAddress);
        setAlertConfig(deviceAddress, val);
    }

    //设置一个设备的断开报警
    public static void setAlertConfig(String deviceAddress, final boolean isOpen) {

        DebugLog.i("修改前 报警状态:" + (isOpen ? "开启报警" : "关闭报警"));

        BLECallBack callback = new BLECallBack() {
            @Override
            public boolean onDataChange(String macAddress, int state, BluetoothGatt gatt, UUID uuid, byte[] data) {
                // Only write callbacks (ACTION_DATA_WRITE) update the cached config. The first byte
                // of the data is taken as the device's new config value.
                if (state == BLECallBack.ACTION_DATA_WRITE) {
                    //执行修改
                    byte config = data[0];
                    // Expects at least one byte of data on a write; the stored byte becomes the
                    // base value for the next setAlertConfig call.
                    Setting.setConfigVal(config, macAddress);

                    DebugLog.i("修改后,远程设备报警状态:" + ((config & 0xff) == 0 ? "关闭报警" : "开启报警"));
                }
                return true;
            }
        };

        // Falls back to 0 when no config byte has been cached for this address yet.
        final byte bytes = Setting.getConfigVal(deviceAddress);

        // The cache is only updated when the write callback arrives, so a second call made before
        // then reads the same old byte.
        BLETool.writeConfig(deviceAddress, bytes, isOpen, null, callback);
    }
}
