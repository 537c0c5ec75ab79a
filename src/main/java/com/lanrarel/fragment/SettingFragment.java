/*
 * Shows the settings tab with the app version, a clickable row and two switches for the Wi-Fi
 * region alert and the dormancy-time alert. Each switch stores its state through Setting under the
 * app name and posts EventBus update events. Turning a switch on also opens its setup screen.
 * onResume reads both stored values back into the switches, so they match whatever was saved,
 * including from those screens.
 */
package com.lanrarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrarel.R;
import com.lanrarel.activity.DormancyActivity;
import com.lanrarel.activity.WifiRegionActivity;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.ActivityUtil;
import com.lanrarel.util.Setting;
import com.lanrarel.util.ToastTool;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends Fragment {

    View rootView;
    private ImageView headLeft, headRight;
    private TextView headTitle;

    private LinearLayout more_use;
    private TextView tv_version;

    private SwitchButton sw_wifi, sw_time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in the location tab, the inflated view is cached so init and listener setup happen
        // only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            init(rootView);
            initListener();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init(View view) {
        headTitle = view.findViewById(R.id.topbar_title);
        headLeft = view.findViewById(R.id.topbar_menu_left);
        headRight = view.findViewById(R.id.topbar_menu_right);
        headTitle.setText(R.string.tab_name_setting);

        more_use = view.findViewById(R.id.ly_more_use);

        tv_version = view.findViewById(R.id.tv_version);
        // Concatenating with an empty string turns the version name into text for the label.
        tv_version.setText("" + ActivityUtil.getVersionName(getContext()));

        sw_wifi = view.findViewById(R.id.switch_more_disturb);
        sw_time = view.findViewById(R.id.switch_more_time);

    }

    private void initListener() {
        more_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastTool.showShortToast("1");
            }
        });

        sw_wifi.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                sw_wifi.setChecked(isChecked);
                // The flag is stored under the app name string, the same key onResume uses to read
                // it back.
                Setting.setWifiRegionAlert(isChecked, getString(R.string.app_name));
                // A config-close event is posted on every change, before the Wi-Fi region screen
                // may open.
                EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_CONFIG_CLOSE));
                if (isChecked) {
                    WifiRegionActivity.startActivity(getContext());
                }
            }
        });

        sw_time.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                sw_time.setChecked(isChecked);
                Setting.setDormancyAlert(isChecked, getString(R.string.app_name));
                EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_CONFIG_CLOSE));
                // Turning the time alert on posts SET_TIME_OPEN and opens the dormancy screen,
                // while turning it off only posts SET_TIME_CLOSE. Either event follows the
                // SET_CONFIG_CLOSE event posted above.
                if (isChecked) {
                    EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_TIME_OPEN));
                    DormancyActivity.startActivity(getContext());
                } else {
                    EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_TIME_CLOSE));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored values replace whatever the switches showed before, including changes made in the
        // setup screens opened from this tab.
        boolean wifiAlert = Setting.getWifiRegionAlert(getString(R.string.app_name));
        sw_wifi.setChecked(wifiAlert);
        boolean time = Setting.getDormancyAlert(getString(R.string.app_name));
        sw_time.setChecked(time);
    }
}
