/*
 * A lazy singleton that controls the Bluetooth adapter's power and passes on/off changes to the
 * registered listeners. openBluetooth(Activity) starts the system enable request and registers the
 * state receiver. openBluetooth(boolean) and closeBluetooth switch the adapter directly. The
 * receiver is registered at most once, on the application context, and calls onOpen or onClose on
 * every listener when STATE_ACTION_CHANGED reports on or off. close must be called to unregister
 * it, after which listeners get nothing.
 */
package com.selletor.library.ble.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.selletor.library.ble.callback.BleOpenListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BleControl {
	private BleControl() {

	}

	/**
	 * Created on first getInstance call, under the class lock.
	 */
	private static BleControl instance = null;
	/**
	 * addBleOpenListener keeps nulls and duplicates out of this list.
	 */
	private List<BleOpenListener> callback = new CopyOnWriteArrayList<BleOpenListener>();
	/**
	 * True while bluetoothState is registered; it makes both register and unregister run at most
	 * once per cycle.
	 */
	private boolean isRegist;

	public static synchronized BleControl getInstance() {
		if (instance == null) {
			instance = new BleControl();
		}
		return instance;
	}

	/**
	 * 打开蓝牙开关
	 *
	 * @param context
	 */
	public void openBluetooth(Activity context) {
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Request code 23 comes back in the activity's onActivityResult. The actual state change
		// is reported through the broadcast registered next.
		context.startActivityForResult(enableBtIntent, 23);
		startListener(context);
	}

	/**
	 * 开启蓝牙开关状态监听
	 *
	 * @param context
	 */
	public void startListener(Context context) {
		if (!isRegist) {
			// The application context is used so the receiver is not tied to the activity. close
			// unregisters through the application context too.
			context.getApplicationContext().registerReceiver(bluetoothState, new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED));
			isRegist = true;
		}
	}

	/**
	 * 开启关闭蓝牙开关
	 *
	 * @param open
	 */
	public void openBluetooth(boolean open) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (null == mBluetoothAdapter) {
			return;
		}
		if (open) {
			// enable() and disable() only start the change; completion arrives as a STATE_CHANGED
			// broadcast.
			mBluetoothAdapter.enable();
		} else {
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * 接口实现在类里面回调打开关闭提醒信息
	 *
	 * @param bleOpenListener
	 */
	public void addBleOpenListener(BleOpenListener bleOpenListener) {
		if (bleOpenListener != null && !callback.contains(bleOpenListener)) {
			callback.add(bleOpenListener);
		}
	}

	/**
	 * 移除监听类，以免造成内存溢出
	 *
	 * @param bleOpenListener
	 */
	public void removeBleOpenListener(BleOpenListener bleOpenListener) {
		// A listener that is null or not in the list is ignored.
		if (bleOpenListener != null && callback.contains(bleOpenListener)) {
			callback.remove(bleOpenListener);
		}
	}

	/**
	 * 判断是否大于4.3
	 *
	 * @return
	 */
	public boolean isMoreThanAndroid4_3() {
		// JELLY_BEAN_MR2 is API 18 (Android 4.3), the level at which Android added the BLE APIs.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * 是否支持蓝牙
	 *
	 * @return
	 */
	public boolean isSupportBLE() {
		return BleScanTool.getInstance().isSupportBLE();
	}

	/**
	 * 是否开启了蓝牙开关
	 *
	 * @return
	 */
	public boolean isBluetoothOpen() {
		return BleScanTool.getInstance().isBluetoothOpen();
	}

	/**
	 * 清空蓝牙的监听
	 */
	public void clearBleOpenListener() {
		callback.clear();
	}

	/**
	 * 关闭蓝牙
	 */
	public void closeBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (null != mBluetoothAdapter) {
			mBluetoothAdapter.disable();
		}
	}

	private BroadcastReceiver bluetoothState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no listeners the broadcast is skipped entirely.
			if (callback != null && callback.size() != 0) {
				// A missing extra gives -1 and falls to default. Intermediate states such as
				// TURNING_ON are ignored as well.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
					case BluetoothAdapter.STATE_ON:
						// The list is copied on write, so a listener may add or remove listeners
						// from inside onOpen or onClose.
						for (BleOpenListener c : callback) {
							c.onOpen();
						}
						break;
					case BluetoothAdapter.STATE_OFF:
						for (BleOpenListener c : callback) {
							c.onClose();
						}
						break;
					default:
						break;
				}

			}
		}
	};

	/** 注意：需要在页面退出的时候执行，防止内存溢出 **/
	public void close(Activity context) {
		// The activity serves only to reach the application context. Because the receiver is
		// shared, closing from one page stops events for every listener.
		if (isRegist) {
			context.getApplicationContext().unregisterReceiver(bluetoothState);
			isRegist = false;
		}
	}
}
