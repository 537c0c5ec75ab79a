/*
 * Binds one BLE scan result per row, showing its name, address, RSSI in dBm and a signal icon.
 */
package com.lanrarel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanrarel.R;
import com.lanrarel.util.BLERssiUtil;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;
import com.selletor.library.ble.entity.BleDevice;

/**
 * One row per tag found by the scan: name, address and signal.
 */
public class DeviceListAdapter extends MyBaseAdapter<BleDevice> {

    public DeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onItemInflate(int position, BleDevice item, BaseViewHolder holder, View view) {
        // The empty-string prefix turns the name into a String even when it is null.
        holder.setTextView(R.id.tv_scan_name, "" + item.mDeviceName);
        holder.setTextView(R.id.tv_scan_address, item.mDeviceAddress);
        holder.setTextView(R.id.tv_scan_rssi, item.mRssi + " dBm");
        ImageView ivRssi = holder.getView(R.id.iv_scan_rssi);
        // BLERssiUtil picks the signal icon from the same dBm value that is shown as text.
        ivRssi.setImageResource(BLERssiUtil.toRssiImageResId(item.mRssi));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_device_list;
    }
}
