/*
 * Scans for nearby BLE devices, lists them, and connects the one the user taps. initView builds
 * the views, registers on the default EventBus, and gives this activity to the BLEScanner
 * singleton along with three name filters. Each batch that reaches onScanDeviceList is merged into
 * the adapter by address and followed by a SCAN_UPDATE event. The main-thread handler for that
 * event replaces the spinning scanner panel with the device list. A tap counts the saved devices
 * on a background thread and connects only when fewer than five are stored; after a successful
 * authentication the device is recorded on the application, RESULT_OK is set and the screen
 * closes.
 */
package com.lanrarel.activity;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.ForYouApplication;
import com.lanrarel.R;
import com.lanrarel.adapter.DeviceListAdapter;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.BLEConnect;
import com.lanrarel.util.BLEScanner;
import com.lanrarel.util.Constants;
import com.lanrarel.util.ToastTool;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.ble.entity.BleDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanActivity extends BaseActivity implements BLEScanner.OnBleScannerListener {

    private ImageView headLeft;//菜单、返回
    private ImageView headRight;
    private TextView headTitle;//标题

    /**
     * Image that rotates while this screen is visible, to show that scanning is in progress.
     */
    private ImageView ivScanner;
    private TextView tvDes1;
    private TextView tvDes2;
    /**
     * fragment1 holds the scanning panel and fragment2 holds the device list; initDate and
     * onEventRefresh show only one of them at a time.
     */
    private LinearLayout fragment1;
    private LinearLayout fragment2;
    private Button stopSearch;
    private EventBus eBus;
    private ListView mList;
    private DeviceListAdapter mLeDeviceListAdapter;


    @Override
    protected void initView() {
        setContView(R.layout.activity_scan);
        headTitle = findViewById(R.id.topbar_title);
        headLeft = findViewById(R.id.topbar_menu_left);
        headRight = findViewById(R.id.topbar_menu_right);
        headLeft.setVisibility(View.VISIBLE);
        headRight.setImageResource(R.mipmap.back);
        headTitle.setText(R.string.scan_activity_title);

        // The null check means this instance registers only once, and EventBus rejects a second
        // registration of the same subscriber; onDestroy unregisters.
        if (eBus == null) {
            eBus = EventBus.getDefault();
            eBus.register(this);
        }

        mList = findViewById(R.id.list);

        fragment1 = findViewById(R.id.fragment1);
        ivScanner = findViewById(R.id.ivScanner);
        tvDes1 = findViewById(R.id.tv_scan_1);
        tvDes2 = findViewById(R.id.tv_scan_2);
        stopSearch = findViewById(R.id.stopsearch);

        fragment2 = findViewById(R.id.fragment2);

        mLeDeviceListAdapter = new DeviceListAdapter(this);
        mList.setAdapter(mLeDeviceListAdapter);

        // The adapter already exists at this point, and onScanDeviceList ignores any batch that
        // arrives while the adapter is null.
        initBleScan();

    }

    @Override
    protected void initDate() {
        // Opens in the scanning state: panel 1 is visible and the list stays hidden until the
        // first SCAN_UPDATE.
        tvDes1.setText(R.string.scan_des1);
        tvDes2.setText(R.string.scan_des2);
        fragment1.setVisibility(View.VISIBLE);
        fragment2.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        headLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanActivity.this.finish();
            }
        });

        // Stopping the search just closes the screen; onDestroy then sends the scanner-listener
        // broadcast.
        stopSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanActivity.this.finish();
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                BleDevice device = mLeDeviceListAdapter.getItem(position);
                if (device != null) {
                    checkDeviceList(device.mDeviceAddress);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One full turn around the image's centre (pivot 0.5, 0.5 relative to itself) every 2000
        // ms, repeated forever at constant speed; it is rebuilt on each resume because onPause
        // clears it.
        RotateAnimation outAnim = new RotateAnimation(0f, +359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outAnim.setRepeatCount(Animation.INFINITE);
        outAnim.setRepeatMode(Animation.RESTART);
        outAnim.setInterpolator(new LinearInterpolator());
        outAnim.setDuration(2000);
        ivScanner.startAnimation(outAnim);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ivScanner != null) {
            ivScanner.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        if (eBus != null) {
            eBus.unregister(this);
        }
        // Sent every time this screen is destroyed, after it leaves the bus and before the base
        // class tears down.
        BroadCastUtils.sendBroadCast(Constants.BROADCAST_NOTIFY_BLESCANNERLISTENER);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(UpdateEvent event) {
        // Only SCAN_UPDATE is handled and any other type leaves the panels as they are;
        // ThreadMode.MAIN makes these view changes run on the UI thread even when the event is
        // posted from elsewhere.
        switch (event.getType()) {
            case SCAN_UPDATE:
                fragment2.setVisibility(View.VISIBLE);
                fragment1.setVisibility(View.GONE);
                break;
        }
    }

    private void initBleScan() {
        // Three name filters are added to the shared scanner each time this runs, and the
        // scanner's listener is then set to this activity.
        BLEScanner.getInstance().addFilterName("ForU");
        BLEScanner.getInstance().addFilterName("iTAG");
        BLEScanner.getInstance().addFilterName("HE");
        BLEScanner.getInstance().setOnBleScannerListener(this);
    }


    /**
     * Rescan and update notifications are not handled here; only onScanDeviceList changes this
     * screen.
     */
    @Override
    public void onScanAgan() {

    }

    @Override
    public void onScanUpdate() {

    }

    @Override
    public void onScanDeviceList(List<BleDevice> bleLis) {
        // A null or empty batch is ignored, so the scanning panel stays up until at least one
        // device arrives.
        if (mLeDeviceListAdapter != null && bleLis != null && bleLis.size() > 0) {
            List<BleDevice> tmp = mLeDeviceListAdapter.getAllData();
            if (tmp != null && tmp.size() > 0) {
                // Collects the addresses already listed so that a device is added only if its
                // address isn't shown yet; for example, with A and B listed and a batch of B and
                // C, only C is added.
                List<String> sadd = new ArrayList<String>();
                for (int i = 0; i < tmp.size(); i++) {
                    sadd.add(tmp.get(i).mDeviceAddress);
                }

                for (int i = 0; i < bleLis.size(); i++) {
                    BleDevice bleDevice = bleLis.get(i);
                    if (!sadd.contains(bleDevice.mDeviceAddress)) {
                        mLeDeviceListAdapter.add(bleDevice);
                    }
                }

                mLeDeviceListAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SCAN_UPDATE));

            } else {
                // When the list is empty, the whole batch is added as it came, with no address
                // comparison.
                mLeDeviceListAdapter.addAll(bleLis);
                mLeDeviceListAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SCAN_UPDATE));
            }
        }

    }

    /**
     * Reads every saved device on a background thread, then decides on the main thread whether the
     * tapped address may be connected.
     */
    private void checkDeviceList(final String _address) {
        new AsyncTask<Void, Void, List<DeviceTable>>() {
            @Override
            protected List<DeviceTable> doInBackground(Void... params) {
                List<DeviceTable> list = null;
                try {
                    // If the query fails, the list stays null, and onPostExecute counts that as
                    // zero saved devices.
                    list = DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DeviceTable> result) {
                int tmpSize = 0;
                if (result != null && result.size() > 0) {
                    tmpSize = result.size();
                }
                // Caps the number of saved devices at five: with 4 stored a connection is
                // attempted, and with 5 or more a long toast is shown instead.
                if (tmpSize < 5) {
                    BLEConnect.getInstance().connectDevice(ScanActivity.this, _address, _address, new BLEConnect.BLEConnectCallBack() {
                        @Override
                        public void onAuthed(DeviceTable deviceTable) {
                            // The result code and the application's device record are both set
                            // before finish, so they are in place when the caller resumes.
                            ScanActivity.this.setResult(RESULT_OK);
                            ForYouApplication.setDeviceMsg(deviceTable);
                            finish();
                        }

                        @Override
                        public void onAuthError() {

                        }

                        @Override
                        public void onRefresh() {
                            // Only redraws the rows; the adapter's data is not changed here.
                            mLeDeviceListAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    ToastTool.showLongToast(getResources().getString(R.string.ble_size_5));
                }
            }
        }.execute();
    }

}
