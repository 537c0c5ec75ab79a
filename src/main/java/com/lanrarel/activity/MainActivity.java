/*
 * Home screen: lists the saved tags from the database with their live connection state, and
 * switches between that list and the location and settings fragments. The list is read on an
 * AsyncTask at every resume and whenever the data-set broadcast arrives. BLE status changes only
 * redraw the rows, and each row asks BLETool for its own connection state. Tapping a row stores
 * the tag in ForYouApplication before opening DeviceMainActivity. The receiver is registered in
 * initView and removed in onDestroy, and the BLE callback is added at each resume.
 */
package com.lanrarel.activity;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.ForYouApplication;
import com.lanrarel.R;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.fragment.LocationGoogleFragment;
import com.lanrarel.fragment.SettingFragment;
import com.lanrarel.util.ActivityUtil;
import com.lanrarel.util.BLETool;
import com.lanrarel.util.Constants;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;
import com.selletor.library.ble.callback.BLECallBack;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * Main screen: the saved tags with their connection state, and tabs for the lost-location map and
 * the settings.
 */
public class MainActivity extends BaseActivity {

    /**
     * True while Camera2Activity is shown; a tag key press is then its shutter, not a find-phone
     * alert.
     */
    public static boolean isCameraLive;

    private View llDevices;
    private View flContent;
    private TextView tvAdd;
    private ListView lvDevice;
    private DeviceAdapter adapter;
    private TextView[] tabs;

    /** Saved tags changed (bound, renamed, new icon). */
    private BroadcastReceiver dataSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            toLoadDeviceList();
        }
    };

    /** Any connect or disconnect redraws the states. */
    private BLECallBack bleCallBack = new BLECallBack() {
        @Override
        public boolean onStatusChange(String tag, int type, BluetoothGatt gatt) {
            // Rebinding every row makes each one call BLETool.isConnected again, so no state is
            // kept here.
            adapter.notifyDataSetChanged();
            return false;
        }
    };

    @Override
    protected void initView() {
        setContView(R.layout.activity_main);
        llDevices = findViewById(R.id.ll_main_devices);
        flContent = findViewById(R.id.fl_main_content);
        tvAdd = findViewById(R.id.tv_main_add);
        lvDevice = findViewById(R.id.lv_main_device);
        // The empty view is shown by the ListView while the adapter has no rows.
        lvDevice.setEmptyView(findViewById(R.id.tv_main_empty));
        adapter = new DeviceAdapter(this);
        lvDevice.setAdapter(adapter);
        tabs = new TextView[]{findViewById(R.id.tv_tab_device),
                findViewById(R.id.tv_tab_location), findViewById(R.id.tv_tab_setting)};
        // Stays registered until onDestroy, so changes made on other screens reload the list even
        // while this one is stopped.
        registerReceiver(dataSetReceiver, new IntentFilter(Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE));
    }

    @Override
    protected void initDate() {
        // Starts on the tag list; the fragments are only created when their tabs are first chosen.
        showTab(0);
        // the LE scan, the Wi-Fi name and the lost-place fix all need location; granted, nothing is asked
        AndPermission.with(this)
                .permission(Permission.LOCATION)
                .start();
    }

    @Override
    protected void initListener() {
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivity(MainActivity.this, ScanActivity.class);
            }
        });
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen tag is handed over through ForYouApplication before
                // DeviceMainActivity starts, so it is set before that screen reads it.
                ForYouApplication.setDeviceMsg(adapter.getItem(position));
                ActivityUtil.startActivity(MainActivity.this, DeviceMainActivity.class);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the index, captured by each listener.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // added here, not in initView, because the BLE service may bind after this screen opens
        BLETool.addCallback(bleCallBack);
        // Reloads on every return, so tags added through ScanActivity appear.
        toLoadDeviceList();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dataSetReceiver);
        if (BLETool.isBleSDKRuning()) {
            BLETool.removeCallback(bleCallBack);
        }
        super.onDestroy();
    }

    /**
     * Tab 0 is the tag list in this layout; tabs 1 and 2 are fragments, added on first use.
     */
    private void showTab(int index) {
        // Tab 0 shows the list layout and hides the fragment container; any other tab does the
        // reverse.
        llDevices.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        flContent.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Starts at 1 because tab 0 has no fragment. Fragments are found by the tags "tab1" and
        // "tab2", so ones the FragmentManager already holds are shown or hidden rather than added
        // again.
        for (int i = 1; i < tabs.length; i++) {
            Fragment f = fm.findFragmentByTag("tab" + i);
            if (i != index) {
                if (f != null) {
                    ft.hide(f);
                }
            } else if (f == null) {
                ft.add(R.id.fl_main_content, i == 1 ? new LocationGoogleFragment() : new SettingFragment(), "tab" + i);
            } else {
                ft.show(f);
            }
        }
        // Allows the commit even after the activity state is saved, at the cost of that change
        // being lost if the state is restored.
        ft.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.app_primary : R.color.app_hint));
        }
    }

    private void toLoadDeviceList() {
        new AsyncTask<Void, Void, List<DeviceTable>>() {
            @Override
            protected List<DeviceTable> doInBackground(Void... params) {
                try {
                    // Runs off the main thread; any error returns null, and onPostExecute then
                    // keeps the current list.
                    return DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<DeviceTable> result) {
                if (result != null) {
                    adapter.setList(result);
                }
            }
        }.execute();
    }

    class DeviceAdapter extends MyBaseAdapter<DeviceTable> {

        DeviceAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onItemInflate(int position, DeviceTable item, BaseViewHolder holder, View view) {
            holder.setTextView(R.id.tv_main_item_name, "" + item.getName());
            // The connection state is looked up by the tag's address each time the row is bound.
            boolean connected = BLETool.isConnected(item.getAddress());
            TextView tvState = holder.getView(R.id.tv_main_item_state);
            tvState.setText(connected ? R.string.main_connected : R.string.main_disconnected);
            tvState.setTextColor(ContextCompat.getColor(MainActivity.this, connected ? R.color.app_primary : R.color.app_hint));
            ImageView ivIcon = holder.getView(R.id.iv_main_item_icon);
            // A null path, or a file that cannot be decoded, falls back to the default icon.
            Bitmap bitmap = item.getIconPath() == null ? null : BitmapFactory.decodeFile(item.getIconPath());
            if (bitmap != null) {
                ivIcon.setImageBitmap(bitmap);
            } else {
                ivIcon.setImageResource(R.mipmap.set_header_img);
            }
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_main_device;
        }
    }
}
