/*
 * Shows a single-button alert for the find-phone function. It wakes the device, displays a tip
 * text and an optional icon file, and closes itself after 20 seconds. startActviity launches it in
 * a new task and sets the static isAlerted flag. The timeout handler and onDestroy both stop the
 * reminder from RemiderUtils and clear the flag. The back key is ignored, so the OK button or the
 * timeout closes it.
 */
package com.lanrarel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.R;
import com.lanrarel.util.FontUtils;
import com.lanrarel.util.WakeUtil;
import com.selletor.library.app.utils.ActivityManager;
import com.selletor.library.app.utils.RemiderUtils;

import java.io.File;

/**
 * 找手机功能触发时在手机上弹出的提示窗口
 */
public class FindMeAlertActivity extends Activity {


    private TextView tvTipText;
    private ImageView ivDeviceIcon; // 设备的图标

    /**
     * Public so other code can check whether an alert is up. It is set true as soon as the launch
     * is requested, before onCreate runs, and cleared on timeout and on destroy.
     */
    public static boolean isAlerted;
    private static final String KEY_ICON_PATH = "iconPath";
    private static final String KEY_TIP_TEXT = "tipText";
    private static final String KEY_ADDRESS = "address";

    private Button dialogCancel;
    private Button dialogSure;

    /**
     * Acts on any message without checking its what value; the only message sent is 0 after 20
     * seconds, which stops the reminder and closes the screen.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            RemiderUtils.getInstance().stopRemide();
            isAlerted = false;
            finish();
        }
    };


    public static void startActviity(Context context, String tipText, String iconPath, String address) {
        Intent dialogIntent = new Intent(context, FindMeAlertActivity.class);
        // Needed because the caller may pass a context that is not an Activity.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra(KEY_ICON_PATH, iconPath);
        dialogIntent.putExtra(KEY_ADDRESS, address);
        dialogIntent.putExtra(KEY_TIP_TEXT, tipText);
        context.startActivity(dialogIntent);

        isAlerted = true;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_alert);
        // The 20000 ms here matches the 20 * 1000 delay of the self-close message below.
        WakeUtil.wakeAndUnlock(this, true, false, 20000L);

        // 如果有自定义的字体，这里就重设置字体
        FontUtils.getInstance().replaceFont(this);

        String tipText = getIntent().getStringExtra(KEY_TIP_TEXT);
        String iconPath = getIntent().getStringExtra(KEY_ICON_PATH);

        tvTipText = findViewById(R.id.tvTipText);
        ivDeviceIcon = findViewById(R.id.ivDeviceIcon);
        dialogCancel = findViewById(R.id.dialog_cancel);
        // Hiding the cancel button and the divider leaves OK as the only button, which is then
        // given the single-button background.
        dialogCancel.setVisibility(View.GONE);
        dialogSure = findViewById(R.id.dialog_sure);
        findViewById(R.id.line).setVisibility(View.GONE);

        // 显示模组的图标
        if (iconPath != null && new File(iconPath).exists()) {
            ivDeviceIcon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
        }

        tvTipText.setText(tipText);

        isAlerted = true;

        dialogSure.setText(R.string.ok);
        dialogSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.alertdialog_single_selector));
        dialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // 发送20秒之后自己把自己的界面消失掉的消息
        mHandler.sendEmptyMessageDelayed(0, 20 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending timeout so it cannot fire after the activity is gone and call finish
        // again.
        mHandler.removeMessages(0);
        RemiderUtils.getInstance().stopRemide();
       ActivityManager.getInstance().finishActivity(FindMeAlertActivity.class);

        isAlerted = false;
    }


    /**
     * Left empty so the back key does not close the alert.
     */
    @Override
    public void onBackPressed() {
    }

}
