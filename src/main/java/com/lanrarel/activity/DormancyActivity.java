/*
 * Shows the sleep-mode screen. If the dormancy table has any row, the first row's start and end
 * times are shown; otherwise a prompt row is shown instead, and both rows open
 * DormancyNameActivity. Each onResume reloads the table on an AsyncTask, so changes made in that
 * screen appear on return. A swipe list bound to a WifiRegionAdapter offers a delete menu that
 * removes the chosen entry from the Wi-Fi table and from the adapter.
 */
package com.lanrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanrarel.R;
import com.lanrarel.adapter.WifiRegionAdapter;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.db.WifiTable;
import com.lanrarel.db.WifiTableDBUtil;
import com.lanrarel.util.TImeUtil;
import com.selletor.library.app.utils.UIUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * <p>Description: 休眠模式</p>
 *
 */
public class DormancyActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener {
    private ImageView headLeft;
    private TextView topbar_title;
    private TextView topbar_title_right;
    //侧滑菜单控件对象
    private SwipeMenuListView mSwipeMenuListView;
    private WifiRegionAdapter listAdapter;
    private LinearLayout ly_dormancy;
    private LinearLayout ly_dormancy_time_set;
    private TextView tv_dormancy_start_end;

    /**
     * Starts the screen with a plain Intent from the given Context.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DormancyActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dormancy);
        headLeft = findViewById(R.id.topbar_menu_left);
        topbar_title_right = findViewById(R.id.topbar_title_right);
        topbar_title = findViewById(R.id.topbar_title);
        topbar_title.setText(getString(R.string.dormancy));
        topbar_title_right.setText("" + getString(R.string.complete));
        // The right header text is set but hidden, so its empty listener below has no visible
        // trigger.
        topbar_title_right.setVisibility(View.GONE);
        mSwipeMenuListView = findViewById(R.id.mSwipeMenuListView);
        // 给菜单对象赋值菜单监听器
        mSwipeMenuListView.setOnMenuItemClickListener(this);
        // 给菜单对象赋值侧滑菜单创建器
        mSwipeMenuListView.setMenuCreator(creator);
        // The swipe list shows WifiTable entries from this adapter; onMenuItemClick reads and
        // removes items by list position.
        listAdapter = new WifiRegionAdapter(this);
        mSwipeMenuListView.setAdapter(listAdapter);
        ly_dormancy = findViewById(R.id.ly_dormancy);
        ly_dormancy_time_set = findViewById(R.id.ly_dormancy_time_set);
        tv_dormancy_start_end = findViewById(R.id.tv_dormancy_start_end);
    }


    @Override
    protected void initDate() {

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
            }
        });
        ly_dormancy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DormancyNameActivity.startActivity(DormancyActivity.this);
            }
        });
        ly_dormancy_time_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DormancyNameActivity.startActivity(DormancyActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume rather than once in initDate, so edits from DormancyNameActivity
        // appear on return.
        toLoadDeviceList();
    }

    // 侧滑菜单创建器
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem;
            // Converts 90 dp to pixels so the delete button keeps the same physical width across
            // screen densities.
            int deleteItem_width = UIUtils.dip2px(getApplicationContext(), 90.0F);
            deleteItem = new SwipeMenuItem(getApplicationContext());
            // 设置背景
            deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
            // 设置宽度
            deleteItem.setWidth(deleteItem_width);
            // 设置菜单标题
            deleteItem.setTitle(R.string.delete);
            // 设置文字大小
            deleteItem.setTitleSize(18);
            // White title on the red background set above; this is the only item added, so the
            // menu index is always 0.
            deleteItem.setTitleColor(Color.WHITE);
            // 给菜单对象添加子菜单项
            menu.addMenuItem(deleteItem);
        }
    };

    // 侧滑菜单项点击，删除对应记录
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The database row is deleted first, and the adapter row is removed only if deleteById
        // does not throw. On SQLException the list keeps the entry and the error is only printed.
        try {
            WifiTable whiteList = listAdapter.getItem(position);
            WifiTableDBUtil.getInstance().getDao().deleteById(whiteList.getId());
            listAdapter.removeItem(position);
            listAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void toLoadDeviceList() {
        // The query runs on a background thread, and onPostExecute applies the result on the UI
        // thread.
        new AsyncTask<Void, Void, List<DormancyTable>>() {

            @Override
            protected List<DormancyTable> doInBackground(Void... params) {
                List<DormancyTable> deviceList = null;
                try {
                    deviceList = DormancyTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return deviceList;
            }

            @Override
            protected void onPostExecute(List<DormancyTable> result) {
                // Only the first row is shown; any further rows are ignored.
                if (result != null && result.size() > 0) {
                    ly_dormancy.setVisibility(View.GONE);
                    ly_dormancy_time_set.setVisibility(View.VISIBLE);
                    DormancyTable mDormancyTable = result.get(0);
                    // Each stored time goes to a String, is parsed into a date and is formatted by
                    // TImeUtil; the two results are joined as "start-end".
                    String startTime = TImeUtil.getTime1(TImeUtil.strTran2Date("" + mDormancyTable.getStartTime()));
                    String endTime = TImeUtil.getTime1(TImeUtil.strTran2Date("" + mDormancyTable.getEndTime()));
                    tv_dormancy_start_end.setText(startTime + "-" + endTime);

                } else {
                    ly_dormancy.setVisibility(View.VISIBLE);
                    ly_dormancy_time_set.setVisibility(View.GONE);
                }
            }
        }.execute();

    }
}
