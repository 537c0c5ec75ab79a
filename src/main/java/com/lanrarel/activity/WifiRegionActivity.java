/*
 * Lists the saved Wi-Fi entries for this app and lets the user delete entries or add a new one.
 * onResume reloads rows from WifiTable on a background thread, filtered by the app_name string
 * with the newest id first, so the list refreshes after returning from WifiRegionNameActivity.
 * Swiping a row shows a single red delete item, and clicking it removes the record by id and then
 * removes the row from the adapter. Tapping the Wi-Fi panel reads the current network name and
 * shows a warning when it looks like no network is connected. Otherwise it opens the naming screen
 * only if no saved entry already has that network name.
 */
package com.lanrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.blankj.ALog;
import com.lanrarel.R;
import com.lanrarel.adapter.WifiRegionAdapter;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.WifiTable;
import com.lanrarel.db.WifiTableDBUtil;
import com.lanrarel.util.WifiUtil;
import com.selletor.library.app.utils.UIUtils;

import java.sql.SQLException;
import java.util.List;

public class WifiRegionActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener {

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, WifiRegionActivity.class));
	}

	private ImageView headLeft;
	private TextView topbar_title_right;
	private TextView topbar_title;
	private LinearLayout ly_wifi;

	private SwipeMenuListView mSwipeMenuListView;
	private WifiRegionAdapter listAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_wifiregion);
		headLeft = findViewById(R.id.topbar_menu_left);
		topbar_title_right = findViewById(R.id.topbar_title_right);
		topbar_title = findViewById(R.id.topbar_title);
		topbar_title.setText(getString(R.string.more_wifi));

		topbar_title_right.setText("" + getString(R.string.complete));
		topbar_title_right.setVisibility(View.GONE);

		mSwipeMenuListView = findViewById(R.id.mSwipeMenuListView);
		// Setting the creator gives each row the delete item that onMenuItemClick handles.
		mSwipeMenuListView.setOnMenuItemClickListener(this);
		mSwipeMenuListView.setMenuCreator(creator);
		listAdapter = new WifiRegionAdapter(this);
		mSwipeMenuListView.setAdapter(listAdapter);
		ly_wifi = findViewById(R.id.ly_wifi);
	}

	@Override
	protected void initDate() {
	}

	@Override
	protected void initListener() {
		headLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topbar_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ly_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String connectWifiName = WifiUtil.getConnectWifiName(WifiRegionActivity.this);
				// A name that contains "0x", both angle brackets, or "unknown ssid" is treated as
				// no connected network and only opens a dialog; for example, "<unknown ssid>"
				// matches the bracket test.
				if (connectWifiName.contains("0x") ||
						((connectWifiName.contains("<") && connectWifiName.contains(">"))) || connectWifiName.contains("unknown ssid")) {
					new AlertDialog(WifiRegionActivity.this).Builder().setCancelable(true).setTitle(R.string.wifi_no_connect)
							.setMessage(R.string.wifi_to_connect).setPositiveButton(R.string.ok, null).show();
				} else {
					// A network that already has a saved entry opens a dialog instead of the
					// naming screen.
					boolean isHas = isHas(connectWifiName);
					if (!isHas) {
						WifiRegionNameActivity.startActivity(WifiRegionActivity.this);
					} else {
						new AlertDialog(WifiRegionActivity.this).Builder().setCancelable(true).setTitle(R.string.title_dialog)
								.setMessage(R.string.wifi_is_existsno_connect).setPositiveButton(R.string.ok, null).show();
					}
				}
			}
		});
	}

	/**
	 * Finds WifiTable rows whose mywifiName column equals the network name, matching on name only
	 * and not on app, and logs each one. If the query fails, the method returns false, which lets
	 * the naming screen open.
	 */
	private boolean isHas(String connectWifiName) {
		boolean isHas = false;
		try {
			List<WifiTable> wifiTables = WifiTableDBUtil.getInstance().getDao().queryBuilder().where().eq("mywifiName", connectWifiName).query();
			for (WifiTable wifiTable : wifiTables) {
				ALog.v("wifiTable:" + wifiTable.toString());
			}
			if (wifiTables.size() > 0) {
				isHas = true;
			} else {
				isHas = false;
			}
		} catch (Exception e) {
		}
		return isHas;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up an entry saved by the naming screen once that screen
		// finishes.
		toLoadWifiList();
	}

	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// 90 dp converted to pixels for the screen density, so the delete button is the same
			// physical width on every device.
			int deleteWidth = UIUtils.dip2px(getApplicationContext(), 90.0F);
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			// set item width
			deleteItem.setWidth(deleteWidth);
			// set item title
			deleteItem.setTitle(R.string.delete);
			// set item title fontsize
			deleteItem.setTitleSize(18);
			// set item title font color
			deleteItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The database record is deleted before the adapter row is removed; if deleteById throws
		// SQLException, the row stays in the list.
		try {
			WifiTable item = listAdapter.getItem(position);
			WifiTableDBUtil.getInstance().getDao().deleteById(item.getId());
			listAdapter.removeItem(position);
			listAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void toLoadWifiList() {
		new AsyncTask<Void, Void, List<WifiTable>>() {
			@Override
			protected List<WifiTable> doInBackground(Void... params) {
				List<WifiTable> list = null;
				try {
					// Lists only rows whose app column equals this app's name, ordered by id
					// descending so the newest entry comes first.
					list = WifiTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", false).where().eq("app", getString(R.string.app_name)).query();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<WifiTable> result) {
				// An empty or failed result leaves the adapter's current rows in place.
				if (result != null && result.size() > 0) {
					listAdapter.setList(result);
				}
			}
		}.execute();
	}

}
