/*
 * Shows the settings screen for the device record held by ForYouApplication: its name, stored
 * battery level, chosen ring and a disconnect-alert switch. initView binds the views, registers on
 * the default EventBus and builds the ring labels, and initDate fills the battery and switch from
 * Setting, keyed by the device address. onResume refreshes the name and ring text, so edits made
 * in DeviceSettingNameActivity or RingSelectActivity show on return. Toggling the switch sends the
 * config over BLE, and Setting changes only after the callback reports ACTION_DATA_WRITE;
 * onDestroy unregisters from the bus.
 */
package com.lanrarel.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.ALog;
import com.dengxiao.customtextlayout.BatteryView;
import com.lanrarel.ForYouApplication;
import com.lanrarel.R;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DeviceTable;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.ActivityUtil;
import com.lanrarel.util.BLETool;
import com.lanrarel.util.Setting;
import com.suke.widget.SwitchButton;
import com.selletor.library.app.utils.ScreenUtils;
import com.selletor.library.ble.callback.BLECallBack;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>Description: 设备设置</p>
 *
 */
public class DeviceSettingActivity extends BaseActivity {
    private ImageView headLeft;
    private ImageView headRight;
    private TextView topbar_title;
    private LinearLayout setting_line1;
    private LinearLayout setting_line2;
    private LinearLayout setting_line3;
    private LinearLayout setting_line4;

    /**
     * Shared device record from the application; its address is the key for every Setting read and
     * write on this screen.
     */
    private DeviceTable mDeviceMsg;
    private TextView tvDeviceName;
    private EventBus eBus;
    private BatteryView mMYBattery;
    private SwitchButton mSwitchButton;
    private TextView tv_ring;
    /**
     * Ring labels indexed by the value from Setting.getRing; that value must be 0 to 8 or the
     * lookup in onResume throws.
     */
    private String[] items = null;

    @Override
    protected void initView() {
        setContView(R.layout.activity_device_setting);
        headLeft = findViewById(R.id.topbar_menu_left);
        headRight = findViewById(R.id.topbar_menu_right);
        topbar_title = findViewById(R.id.topbar_title);
        topbar_title.setText(getString(R.string.setting));
        // The null check keeps registration to once per instance, matching the single unregister
        // in onDestroy.
        if (eBus == null) {
            eBus = EventBus.getDefault();
            eBus.register(this);
        }
        mDeviceMsg = ForYouApplication.getmDeviceTable();
        setting_line1 = findViewById(R.id.setting_line1);
        setting_line2 = findViewById(R.id.setting_line2);
        setting_line3 = findViewById(R.id.setting_line3);
        setting_line4 = findViewById(R.id.setting_line4);
        tvDeviceName = findViewById(R.id.tv_setting_device_name);
        mMYBattery = findViewById(R.id.bttery);
        mSwitchButton = findViewById(R.id.sukeswitch);
        tv_ring = findViewById(R.id.tv_ring);
        // Array order defines the ring index, so ring_1 is index 0 and ring_9 is index 8.
        items = new String[]{getString(R.string.ring_1), getString(R.string.ring_2),
                getString(R.string.ring_3), getString(R.string.ring_4), getString(R.string.ring_5),
                getString(R.string.ring_6), getString(R.string.ring_7), getString(R.string.ring_8),
                getString(R.string.ring_9)};
    }

    @Override
    protected void initDate() {
        // Pads the stored level to at least two digits and parses it back, e.g. 7 becomes "07" and
        // then 7, so setPower gets the same integer.
        String battery = String.format("%02d", Setting.getBattery(mDeviceMsg.getAddress()));
        if (battery != null) {
            mMYBattery.setPower(Integer.parseInt(battery));
        }
        ALog.v("----------11" + Setting.getDisConnectAlert(mDeviceMsg.getAddress()));
        mSwitchButton.setChecked(Setting.getDisConnectAlert(mDeviceMsg.getAddress()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "" prefix makes the text a String; a null name shows as the text "null".
        tvDeviceName.setText("" + mDeviceMsg.getName());
        // Runs on every resume so a ring picked in RingSelectActivity appears as soon as this
        // screen returns.
        tv_ring.setText(items[Setting.getRing(mDeviceMsg.getAddress())]);
    }

    @Override
    protected void initListener() {
        headLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Turning the switch off first shows an information dialog. In both directions the current
        // config byte and the new flag are then sent to the device, and nothing in Setting changes
        // until the write callback fires.
        mSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, final boolean isChecked) {
                ALog.v("----------22" + isChecked);
                // Held in a final local so the BLE callback uses the address current at the time
                // of the toggle.
                final String address = mDeviceMsg.getAddress();
                if (!isChecked) {
                    showCustomMessageOK(DeviceSettingActivity.this,
                            getString(R.string.setting_ble_1), getString(R.string.setting_ble_2));
                }
                ALog.v("----------33" + isChecked);
                BLETool.writeConfig(address, Setting.getConfigVal(address), isChecked, null, new BLECallBack() {
                    @Override
                    public boolean onDataChange(String r_address, int operation, BluetoothGatt gatt, UUID uuid, byte[] data) {
                        // Only ACTION_DATA_WRITE commits the result: data[0] becomes the new config
                        // byte, and the switch is reset from the saved flag. Other operations are
                        // ignored.
                        if (operation == BLECallBack.ACTION_DATA_WRITE) {
                            Setting.setConfigVal(data[0], r_address);
                            // The config byte is saved under the address the callback reports, but
                            // the alert flag is saved under the captured address.
                            Setting.setDisConnectAlert(isChecked, address);
                            ALog.v("----------44" + Setting.getDisConnectAlert(mDeviceMsg.getAddress()));
                            // Resets the switch from the saved flag, so the UI shows what was
                            // stored rather than only what was tapped.
                            mSwitchButton.setChecked(Setting.getDisConnectAlert(address));
                        }
                        return true;
                    }
                });
            }
        });
        // Row 1 opens the rename screen and row 3 the ring selector; rows 2 and 4 get no listener
        // here.
        setting_line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivity(DeviceSettingActivity.this, DeviceSettingNameActivity.class);
            }
        });
        setting_line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RingSelectActivity.startActivity(DeviceSettingActivity.this);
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

    /**
     * 只带确定按钮的提示对话框
     */
    private void showCustomMessageOK(Context context, String pTitle, String pMsg) {
        // Dialog with a title, a message and one OK button that only dismisses it.
        final Dialog lDialog = new Dialog(context, R.style.DialogStyle);
        lDialog.setContentView(R.layout.r_okdialogview);
        TextView lTitleView = lDialog.findViewById(R.id.dialog_title);
        lTitleView.setText(pTitle);
        TextView lMsgView = lDialog.findViewById(R.id.dialog_message);
        lMsgView.setText(pMsg);
        Button lButton = lDialog.findViewById(R.id.ok);
        lButton.setText(getString(R.string.ok));
        lButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        Window mWindow = lDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The width is 80% of the screen height in landscape and of the screen width in portrait.
        // Integer division runs first, so 1085 / 10 * 8 gives 864, the same as for 1080.
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ScreenUtils.getScreenHeight(context) / 10 * 8;
        } else {
            lp.width = ScreenUtils.getScreenWidth(context) / 10 * 8;
        }
        // Applies the computed width to the window before the dialog is shown.
        mWindow.setAttributes(lp);
        lDialog.show();
    }
}
