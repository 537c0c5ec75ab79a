/*
 * Lets the user give a custom name to the Wi-Fi network the phone is connected to, and saves it.
 * initView reads the current network name once and shows it. Tapping the complete action trims the
 * typed name; if at least one character is left, it stores a WifiTable row made of the app name,
 * the custom name and that network name, then closes the screen. An empty name only shows a toast.
 * The screen registers on the default EventBus in initView and unregisters in onDestroy.
 */
package com.lanrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.R;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.WifiTable;
import com.lanrarel.db.WifiTableDBUtil;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.ToastTool;
import com.lanrarel.util.WifiUtil;
import com.selletor.library.app.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiRegionNameActivity extends BaseActivity {

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, WifiRegionNameActivity.class));
	}

	private ImageView headLeft;
	private TextView headRight;
	private TextView topbar_title;
	private EditText ed_wifi_name;
	private TextView tv_wifi_name;
	private EventBus eBus;
	/**
	 * Network name captured when the screen is built; this value is the one saved, even if the
	 * network changes while the screen is open.
	 */
	private String connectWifiName;

	@Override
	protected void initView() {
		setContView(R.layout.activity_wifiregion_name);

		headLeft = findViewById(R.id.topbar_menu_left);
		headRight = findViewById(R.id.topbar_title_right);
		topbar_title = findViewById(R.id.topbar_title);
		topbar_title.setText(getString(R.string.more_wifi));
		headRight.setText("" + getString(R.string.complete));
		if (eBus == null) {
			eBus = EventBus.getDefault();
			eBus.register(this);
		}
		tv_wifi_name = findViewById(R.id.tv_wifi_name);
		connectWifiName = WifiUtil.getConnectWifiName(WifiRegionNameActivity.this);
		tv_wifi_name.setText("" + getString(R.string.wifi_current) + connectWifiName);
		ed_wifi_name = findViewById(R.id.ed_wifi_name);
	}

	@Override
	protected void initDate() {

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void initListener() {
		headLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = ed_wifi_name.getText().toString().trim();
				// After trimming, input made only of spaces counts as empty; for example, "  "
				// becomes length 0 and shows the toast.
				if (name != null && name.length() >= 1) {
					// 保存自定义名称和当前wifi名到数据库
					try {
						DebugLog.e("增加wifi ----address:" + name + "connectWifiName:" + connectWifiName);
						// ORMLite's createIfNotExists inserts only when no row with the same id is
						// found; if saving fails, the error is printed and the screen still
						// closes.
						WifiTableDBUtil.getInstance().getDao().createIfNotExists(new WifiTable(getString(R.string.app_name), name, connectWifiName));
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				} else {
					ToastTool.showLongToast(getString(R.string.wifi_name_nonull));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregistering matches the registration in initView, so the default bus keeps no
		// reference to a destroyed screen.
		if (eBus != null) {
			eBus.unregister(this);
		}
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventRefresh(UpdateEvent event) {
		switch (event.getType()) {
		}
	}

}
