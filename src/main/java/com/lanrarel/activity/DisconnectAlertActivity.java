/*
 * Shows a disconnect alert for one device, started from any Context through startActviity with tip
 * text, an optional icon file path and the device address. onCreate wakes the screen, shows the
 * text and icon, adds a BLE callback and schedules a close after 20 seconds. The alert closes on
 * cancel, on timeout or when the same address reconnects; back presses are ignored. onDestroy
 * removes the callback, drops the address from RepeatPrevent's disconnected-alert tracking, and
 * stops the reminder once the disconnected count reaches zero.
 */
package com.lanrarel.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.R;
import com.lanrarel.util.BLETool;
import com.lanrarel.util.FontUtils;
import com.lanrarel.util.MapTypeChecker;
import com.lanrarel.util.RepeatPrevent;
import com.lanrarel.util.WakeUtil;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.RemiderUtils;
import com.selletor.library.ble.callback.BLECallBack;

import java.io.File;

/**
 * <p>Description: 断线提醒</p>
 *
 */
public class DisconnectAlertActivity extends Activity {
    private TextView tvTipText;
    private ImageView ivDeviceIcon;
    private Button dialogSure;
    private String address;

    private Button dialogCancel;

    /**
     * Intent extra keys shared by startActviity, which writes them, and onCreate, which reads
     * them.
     */
    private static final String KEY_TIP_TEXT = "tipText";
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_ADDRESS = "address";

    public static void startActviity(Context context, String tipText, String iconPath, String address) {
        Intent dialogIntent = new Intent(context, DisconnectAlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start this activity. Together with
        // MULTIPLE_TASK, each launch gets its own task, so alerts for several devices can be open
        // at once.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        dialogIntent.putExtra(KEY_ICON_PATH, iconPath);
        dialogIntent.putExtra(KEY_ADDRESS, address);
        dialogIntent.putExtra(KEY_TIP_TEXT, tipText);
        context.startActivity(dialogIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.e("启动报警成功");
        setContentView(R.layout.activity_alert);
        // Wake duration is 20 000 ms, the same span as the auto-close message sent below.
        WakeUtil.wakeAndUnlock(this, true, false, 20 * 1000L);
        FontUtils.getInstance().replaceFont(this);
        String tipText = getIntent().getStringExtra(KEY_TIP_TEXT);
        String iconPath = getIntent().getStringExtra(KEY_ICON_PATH);
        address = getIntent().getStringExtra(KEY_ADDRESS);

        tvTipText = findViewById(R.id.tvTipText);
        ivDeviceIcon = findViewById(R.id.ivDeviceIcon);
        dialogCancel = findViewById(R.id.dialog_cancel);
        dialogSure = findViewById(R.id.dialog_sure);
        // The icon loads only when a path is given and the file exists; otherwise the layout's
        // default image stays.
        if (iconPath != null && new File(iconPath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            ivDeviceIcon.setImageBitmap(bitmap);
        }
        tvTipText.setText(tipText);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Cancel gets the single-button background because the confirm button and its separator
        // line are hidden below.
        dialogCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.alertdialog_single_selector));
        dialogSure.setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        dialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (MapTypeChecker.getMapType(DisconnectAlertActivity.this) == 0) {

                }
                finish();
            }
        });
        // Message 0 closes the alert after 20 seconds; onDestroy removes it so it cannot fire
        // after an earlier close.
        mHandler.sendEmptyMessageDelayed(0, 20000L);
        BLETool.addCallback(bleCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLETool.removeCallback(bleCallBack);
        RepeatPrevent.removeDisConnectedAlerting(address);
        // The reminder stops only when no disconnected alert remains, so several open alerts share
        // one reminder.
        if (RepeatPrevent.getDisConnectedCount() == 0) {
            RemiderUtils.getInstance().stopRemide();
        }
        mHandler.removeMessages(0);
    }

    /**
     * Left empty so the back key cannot close the alert; only cancel, the timeout or a reconnect
     * can.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Timeout handler: it clears this address from RepeatPrevent before finishing, and onDestroy
     * then clears it again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RepeatPrevent.removeDisConnectedAlerting(address);
            finish();
        }
    };

    // 设备重新连上后关闭提醒
    private BLECallBack bleCallBack = new BLECallBack() {
        @Override
        public boolean onStatusChange(String addr, int newState, BluetoothGatt gatt) {
            // Only ACTION_STATUS_CONNECTED for this alert's own address closes it. Alerts for other
            // devices stay open.
            if (newState == BLECallBack.ACTION_STATUS_CONNECTED) {
                if (addr.equals(address)) {
                    finish();
                }
            }
            return false;
        }
    };
}
