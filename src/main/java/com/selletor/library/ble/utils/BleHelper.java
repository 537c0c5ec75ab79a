/*
 * Manages Bluetooth LE GATT connections to several devices at once, each kept as a BleObject under
 * a caller-chosen tag. connect checks the adapter and address, then connectDevice posts the
 * connectGatt call to a Handler and arms a connect timeout. One GattCallback serves every
 * connection and maps each event back to its tag by device address. After a connection it starts
 * service discovery under a second timeout, and on failures it tears the link down through
 * disconnect. Every event is posted to the Handler and passed to each registered listener; a
 * listener that returns true is removed.
 */
package com.selletor.library.ble.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.entity.BleObject;
import com.selletor.library.ble.entity.BleStatus;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared connection manager keyed by caller-chosen tags. Listeners get status codes 3 (connect
 * started), 1 (connect timeout), 2 (service discovery timeout), 4 (connected), 5 (disconnected), 6
 * (services discovered), 7 (any other state), 8 (discovery could not start). Data codes are 9
 * (notify), 10 (write), 11 (read), 12 (descriptor read), 13 (descriptor write) and 14 (RSSI).
 */
@SuppressLint("NewApi")
public final class BleHelper {

	/**
	 * Passed to connectGatt when a device is connected.
	 */
	private Context mContext;

	/**
	 * Supplies the adapter and the support and power checks used by isBluetoothAvailable.
	 */
	private BleScanTool mBleScanTool = BleScanTool.getInstance();

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * A copy-on-write list, so a listener can be removed while a notification loop is still
	 * iterating over the list.
	 */
	private List<BLECallBack> callback = new CopyOnWriteArrayList<BLECallBack>();

	/**
	 * A single instance serves every tag, so its startConnectTime and rssis fields are shared by
	 * all connections.
	 */
	private GattCallback gattCallback = new GattCallback();

	/**
	 * Milliseconds from connectDevice until the connect timeout disconnects the tag and reports
	 * code 1.
	 */
	private long connectTimeOut = 10 * 1000;

	/**
	 * Milliseconds from a successful discoverServices call until the discovery timeout disconnects
	 * the tag and reports code 2.
	 */
	private long discoverServicesTimeOut = 5 * 1000;

	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that builds
	 * BleHelper. Posted listener notifications and connectGatt therefore run on that thread.
	 * handleMessage is empty because only Runnables are posted.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Holds one entry per tag. connectDevice adds the entry and disconnect removes it.
	 */
	private HashMap<String, BleObject> bleObjectHashMap = new HashMap<String, BleObject>();

	/**
	 * A static map, so it is shared by every BleHelper. It maps a tag to the formatted time of its
	 * last STATE_CONNECTED event.
	 */
	private static Map<String, String> mConnectTime = new HashMap<String, String>();

	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式

	/**
	 * Set by initBLE; connect calls initBLE until this is true.
	 */
	private boolean isInit;

	/**
	 * The last connection state reported for any device, not for one tag; isExceptionDisconnect
	 * reads it.
	 */
	private int newState;

	public long getConnectTimeOut() {
		return connectTimeOut;
	}

