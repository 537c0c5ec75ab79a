/*
 * A bound Android service that owns one BleHelper for the app. The helper is created in onCreate,
 * and the binder hands out both the service and the helper. onDestroy disconnects every device
 * before the service goes away.
 */
package com.selletor.library.ble.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selletor.library.ble.utils.BLELog;
import com.selletor.library.ble.utils.BleHelper;

@SuppressLint("NewApi")
public class BleService extends Service {

	private BleHelper mBleHelper = null;

	@Override
	public void onCreate() {
		// onCreate runs before onBind, so getBleHelper never sees this field still null.
		mBleHelper = new BleHelper(this);
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind, rather than onBind, when a client binds
		// again after all have unbound.
		return true;
	}

	@Override
	public void onDestroy() {
		mBleHelper.disconnectAll();
		super.onDestroy();
	}

	public class BleServiceBinder extends Binder {

		public BleService getService() {
			return BleService.this;
		}

		public BleHelper getBleHelper() {
			return mBleHelper;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		BLELog.i("BleService onBind");

		// A new binder is built per bind, but every binder reads the same helper field.
		return new BleServiceBinder();
	}

}
