/*
 * A static entry point that binds BleService and stores the service's BleHelper in
 * BaseBleTool.BLE_HELPER once the connection arrives. init must run before any BaseBleTool call,
 * because binding is asynchronous and BLE_HELPER is null until onServiceConnected runs. The
 * optional callback tells callers when it is ready. close unbinds through the same stored context
 * and connection object.
 */
package com.selletor.library.ble.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selletor.library.ble.service.BleService;

public final class BLEManager {
	private BLEManager() {
	}


	/**
	 * Kept so that close can unbind with the same context that bound.
	 */
	private static Context context;
	private static ServiceConnectionCallBack connectionCallBack;

	/**
	 * 初始化BLE的东西
	 *
	 * @param context
	 *            上下文
	 */
	public static void init(Context context) {
		BLEManager.context = context;
		// 绑定服务
		Intent service = new Intent(context, BleService.class);
		// Returns before the connection exists; nothing is usable until onServiceConnected fires.
		context.bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化BLE的东西
	 *
	 * @param context
	 *            上下文
	 * @param connectionCallBack
	 *            连接成功回调
	 */
	public static void init(Context context, ServiceConnectionCallBack connectionCallBack) {
		// Stored before binding, so it is already in place when the connection is delivered.
		BLEManager.connectionCallBack = connectionCallBack;
		BLEManager.init(context);
	}

	private static ServiceConnection conn = new ServiceConnection() {

		// BLE_HELPER is left holding the last helper here.
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because BleService.onBind always returns a BleServiceBinder.
			BaseBleTool.BLE_HELPER = ((BleService.BleServiceBinder) service).getBleHelper();
			if (connectionCallBack != null && BaseBleTool.BLE_HELPER != null) {
				connectionCallBack.onServiceConnected();
			}
		}
	};

	/**
	 * 释放BLE的东西
	 */
	public static void close() {
		try {
			// If init never ran, context is null; that exception is caught here as well.
			context.unbindService(conn);
		} catch (Exception e) {
			BLELog.e("Service is unbinded");
		}
	}

	/** 当BLE服务成功初始化执行的回调 */
	public interface ServiceConnectionCallBack {
		public void onServiceConnected();
	}
}
