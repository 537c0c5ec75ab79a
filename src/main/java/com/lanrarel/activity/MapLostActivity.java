/*
 * Lists up to ten of the most recent stored device locations for the map type in use. Each
 * onResume starts a background query on DeviceLocationTable, and its result replaces the list in
 * LocationListAdapter on the main thread. The screen registers with EventBus once in initView and
 * unregisters in onDestroy. The one subscriber method receives UpdateEvent but acts on no type.
 */
package com.lanrarel.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.R;
import com.lanrarel.adapter.LocationListAdapter;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DeviceLocationTable;
import com.lanrarel.db.DeviceLocationTableDBUtil;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.MapTypeChecker;
import com.j256.ormlite.stmt.Where;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapLostActivity extends BaseActivity  {

    private EventBus eBus;
    private ImageView headLeft;
    private ImageView headRight;
    private TextView topbar_title;

    private ListView lvLocation;
    private LocationListAdapter locationListAdapter;

    @Override
    protected void initView() {
        setContView(R.layout.map_lose);
        headLeft = findViewById(R.id.topbar_menu_left);
        headRight = findViewById(R.id.topbar_menu_right);
        topbar_title = findViewById(R.id.topbar_title);
        topbar_title.setText(getString(R.string.map_lose));

        // The null check keeps a second initView call from registering again, which EventBus
        // rejects with an exception.
        if (eBus == null) {
            eBus = EventBus.getDefault();
            eBus.register(this);
        }

        lvLocation = findViewById(R.id.lvmaplose);
        locationListAdapter = new LocationListAdapter(this);
        lvLocation.setAdapter(locationListAdapter);

    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is re-read each time the screen comes back into view.
        toLoadLostRecord();
    }

    @Override
    protected void initListener() {
        headLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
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

    /**
     * EventBus rejects registering a class that has no Subscribe method, so this method keeps
     * register from failing. SCAN_UPDATE breaks without action and other types fall through the
     * switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(UpdateEvent event) {
        switch (event.getType()) {
            case SCAN_UPDATE:
                break;

        }
    }


    private void toLoadLostRecord() {
        new AsyncTask<Void, Void, List<DeviceLocationTable>>() {

            @Override
            protected List<DeviceLocationTable> doInBackground(Void... params) {

                List<DeviceLocationTable> list = null;
                try {
                    // The filter applies before the limit. This returns up to ten rows matching
                    // the current map type, highest id first; with three matching rows it returns
                    // those three.
                    Where<DeviceLocationTable, Integer> where = DeviceLocationTableDBUtil.getInstance().getDao().queryBuilder()
                            .orderBy("id", false).limit(10L).where().eq("mapType", MapTypeChecker.getMapType(MapLostActivity.this));
                    list = where.query();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DeviceLocationTable> deviceLocationTables) {
                // An empty result empties the list; a failed one leaves what the adapter holds.
                if (deviceLocationTables != null) {
                    locationListAdapter.setList(deviceLocationTables);
                }
            }
        }.execute();
    }



}
