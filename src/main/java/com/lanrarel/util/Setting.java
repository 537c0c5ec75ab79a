/*
 * Stores app settings through the inherited getValue and setValue. Each key is a fixed prefix plus
 * a device address, an app name or nothing, so a switch can be per device, per app or global. The
 * config byte and the last battery level live only in a static in-memory map from address to
 * Integer[3], so they start empty in each new process. setBatteryFIFO keeps a window of recent
 * battery readings as a comma-separated string and returns their average.
 */
package com.lanrarel.util;

import com.selletor.library.app.utils.BasePreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置存储
 */
public class Setting extends BasePreferences {
    public static final String KEY_FIRST = "First";
    public static final String KEY_RING = "ring";
    public static final String KEY_TIME_ALERT = "KeyTimeAlert";
    public static final String KEY_WIFI_REGION_ALERT = "WifiRegionAlert";
    public static final String KEY_CAMERA_PREVIEW_IMAGE = "CameraPreviewImage";
    private static final String KEY_DIS_CONNECT_ALERT = "DisConnectAlert";


    /**
     * 按设备缓存的数据 Map
     * m[1] 配置值, m[2] 电量
     */
    private static Map<String, Integer[]> map = new HashMap<>();

    /**
     * 设置断开连接报警
     *
     * @param needAlert
     * @param deviceAddress
     */
    public static void setDisConnectAlert(boolean needAlert, String deviceAddress) {
        setValue(KEY_DIS_CONNECT_ALERT + deviceAddress, needAlert);
    }

    public static boolean getDisConnectAlert(String deviceAddress) {
        return getValue(KEY_DIS_CONNECT_ALERT + deviceAddress, false);
    }

    /**
     * Slot 0 of each array is never used, and the other slots stay null until set. The byte is
     * sign-extended, so 0x80 is kept as -128 and casts back to 0x80 in getConfigVal.
     */
    public static void setConfigVal(byte config, String deviceAddress) {
        Integer[] integers = map.get(deviceAddress);
        if (integers == null) {
            integers = new Integer[3];
        }
        integers[1] = (int) config;
        map.put(deviceAddress, integers);
    }

    public static byte getConfigVal(String deviceAddress) {
        Integer[] integers = map.get(deviceAddress);
        if (integers == null) {
            integers = new Integer[3];
        }
        try {
            // A null slot throws on intValue; that is caught to return 0 for devices never
            // written.
            return (byte) (integers[1].intValue());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setBattery(int battery, String deviceAddress) {
        Integer[] integers = map.get(deviceAddress);
        if (integers == null) {
            integers = new Integer[3];
        }
        integers[2] = battery;
        map.put(deviceAddress, integers);
    }

    /**
     * Returns 0 for unknown devices; as a byte, readings above 127 wrap to negative values.
     */
    public static byte getBattery(String deviceAddress) {
        Integer[] integers = map.get(deviceAddress);
        if (integers == null) {
            integers = new Integer[3];
        }
        byte i = 0;
        try {
            i = (byte) integers[2].intValue();
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * 保存最近的电量记录(最多16个,逗号分隔),<br/>
     * 返回所有记录的平均值
     */
    public static int setBatteryFIFO(String deviceAddress, int baterry) {
        // Trace: an empty store writes "80," and returns 80. A next reading of 78 splits "80,"
        // into one element, strips the trailing comma, appends to get "80,78" and returns
        // (80+78)/2 = 79.
        String keyFIFO = "FIFO" + deviceAddress;
        int ret = baterry;
        try {
            String s = getValue(keyFIFO, "");
            if (s != null && s.length() > 0) {
                String[] crr = s.split(",");
                int length = crr.length;
                if (length > 0) {
                    //保证长度不爆
                    if (1 == length) {
                        // Only a single stored reading still carries the trailing comma written on
                        // the first call.
                        s = s.substring(0, s.length() - 1);
                    }
                    // At 16 readings the oldest is dropped before appending, so the window stays
                    // at 16.
                    if (16 == length) {
                        int first = s.indexOf(",");
                        s = s.substring(first + 1, s.length());
                    }

                    s = s + "," + baterry;
                    setValue(keyFIFO, s);
                    //处理
                    crr = s.split(",");
                    length = crr.length;
                    int count = 0;
                    for (int i = 0; i < length; i++) {
                        count += Integer.parseInt(crr[i]);
                    }
                    // Integer division truncates the average, e.g. 80 and 77 give 78.
                    ret = count / length;
                }
            } else {
                setValue(keyFIFO, baterry + ",");
            }

        } catch (Exception e) {
            // A malformed stored string, such as a non-numeric entry, resets the window to just
            // this reading, which is also returned.
            setValue(keyFIFO, baterry + ",");
        }
        return ret;
    }

    /**
     * FIFO的清空
     *
     * @param deviceAddress
     */
    public static void batteryFIFOInit(String deviceAddress) {
        String keyFIFO = "FIFO" + deviceAddress;
        // Clearing makes the next setBatteryFIFO call start a new window and return its reading
        // unchanged.
        setValue(keyFIFO, "");
    }

    //电池告警的阀值
    public static void setBatteryAlertMaxValue(int value, String deviceAddress) {
        setValue("BatteryAlert" + deviceAddress, value);
    }

    //电池告警的阀值
    public static int getBatteryAlertMaxValue(String deviceAddress) {
        // The threshold defaults to 20 until one is set for the device.
        return getValue("BatteryAlert" + deviceAddress, 20);
    }

    public static void setWifiRegionAlert(boolean needAlert, String app) {
        setValue(KEY_WIFI_REGION_ALERT + app, needAlert);
    }

    public static boolean getWifiRegionAlert(String app) {
        // Both the Wi-Fi region and dormancy switches are keyed by app name, not address, and
        // default to false.
        return getValue(KEY_WIFI_REGION_ALERT + app, false);
    }

    public static void setDormancyAlert(boolean needAlert, String app) {
        setValue(KEY_TIME_ALERT + app, needAlert);
    }

    public static boolean getDormancyAlert(String app) {
        return getValue(KEY_TIME_ALERT + app, false);
    }

    public static void setRing(int ring, String deviceAddress) {
        setValue(KEY_RING + deviceAddress, ring);
    }

    public static int getRing(String deviceAddress) {
        return getValue(KEY_RING + deviceAddress, 0);
    }

    public static void setFirst(boolean first) {
        setValue(KEY_FIRST, first);
    }

    public static boolean getFirst() {
        // true until setFirst(false) has been stored.
        return getValue(KEY_FIRST, true);
    }

    public static void setCameraPreviewImage(String imgPath) {
        setValue(KEY_CAMERA_PREVIEW_IMAGE, imgPath);
    }

    public static String getCameraPreviewImag() {
        // null when no image path has been saved.
        return getValue(KEY_CAMERA_PREVIEW_IMAGE, (String) null);
    }

}
