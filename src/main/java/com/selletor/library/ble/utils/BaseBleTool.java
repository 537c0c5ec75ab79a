/*
 * A static facade that forwards every read, write, notify, connection and query call to the shared
 * BLE_HELPER. Each call is keyed by a connection tag, and the overloads without a tag use
 * "TAG_DEF". The overloads that take no UUIDs use the values stored by initUUID. BLE_HELPER is
 * only assigned once BLEManager's service connection completes, so calls must wait for that point.
 * The query methods catch any exception and return false or null instead.
 */
package com.selletor.library.ble.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.selletor.library.ble.callback.BLECallBack;

import java.util.UUID;

public class BaseBleTool extends BaseBleDataHelper {

	/**
	 * Assigned by BLEManager's ServiceConnection and null until then. Only addCallback checks it
	 * before use.
	 */
	public static BleHelper BLE_HELPER;

	/** 默认扫描 TAG */
	private final static String TAG_DEF = "TAG_DEF";

	/**
	 * Null until initUUID runs. Only write(byte[]), read(byte[]) and notifyEnable() read these
	 * four fields.
	 */
	private static UUID UUID_SERVICE;
	private static UUID UUID_READ;
	private static UUID UUID_WRITE;
	private static UUID UUID_NOTIFY;
	/**
	 * The standard Bluetooth Client Characteristic Configuration descriptor (0x2902). Writing to
	 * it turns notifications on a characteristic on or off.
	 */
	public final static UUID UUID_DESCRIPTOR_DEF = UUID
			.fromString("00002902-0000-1000-8000-00805F9B34FB");

	/**
	 * 初始化需要用到的UUID(如果使之后直接调用无UUID参数的相关方法，需要先进行UUID的初始化，否则无法正常操作)
	 *
	 * @param service
	 *            Service UUID
	 * @param read
	 *            Characteristic UUID
	 * @param write
	 *            Characteristic UUID
	 * @param notify
	 *            Characteristic UUID
	 */
	public static void initUUID(UUID service, UUID read, UUID write,
			UUID notify) {
		// No null checks are done here; a null is caught only later, by the no-UUID methods that
		// throw.
		UUID_SERVICE = service;
		UUID_READ = read;
		UUID_WRITE = write;
		UUID_NOTIFY = notify;
	}

	/**
	 * 写(传送)数据
	 *
	 * @param bytes
	 *            需要传送的数据
	 * @param serviceUUID
	 *            指定特征所属的Service UUID
	 * @param characterUUID
	 *            指定特征UUID
	 * @return 状态
	 */
	public static boolean write(byte[] bytes, UUID serviceUUID,
			UUID characterUUID) {
		return BLE_HELPER.write(bytes, serviceUUID, characterUUID, TAG_DEF);
	}

	/**
	 * 写(传送)数据
	 *
	 * @param bytes
	 *            需要传送的数据
	 * @param serviceUUID
	 *            指定特征所属的Service UUID
	 * @param characterUUID
	 *            指定特征UUID
	 * @param TAG
	 *            蓝牙连接的TAG
	 * @return 状态
	 */
	public static boolean write(byte[] bytes, UUID serviceUUID,
			UUID characterUUID, final String TAG) {
		return BLE_HELPER.write(bytes, serviceUUID, characterUUID, TAG);
	}

	/**
	 * 读数据
	 *
	 * @param serviceUUID
	 *            指定特征所属的Service UUID
	 * @param characterUUID
	 *            指定特征UUID
	 * @return 状态
	 */
	public static boolean read(byte[] bytes, UUID serviceUUID, UUID characterUUID) {
		return BLE_HELPER.read(bytes, serviceUUID, characterUUID, TAG_DEF);
	}