	public void setConnectTimeOut(long connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public long getDiscoverServicesTimeOut() {
		return discoverServicesTimeOut;
	}

	public void setDiscoverServicesTimeOut(long discoverServicesTimeOut) {
		this.discoverServicesTimeOut = discoverServicesTimeOut;
	}

	public void addListener(BLECallBack listener) {
		// Skips null and listeners that are already registered, so no listener is notified twice
		// per event.
		if (listener != null && !callback.contains(listener)) {
			callback.add(listener);
		}
	}

	public void removeListener(BLECallBack listener) {
		if (listener != null && !callback.isEmpty()) {
			callback.remove(listener);
		}
	}

	public void clearListener() {
		// Removing inside the loop works because the iterator walks a snapshot of the list.
		for (BLECallBack listener : callback) {
			callback.remove(listener);
		}
	}

	/**
	 * 建立实例
	 */
	public BleHelper(Context context) {
		mContext = context;
		// The adapter comes from the scan tool; connectDevice retries the lookup if it is still
		// null then.
		initBleAdapter();
	}

	/**
	 * 初始化设备适配器
	 */
	private void initBleAdapter() {
		if (mBluetoothAdapter == null) {
			this.mBluetoothAdapter = mBleScanTool.getBluetoothAdapter();
		}
	}

	/**
	 * 获取指定设备的Gatt
	 * 
	 * @return BluetoothGatt 返回指定句柄, 获取失败时为null
	 */
	public BluetoothGatt getBluetoothGatt(String tag) {
		BluetoothGatt gatt = null;
		try {
			// An unknown tag makes getBleObject return null, and the NullPointerException that
			// follows is caught, so the result is null.
			gatt = getBleObject(tag).getBluetoothGatt();
		} catch (Exception e) {
		}
		return gatt;
	}

	/**
	 * 初始化蓝牙
	 */
	public boolean initBLE() {
		// Succeeds only when BLE is supported and Bluetooth is switched on.
		if (!isBluetoothAvailable()) {
			return false;
		}

		return isInit = true;
	}

	/**
	 * 断开全部
	 */
	public void disconnectAll() {
		// A copy of the tags, since disconnect removes each one from the map.
		for (String tag : new ArrayList<String>(bleObjectHashMap.keySet())) {
			disconnect(tag);
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnect(String tag) {
		// The steps are: refresh the cache, disconnect, close, then mark the tag disconnected and
		// drop it. The calling thread sleeps about 800 ms in total, including when this runs from
		// a GATT callback or a timeout listener.
		BluetoothGatt gatt = getBluetoothGatt(tag);
		BLELog.i("close()");
		try {

			if (mBluetoothAdapter == null || gatt == null) {
				BLELog.i("-----BluetoothAdapter not initialized");
				return;
			}
			// Refreshes the cached service table before the link is dropped, so a later connection
			// rediscovers services.
			refreshDeviceCache(gatt);

			gatt.disconnect();

			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.cancelDiscovery();
			}

			if (gatt != null) {
				gatt.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		delaytime(300);
		// DEVICE_DISCONNECTED is the marker that isDeviceDisconnected tests. It is set before the
		// entry is removed; a tag without an entry counts as disconnected too.
		setConnectionState(BleStatus.DEVICE_DISCONNECTED, tag);
		try {
			bleObjectHashMap.remove(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		delaytime(500);
	}

	/**
	 * 连接新设备
	 * 
	 * @param address
	 *            设备地址
	 * @param tag
	 *            设备标识
	 */
	public boolean connect(final String address, final String tag) {

		if (!isInit) {
			initBLE();
		}

		// Only STATE_CONNECTED blocks a new attempt; a tag that is still STATE_CONNECTING passes
		// this check.
		if (isDeviceConnected(tag)) {
			BLELog.e("device connected or connecting..");
			return false;
		}

		if (!isBluetoothAvailable()) {
			return false;
		}

		if (TextUtils.isEmpty(address)) {
			BLELog.e("address is null");
			return false;
		}

		// Returns true once the work is queued; the outcome arrives later through listener codes.
		return connectDevice(address, tag);
	}

	/**
	 * 设置连接状态
	 */
	private void setConnectionState(int mConnectionState, String tag) {
		try {
			BLELog.d("setConnectionState=[" + mConnectionState + ",tag=" + tag + "]");
			// If the tag has no entry, the NullPointerException is caught and no state is
			// recorded.
			getBleObject(tag).setConnectionState(mConnectionState);
		} catch (Exception e) {
		}
	}

	/**
	 * 连接新的蓝牙设备
	 */
	private boolean connectDevice(final String address, final String tag) {

		if (mBluetoothAdapter == null) {
			initBleAdapter();
		}

		// getRemoteDevice only builds a device object for the address; no radio traffic happens
		// until connectGatt.
		final BluetoothDevice mRemoteDevice = mBluetoothAdapter.getRemoteDevice(address);
		if (mRemoteDevice == null) {
			BLELog.e("mRemoteDevice == null");
			return false;
		}

		// Posted before the connect Runnable on the same Handler, so listeners receive code 3
		// before the GATT connection is started.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BLECallBack bl : callback) {
					boolean needRemove = bl.onStatusChange(tag, BLECallBack.ACTION_STATUS_CONNECTING, null);
					if (needRemove) {
						removeListener(bl);
					}
				}
			}
		});

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Closes any GATT still held for this tag, so a reconnect does not leave the old
				// client open.
				BleObject bleObject = getBleObject(tag);
				BluetoothGatt gatt;
				if (bleObject != null) {
					gatt = bleObject.getBluetoothGatt();
					if (gatt != null) {
						gatt.close();
					}
				}

				BLELog.e("connect<!samsung or nullgatt>connectGatt>>>>>" + address);
				// autoConnect is false, so Android makes a direct connection attempt instead of
				// waiting in the background for the device.
				gatt = mRemoteDevice.connectGatt(mContext, false, gattCallback);

				// Stores the new GATT before marking the tag STATE_CONNECTING, because
				// setConnectionState needs the entry to exist.
				addBleObject(tag, gatt, mRemoteDevice);

				setConnectionState(BluetoothGatt.STATE_CONNECTING, tag);
			}
		});

