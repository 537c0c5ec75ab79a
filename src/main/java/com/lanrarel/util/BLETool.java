/*
 * Static helpers over BaseBleTool for this device's GATT services. Each method issues one read,
 * write or notification enable on a BLEUUID characteristic, registers the given callback
 * afterwards, and returns the base call's result. Results arrive through the registered
 * BLECallBack, so callers chain the next step inside it.
 */
package com.lanrarel.util;

import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.utils.BaseBleTool;

public class BLETool extends BaseBleTool {

	public static boolean isBleSDKRuning() {
		// True once BaseBleTool's BLE_HELPER has been set.
		return BLE_HELPER != null;
	}

	/**
	 * Function:读取设备电池电量
	 */
	public static boolean readBattery(String tag, BLECallBack listener) {
		boolean res = read(null, BLEUUID.SERVICE_BATTERY, BLEUUID.CHARACTERISTIC_BATTERY, tag);
		addCallback(listener);
		return res;
	}

	/**
	 * Function:打开电池电量通知通道
	 */
	public static boolean notifyBattery(String tag, BLECallBack listener) {
		// 开启通道通知
		boolean res = BaseBleTool.notifyEnable(BLEUUID.SERVICE_BATTERY, BLEUUID.CHARACTERISTIC_BATTERY, tag, true);
		addCallback(listener);
		return res;
	}

	/**
	 * Function:发送验证随机数给蓝牙设备进行验证
	 *
	 * @param src     字节数组
	 * @param cmd     验证选项
	 * @param write_cb 蓝牙回调接口
	 */
	public static boolean writeAuth(String tag, byte[] src, byte cmd, BLECallBack write_cb) {
		// Packet of 9 bytes: the command byte, the four src bytes, then the first four bytes of
		// BLEEncrypt.encrypt(src). src must hold at least four bytes, and the encrypted result
		// must too.
		byte[] packet = new byte[9];
		packet[0] = cmd;
		packet[1] = src[0];
		packet[2] = src[1];
		packet[3] = src[2];
		packet[4] = src[3];
		byte[] encrypt = BLEEncrypt.encrypt(src);
		packet[5] = encrypt[0];
		packet[6] = encrypt[1];
		packet[7] = encrypt[2];
		packet[8] = encrypt[3];
		boolean res = write(packet, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_AUTH, tag);
		addCallback(write_cb);
		return res;
	}

	/**
	 * Function:读取用户验证响应
	 *
	 * @param read_cb 蓝牙回调接口
	 */
	public static boolean readAuth(String tag, BLECallBack read_cb) {
		boolean res = read(null, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_AUTH, tag);
		addCallback(read_cb);
		return res;
	}

    /**
     * Function:打开实时按键状态通知通道
     *
     * @param listener 蓝牙回调接口
     */
	public static boolean notifyKeyStatus(String tag, BLECallBack listener) {
		boolean res = notifyEnable(BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_KEY_STATUS, tag, true);
		addCallback(listener);
		return res;
	}

	/**
	 * Function:读取配置状态
	 *
	 * @param tag
	 * @param listener
	 */
	public static boolean readConfig(String tag, BLECallBack listener) {
		boolean res = read(null, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_CONFIG_STATUS, tag);
		addCallback(listener);
		return res;
	}

	public static boolean writeConfig(String tag, byte oldByte, Boolean isDisconnect, Boolean isReconnect, BLECallBack listener) {
		int d1, d2;
		// Splits a non-negative oldByte into bit 1 (d1) and bit 0 (d2); for example, 3 gives d1 =
		// 1 and d2 = 1.
		d1 = oldByte >> 1;
		d2 = oldByte ^ (d1 << 1);
		// A null flag keeps the old bit unchanged.
		if (isReconnect != null) {
			d1 = isReconnect ? 1
					: 0;
		}
		if (isDisconnect != null) {
			d2 = isDisconnect ? 1
					: 0;
		}
		// Rebuilds the byte as d1 * 2 + d2; for example, oldByte 3 with isDisconnect false and
		// isReconnect null writes 2.
		oldByte = (byte) (d1 * Math.pow(2, 1) + d2 * Math.pow(2, 0));
		boolean res = write(new byte[]{oldByte}, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_CONFIG_STATUS, tag);
		addCallback(listener);
		return res;
	}

	/**
	 * Function:查找设备
	 *
	 * @param tag
	 * @param state         寻找状态
	 * @param listener      蓝牙回调事件
	 */
	public static boolean writeFindDevice(String tag, boolean state, BLECallBack listener) {
		// One byte: 1 when state is true, 0 otherwise.
		boolean res = write(new byte[]{state ? (byte) 0x1 : 0x0}, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_FIND_DEVICE, tag);
		addCallback(listener);
		return res;
	}

	/**
	 * Function:获取固件版本
	 *
	 * @param tag
	 * @param listener
	 */
	public static boolean getVersion(String tag, BLECallBack listener) {
		byte[] by = {0x55, 0x5A, (byte)0xA5, (byte)0xAA, 80, 0, 0, 0};
		// Passes the fixed byte array to read on the auth characteristic; the reply is delivered
		// to listener.
		boolean res = read(by, BLEUUID.SERVICE_CUSTOM, BLEUUID.CHARACTERISTIC_AUTH, tag);
		addCallback(listener);
		return res;
	}

}