	/**
	 * 读数据
	 *
	 * @param serviceUUID
	 *            指定特征所属的Service UUID
	 * @param characterUUID
	 *            指定特征UUID
	 * @param TAG
	 *            蓝牙连接的TAG
	 */
	public static boolean read(byte[] bytes, UUID serviceUUID,
			UUID characterUUID, final String TAG) {
		return BLE_HELPER.read(bytes, serviceUUID, characterUUID, TAG);
	}

	/**
	 * 打开接收通知
	 *
	 * @param serviceUUID
	 *            指定特征所属的Service UUID
	 * @param characterUUID
	 *            通知的特征UUID
	 * @param enable
	 *            是否是使能
	 * @return 状态
	 */
	public static boolean notifyEnable(UUID serviceUUID, UUID characterUUID,
			boolean enable) {
		// Always uses the 0x2902 descriptor, whatever the characteristic is.
		return BLE_HELPER.setNotifyStatus(serviceUUID, characterUUID,
				UUID_DESCRIPTOR_DEF, enable, TAG_DEF);
	}

	/**
	 * 打开接收通知
	 *
	 * @param serviceUUID
	 *            指定特征所属的Service UUID
	 * @param characterUUID
	 *            通知的特征UUID
	 * @param TAG
	 *            蓝牙连接的TAG
	 * @param enable
	 *            是否是使能
	 * @return 状态
	 */
	public static boolean notifyEnable(UUID serviceUUID, UUID characterUUID,
			final String TAG, boolean enable) {
		return BLE_HELPER.setNotifyStatus(serviceUUID, characterUUID,
				UUID_DESCRIPTOR_DEF, enable, TAG);
	}

	/**
	 * 写(传送)数据(使用默认的UUID)
	 *
	 * @param bytes
	 *            需要传送的数据
	 * @return 状态
	 */
	public static boolean write(byte[] bytes) {
		// The service UUID is checked first, so when both UUIDs are null the message names
		// SERVICE.
		if (UUID_SERVICE == null)
			throw new IllegalArgumentException(
					"UUID SERVICE is null! If you want to use this method, please call the BaseBleTool.initUUID() to initialize the UUID");
		if (UUID_WRITE == null)
			throw new IllegalArgumentException(
					"UUID WRITE is null! If you want to use this method, please call the BaseBleTool.initUUID() to initialize the UUID");
		return BLE_HELPER.write(bytes, UUID_SERVICE, UUID_WRITE, TAG_DEF);
	}


	/**
	 * 读数据(使用默认UUID)
	 *
	 * @return 状态
	 */
	public static boolean read(byte[] bytes) {
		if (UUID_SERVICE == null)
			throw new IllegalArgumentException(
					"UUID SERVICE is null! If you want to use this method, please call the BaseBleTool.initUUID() to initialize the UUID");
		if (UUID_READ == null)
			throw new IllegalArgumentException(
					"UUID READ is null! If you want to use this method, please call the BaseBleTool.initUUID() to initialize the UUID");
		return BLE_HELPER.read(bytes, UUID_SERVICE, UUID_READ, TAG_DEF);
	}

	/**
	 * 打开接收通知(使用默认UUID)
	 *
	 * @return 状态
	 */
	public static boolean notifyEnable() {
		if (UUID_SERVICE == null)
			throw new IllegalArgumentException(
					"UUID SERVICE is null! If you want to use this method, please call the BaseBleTool.initUUID() to initialize the UUID");
		if (UUID_NOTIFY == null)
			throw new IllegalArgumentException(
					"UUID NOTIFY is null! If you want to use this method, please call the BaseBleTool.initUUID() to initialize the UUID");
		// This overload can only enable. To disable, call an overload that takes enable with the
		// value false.
		return BLE_HELPER.setNotifyStatus(UUID_SERVICE, UUID_NOTIFY,
				UUID_DESCRIPTOR_DEF, true, TAG_DEF);
	}

	/**
	 * The one-argument and no-argument forms below all delegate with TAG_DEF.
	 */
	public static boolean connect(final String ADDRESS) {
		return connect(ADDRESS, TAG_DEF);
	}