		// The timeout is armed from the calling thread right away, so the delay counts from this
		// call rather than from when connectGatt runs.
		TimeOutUtil.removeTimeOut(handler);
		TimeOutUtil.setTimeOut(handler, connectTimeOut, new TimeOutUtil.OnTimeOutListener() {
			@Override
			public void onTimeOut() {
				// The entry is disconnected and removed before listeners hear code 1.
				disconnect(tag);

				// 连接超时
				for (BLECallBack bl : callback) {
					boolean needRemove = bl.onStatusChange(tag, BLECallBack.ACTION_TIMEOUT_CONNECT, null);
					if (needRemove) {
						removeListener(bl);
					}
				}
			}
		});
		return true;
	}

	/**
	 * 返回设备客户端
	 */
	public BleObject getBleObject(String tag) throws NullPointerException {
		return bleObjectHashMap.get(tag);
	}

	/**
	 * 获取全部设备对象
	 */
	public HashMap<String, BleObject> getBleObjectSet() {
		// Returns the live map, so changes made by callers affect this helper directly.
		return bleObjectHashMap;
	}

	public List<BleObject> getBleObjectList() {
		List<BleObject> bleObjects = new ArrayList<BleObject>();
		for (Map.Entry<String, BleObject> me : bleObjectHashMap.entrySet()) {
			BleObject bleObj = me.getValue();
			bleObjects.add(bleObj);
		}
		return bleObjects;
	}

	private void addBleObject(String tag, BluetoothGatt gatt, BluetoothDevice device) {
		// An existing entry is updated in place, so other state held by that BleObject is kept.
		if (bleObjectHashMap.get(tag) == null) {
			bleObjectHashMap.put(tag, new BleObject(tag, gatt, device));
			BLELog.d("put(tag)");
		} else {
			bleObjectHashMap.get(tag).setBluetoothDevice(device);
			bleObjectHashMap.get(tag).setBluetoothGatt(gatt);
			BLELog.d("replace(tag)");
		}
	}

	/**
	 * 开启/关闭通知
	 */
	public boolean setNotifyStatus(UUID mGattServiceUUID, UUID mGattCharacteristicUUID, UUID mGattDescriptorUUID,
			boolean enable, String tag) {

		boolean writeDescriptor = false;

		// Fails with false if the tag, service or characteristic is missing.
		BluetoothGatt gatt = getBluetoothGatt(tag);
		if (gatt == null) {
			BLELog.e("gatt == null");
			return writeDescriptor;
		}

		BluetoothGattService mGattService = gatt.getService(mGattServiceUUID);
		if (mGattService == null) {
			BLELog.e("mGattService == null");
			return writeDescriptor;
		}

		BluetoothGattCharacteristic mCharacteristic = mGattService.getCharacteristic(mGattCharacteristicUUID);
		if (mCharacteristic == null) {
			BLELog.e("mCharacteristic == null");
			return writeDescriptor;
		}

		// 设置接收通知(参数true)
		boolean status = gatt.setCharacteristicNotification(mCharacteristic, enable);
		BLELog.i("boolean status = " + status);

		// The result reflects only the descriptor write. A missing descriptor returns false even
		// when the local notification flag was set.
		BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(mGattDescriptorUUID);
		if (descriptor != null) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			writeDescriptor = gatt.writeDescriptor(descriptor);// 开启监听
			BLELog.i("boolean writeDescriptor =" + writeDescriptor);
		}
		return writeDescriptor;
	}

	private String getTag(BluetoothGatt gatt) {
		return getTag(gatt.getDevice());
	}

	/**
	 * Finds the tag by scanning the entries for a matching device address. It returns null if no
	 * entry matches, or if any entry has a null device or address, because the exception is
	 * caught.
	 */
	private String getTag(BluetoothDevice device) {
		try {
			String address = device.getAddress();
			for (Map.Entry<String, BleObject> me : bleObjectHashMap.entrySet()) {
				String key = me.getKey();
				BleObject bleObj = me.getValue();
				if (bleObj.getBluetoothDevice().getAddress().equals(address)) {
					return key;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 是否异常断开
	 */
	public boolean isExceptionDisconnect() {
		// True only when the last state is none of the four standard GATT states. The initial
		// value 0 equals STATE_DISCONNECTED, so this starts out false.
		return newState != BluetoothGatt.STATE_CONNECTING && newState != BluetoothGatt.STATE_CONNECTED
				&& newState != BluetoothGatt.STATE_DISCONNECTED && newState != BluetoothGatt.STATE_DISCONNECTING;
	}

	/**
	 * 写
	 */
	public boolean write(byte[] data, UUID mGattServiceUUID, UUID mGattCharacteristicUUID, String tag) {
		return commit(data, getBluetoothGatt(tag), mGattServiceUUID, mGattCharacteristicUUID, true, tag);
	}

	/**
	 * 读
	 */
	public boolean read(byte[] data, UUID mGattServiceUUID, UUID mGattCharacteristicUUID, String tag) {
		// The data array is still set as the characteristic's local value before the read is
		// requested.
		return commit(data, getBluetoothGatt(tag), mGattServiceUUID, mGattCharacteristicUUID, false, tag);
	}

	/**
	 * 写入或读取数据
	 */
	private boolean commit(final byte[] data, BluetoothGatt gatt, UUID mGattServiceUUID,
			UUID mGattCharacteristicUUID, boolean isWrite, String tag) {
		boolean status = false;
		BLELog.i("向BLE设备发送:" + BaseBleDataHelper.bytesToHex(data));

		if (null == gatt) {
			BLELog.e("gatt == null");
			return status;
		}

		BluetoothGattService mGattService = gatt.getService(mGattServiceUUID);
		if (null == mGattService) {
			BLELog.e("mGattService == null");
			return status;
		}

		BluetoothGattCharacteristic mCharacteristic = mGattService.getCharacteristic(mGattCharacteristicUUID);
		if (null == mCharacteristic) {
			BLELog.e("mCharacteristic == null");
			disconnect(tag);
			// A missing characteristic leads to a full teardown and a fresh connection to the same
			// address; the call still returns false.
			connectDevice(gatt.getDevice().getAddress(), tag);
			return status;
		}

		boolean setValue = mCharacteristic.setValue(data);
		BLELog.i("boolean setValue = " + setValue);

		if (isWrite) {
			// The return value only says whether the request was queued; the actual result arrives
			// in onCharacteristicWrite or onCharacteristicRead.
			status = gatt.writeCharacteristic(mCharacteristic);
		} else {
			status = gatt.readCharacteristic(mCharacteristic);
		}
		BLELog.i("boolean status =" + status);
		return status;
	}

	/**
	 * 清空app里面的缓存
	 */
	private void refreshDeviceCache(BluetoothGatt gatt) {
		try {
			// getMethod throws rather than returning null when the method is absent; every failure
			// is logged and ignored.
			final Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				refresh.invoke(gatt);
			}
		} catch (Exception e) {
			BLELog.e(e.getMessage());
		}
	}

	/**
	 * 返回蓝牙适配器是否可用
	 */
	private boolean isBluetoothAvailable() {
		return mBleScanTool.isSupportBLE() && mBleScanTool.isBluetoothOpen();
	}

	/**
	 * 获取远程设备支持的服务集合
	 */
	protected List<BluetoothGattService> getSupportedGattServices(String tag) {
		BluetoothGatt gatt = getBluetoothGatt(tag);
		// Null when the tag has no GATT. The list is empty until services have been discovered.
		return gatt == null ? null : gatt.getServices();
	}

	/**
	 * 是否已经连接
	 */
	public boolean isDeviceConnected(String tag) {
		boolean result = false;
		try {
			// An unknown tag throws inside the try, which is caught, so the result is false.
			if (getBleObject(tag).getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 是否已经断开连接
	 */
	public boolean isDeviceDisconnected(String tag) {
		boolean result = false;
		try {
			BleObject bleObject = getBleObject(tag);
			// A tag with no entry counts as disconnected, so this is true both after disconnect
			// and for tags that were never used.
			if (bleObject == null || bleObject.getConnectionState() == BleStatus.DEVICE_DISCONNECTED) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 读取设备信号强度
	 */
	public void readRemoteRssi(String tag) {
		try {
			// The reading arrives in onReadRemoteRssi as code 14. An unknown tag is ignored
			// without any error.
			getBluetoothGatt(tag).readRemoteRssi();
		} catch (Exception e) {
		}
	}

	/**
	 * 延时方法
	 */
	private void delaytime(int time) {
		try {
			// Blocks the current thread; an interrupt only ends the wait early.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回距上次连接成功是否不足15秒
	 */
	public static boolean isConnectTime(String tag) {
		// The stored time has only second precision. For example, a connection at 10:00:00.900 is
		// stored as 10:00:00, and a check at 10:00:15.100 gives 15100 ms, which is 15 s, so the
		// result is false. Because of Math.abs, a clock moved backwards also counts as recent.
		boolean back = false;
		try {
			String tmp = mConnectTime.get(tag);

			if (tmp != null) {
				Date d1 = df.parse(tmp);
				Date d2 = new Date();
				// 毫秒ms
				long diff = d2.getTime() - d1.getTime();
				// 秒s
				long tmps = Math.abs(diff) / 1000;
				BLELog.e("---------------------------" + tmps);
				if (tmps < 15) {
					back = true;
				}
			}
		} catch (Exception e) {
		}
		return back;
	}

	/**
	 * Gatt回调类
	 */
	private class GattCallback extends BluetoothGattCallback {

		/**
		 * Set once when the helper is built and reset on every STATE_CONNECTED for any tag. The
		 * disconnect branch measures against it.
		 */
		long startConnectTime = System.nanoTime();
		/**
		 * One shared byte array that every RSSI reading overwrites. It is the array passed to
		 * listeners as the data.
		 */
		byte[] rssis = new byte[1];

		// 蓝牙状态
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
			// The tag is resolved before any disconnect, because disconnect removes the map entry
			// that getTag searches.
			final String tag = getTag(gatt);
			BLELog.e("onConnectionStateChange[" + status + "->" + newState + "]");
			BLELog.e("GattError:" + GattError.parse(status));

			BleHelper.this.newState = newState;

			if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				long disconncetTime = System.nanoTime();
				// Nanoseconds divided by 1,000,000 give milliseconds. A disconnect 3 ms after the
				// last connect gives an offset of 3.
				long offset = Math.abs(startConnectTime - disconncetTime) / 1000000;
				BLELog.e("disConnected time offset=" + offset);
				// A disconnect within 5 ms of the last connect only clears the pending timeout. It
				// neither closes the GATT nor notifies listeners.
				if (offset <= 5) {
					TimeOutUtil.removeTimeOut(handler);
					BLELog.e("异常判断,经过测试2~10内则为异常,属于超快速断开(则 连接成功突然马上又断开的那种情况(出现这种情况通常是与 设备硬件+手机系统 有关)) ");
				} else {
					// A connect that fails early must not leave its timeout to fire later.
					TimeOutUtil.removeTimeOut(handler);
					// The GATT is closed and the entry removed before code 5 is posted to
					// listeners.
					disconnect(tag);

					handler.post(new Runnable() {
						@Override
						public void run() {
							for (BLECallBack bl : callback) {
								boolean needRemove = bl.onStatusChange(tag, BLECallBack.ACTION_STATUS_DISCONNECTED, gatt);
								if (needRemove) {
									removeListener(bl);
								}
							}
							setConnectionState(BleStatus.DEVICE_DISCONNECTED, tag);
						}
					});
				}
			} else if (newState == BluetoothGatt.STATE_CONNECTED) {
				startConnectTime = System.nanoTime();

				// Recorded for isConnectTime.
				mConnectTime.put(tag, df.format(new Date()));
				setConnectionState(BluetoothGatt.STATE_CONNECTED, tag);

				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BLECallBack bl : callback) {
							boolean needRemove = bl.onStatusChange(tag, BLECallBack.ACTION_STATUS_CONNECTED, gatt);
							if (needRemove) {
								removeListener(bl);
							}
						}
					}
				});

				// Clears the pending timeout before the discovery timeout is armed.
				TimeOutUtil.removeTimeOut(handler);

				// discoverServices returning false means discovery never started; the tag is then
				// disconnected and code 8 is reported.
				if (gatt.discoverServices()) {
					TimeOutUtil.setTimeOut(handler, discoverServicesTimeOut, new TimeOutUtil.OnTimeOutListener() {
						@Override
						public void onTimeOut() {
							disconnect(tag);
							// 发现服务超时
							for (BLECallBack bl : callback) {
								boolean needRemove = bl.onStatusChange(tag, BLECallBack.ACTION_TIMEOUT_DISCOVERSERVICES, gatt);
								if (needRemove) {
									removeListener(bl);
								}
							}
						}
					});
				} else {
					disconnect(tag);
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (BLECallBack bl : callback) {
								boolean needRemove = bl.onStatusChange(tag, BLECallBack.ACTION_SERVICES_DISCOVERED_ERROR, gatt);
								if (needRemove) {
									removeListener(bl);
								}
							}
						}
					});
				}
			} else {
				// Any other state, such as connecting or disconnecting, tears the tag down and
				// reports code 7.
				disconnect(tag);
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BLECallBack bl : callback) {
							boolean needRemove = bl.onStatusChange(tag, BLECallBack.ACTION_STATUS_UNKNOWN_ERROR, gatt);
							if (needRemove) {
								removeListener(bl);
							}
						}
					}
				});
			}
		}

		// 发现新服务
		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			// The discovery timeout is cleared for any status, but only GATT_SUCCESS reaches
			// listeners as code 6.
			TimeOutUtil.removeTimeOut(handler);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BLECallBack bl : callback) {
							boolean needRemove = bl.onStatusChange(getTag(gatt), BLECallBack.ACTION_STATUS_SERVICES_DISCOVERED, gatt);
							if (needRemove) {
								removeListener(bl);
							}
						}
					}
				});
			}
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
				int status) {
			// Failed writes are dropped without notifying anyone.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						for (BLECallBack bl : callback) {
							boolean needRemove = bl.onDataChange(getTag(gatt), BLECallBack.ACTION_DATA_WRITE, gatt,
									characteristic.getUuid(), characteristic.getValue());
							if (needRemove) {
								removeListener(bl);
							}
						}
					}
				});
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						for (BLECallBack bl : callback) {
							boolean needRemove = bl.onDataChange(getTag(gatt), BLECallBack.ACTION_DATA_READ, gatt,
									characteristic.getUuid(), characteristic.getValue());
							if (needRemove) {
								removeListener(bl);
							}
						}
					}
				});
			}
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BLECallBack bl : callback) {
							boolean needRemove = bl.onDataChange(getTag(gatt), BLECallBack.ACTION_DATA_DESCRIPTOR_READ, gatt,
									descriptor.getUuid(), descriptor.getValue());
							if (needRemove) {
								removeListener(bl);
							}
						}
					}
				});
			}
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BLECallBack bl : callback) {
							boolean needRemove = bl.onDataChange(getTag(gatt), BLECallBack.ACTION_DATA_DESCRIPTOR_WRITE,
									gatt, descriptor.getUuid(), descriptor.getValue());
							if (needRemove) {
								removeListener(bl);
							}
						}
					}
				});
			}
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			System.out.println("收到Notify" + characteristic.getValue()[0]);
			// Notifications are posted without a status check and carry the characteristic's value
			// as it is when the Runnable runs.
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BLECallBack bl : callback) {
						boolean needRemove = bl.onDataChange(getTag(gatt), BLECallBack.ACTION_DATA_NOTIFY, gatt,
								characteristic.getUuid(), characteristic.getValue());
						if (needRemove) {
							removeListener(bl);
						}
					}
				}
			});

		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			// The int RSSI is narrowed to one signed byte; for example, -70 dBm is stored as the
			// byte -70. Listeners get it whatever the status.
			rssis[0] = (byte) rssi;

			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BLECallBack bl : callback) {
						boolean needRemove = bl.onDataChange(getTag(gatt), BLECallBack.ACTION_DATA_RSSI, gatt,
								null, rssis);
						if (needRemove) {
							removeListener(bl);
						}
					}
				}
			});
		}
	}

}
