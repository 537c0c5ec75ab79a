/*
 * Binds WifiTable records to list rows. Each row shows the stored network name with its double
 * quotes removed, next to the name the record carries.
 */
package com.lanrarel.adapter;

import android.content.Context;
import android.view.View;

import com.lanrarel.R;
import com.lanrarel.db.WifiTable;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;

public class WifiRegionAdapter extends MyBaseAdapter<WifiTable>{

    public WifiRegionAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onItemInflate(int position, WifiTable item, BaseViewHolder holder, View view) {
        // replaceAll removes every double-quote character, so "HomeNet" in quotes becomes HomeNet.
        // getMywifiName must not return null here, since the call is made on it directly.
        holder.setTextView(R.id.tvWifiName,item.getMywifiName().replaceAll("\"",""));
        holder.setTextView(R.id.tvmyName,item.getName());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_wifi_list;
    }

}
