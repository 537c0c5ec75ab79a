/*
 * Collects the Bluetooth LE UUIDs the app uses: the standard Battery Service 0x180F with its
 * Battery Level characteristic 0x2A19, and a custom 0xFFE0 service whose characteristics 0xFFE1 to
 * 0xFFE4 are named for auth, key status, config status and device finding.
 */
package com.lanrarel.util;

import java.util.UUID;

/**
 * 蓝牙 UUID 集合
 */
public class BLEUUID {
    //电池信息
    public static final UUID SERVICE_BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805F9B34FB");
    //定制信息
    public static final UUID SERVICE_CUSTOM = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_AUTH = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_KEY_STATUS = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_CONFIG_STATUS = UUID.fromString("0000FFE3-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_FIND_DEVICE = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");

}
