/*
 * Binds saved device location records to list rows, one record per row. For each record it shows
 * the stored place name and the stored time rendered as a date-time string. The row layout comes
 * from getItemLayout.
 */
package com.lanrarel.adapter;

import android.content.Context;
import android.view.View;

import com.lanrarel.R;
import com.lanrarel.db.DeviceLocationTable;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;
import com.selletor.library.app.utils.DateUtils;

public class LocationListAdapter extends MyBaseAdapter<DeviceLocationTable>{

    public LocationListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onItemInflate(int position, DeviceLocationTable item, BaseViewHolder holder, View view) {


        holder.setTextView(R.id.tvLocationName,item.getLostLocation());
        // The long held in LostTime goes to DateUtils.getStringTime with a 24-hour pattern, so the
        // row reads like 2020-01-05 14:03:09 rather than a raw number.
        holder.setTextView(R.id.tvLocationTime, DateUtils.getStringTime("yyyy-MM-dd HH:mm:ss",item.getLostTime()));

    }

    @Override
    protected int getItemLayout() {
        // Each row uses this one layout, which must contain tvLocationName and tvLocationTime for
        // onItemInflate to fill them.
        return R.layout.item_maplose;
    }
}