	public static String getDeviceName() {
		return getDeviceName(TAG_DEF);
	}

	public static String getDeviceAddress() {
		return getDeviceAddress(TAG_DEF);
	}

	public static BluetoothGatt getBluetoothGatt() {
		return getBluetoothGatt(TAG_DEF);
	}

	public static BluetoothDevice getDevice() {
		return getDevice(TAG_DEF);
	}

	public static boolean isConnected() {
		return isConnected(TAG_DEF);
	}

	public static void disconnect() {
		disconnect(TAG_DEF);
	}

	/**
	 * u连接设备
	 *
	 * @param ADDRESS
	 *            设备的地址
	 * @param TAG
	 *            设备的标识
	 */
	public static boolean connect(final String ADDRESS, final String TAG) {
		// Not wrapped in try, so it throws if BLE_HELPER has not been bound yet.
		return BLE_HELPER.connect(ADDRESS, TAG);
	}

	/**
	 * 断开设备连接
	 *
	 * @param TAG
	 *            设备的标识
	 */
	public static void disconnect(final String TAG) {
		BLE_HELPER.disconnect(TAG);
	}

	/**
	 * 查询设备连接状态
	 *
	 * @param TAG
	 *            设备标识
	 * @return true 连接 false 未连接或无效的BluetoothGatt，BluetoothDevice
	 */
	public static boolean isConnected(final String TAG) {
		boolean result = false;
		try {
			// Any exception, including a null BLE_HELPER, is printed and gives false.
			result = BLE_HELPER.isDeviceConnected(TAG);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}

	/**
	 * 查询上次断开是否为异常断开
	 *
	 * @return true 异常断开 false
	 */
	public static boolean isExceptionDisconnect() {
		boolean result = false;
		try {
			result = BLE_HELPER.isExceptionDisconnect();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	public static String getDeviceName(final String TAG) {
		String result = null;
		try {
			// Any failure along this chain, such as no BleObject for the tag or a null device, is
			// caught, and null is returned.
			result = BLE_HELPER.getBleObject(TAG).getBluetoothDevice().getName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getDeviceAddress(final String TAG) {
		String result = null;
		try {
			result = BLE_HELPER.getBleObject(TAG).getBluetoothDevice()
					.getAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static BluetoothGatt getBluetoothGatt(final String TAG) {
		BluetoothGatt result = null;
		try {
			// Asks the helper directly instead of going through getBleObject.
			result = BLE_HELPER.getBluetoothGatt(TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static BluetoothDevice getDevice(final String TAG) {
		BluetoothDevice result = null;
		try {
			result = BLE_HELPER.getBleObject(TAG).getBluetoothDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void disconnectAll() {
		// Not wrapped in try, unlike the query methods above.
		BLE_HELPER.disconnectAll();
	}

	/**
	 * 读取RSSI的值
	 */
	public static void readRemoteRssi() {
		BLE_HELPER.readRemoteRssi(TAG_DEF);
	}

	/**
	 * 读取RSSI的值
	 *
	 * @param TAG
	 *            蓝牙连接的TAG
	 */
	public static void readRemoteRssi(final String TAG) {
		BLE_HELPER.readRemoteRssi(TAG);
	}

	/** 添加回调监听 */
	public static void addCallback(BLECallBack listener) {
		// A listener added before the service connects is dropped without any sign. Register
		// inside ServiceConnectionCallBack.onServiceConnected so it is kept.
		if (BLE_HELPER != null)
			BLE_HELPER.addListener(listener);
	}

	/** 清除指定的回调监听 */
	public static void removeCallback(BLECallBack listener) {
		// Needs BLE_HELPER to be set; nothing checks for null here.
		BLE_HELPER.removeListener(listener);
	}

	/** 清除所有的回调监听 */
	public static void clearAllCallback() {
		BLE_HELPER.clearListener();
	}

}
