/*
 * Edits the name of the application's current device record. initView fills the field with the
 * current name and puts the cursor at its end. Tapping the right header text trims the input,
 * writes it into the shared DeviceTable object and updates its database row. On success it
 * broadcasts a data-change notice and closes the screen.
 */
package com.lanrarel.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrarel.ForYouApplication;
import com.lanrarel.R;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.db.DeviceTableDBUtil;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.Constants;
import com.selletor.library.app.utils.BroadCastUtils;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>Description: 设备修改名称</p>
 *
 */
public class DeviceSettingNameActivity extends BaseActivity {
    private ImageView headLeft;
    private TextView topbar_title;
    private TextView topbar_title_right;
    private LinearLayout setting_line1;
    private DeviceTable mDeviceMsg;
    private EditText edName;
    private EventBus eBus;

    @Override
    protected void initView() {
        setContView(R.layout.activity_device_name);
        headLeft = findViewById(R.id.topbar_menu_left);
        topbar_title_right = findViewById(R.id.topbar_title_right);
        topbar_title = findViewById(R.id.topbar_title);
        topbar_title.setText(getString(R.string.device_name));
        edName = findViewById(R.id.ed_device_name);
        if (eBus == null) {
            eBus = EventBus.getDefault();
            eBus.register(this);
        }
        topbar_title_right.setText("" + getString(R.string.complete));
        mDeviceMsg = ForYouApplication.getmDeviceTable();
        edName.setText(mDeviceMsg.getName());
        // Places the cursor after the last character; getName must be non-null here, as its length
        // is read.
        edName.setSelection(mDeviceMsg.getName().length());
        setting_line1 = findViewById(R.id.setting_line1);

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
            public void onClick(View view) {
                finish();
            }
        });

        topbar_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = edName.getText().toString().trim();
                // Empty or whitespace-only input does nothing, and the screen stays open.
                if (!TextUtils.isEmpty(s)) {
                    // The shared object changes before the update. If the update throws or changes
                    // no row, the in-memory name keeps the new value while the screen stays open.
                    mDeviceMsg.setName(s);
                    try {
                        // update returns the number of rows changed; only a count above zero
                        // counts as success and closes the screen.
                        int row = DeviceTableDBUtil.getInstance().getDao().update(mDeviceMsg);
                        if (row > 0) {
                            // Tells receivers of BROADCAST_NOTIFY_DATA_SET_CHANGE that device data
                            // changed, before finishing.
                            BroadCastUtils.sendBroadCast(DeviceSettingNameActivity.this,
                                    Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
                            finish();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (eBus != null) {
            eBus.unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(UpdateEvent event) {
        switch (event.getType()) {
            case SCAN_UPDATE:
                break;
        }
    }
}
