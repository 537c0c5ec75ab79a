/*
 * Lets the user pick a daily dormancy start and end time and saves them into the first row of
 * DormancyTable. The two string fields start_time and end_time are the shared state. They begin as
 * defaults and are overwritten from the stored row by the query started in onResume. They also
 * change whenever a picker reports a selection, and they are what the completion handler writes
 * back. Each time the query finishes it rebuilds both pickers so they open at the current times,
 * and refreshes the two labels. Saving is bracketed by EventBus posts: SET_TIME_CLOSE goes out
 * before the row changes, then SET_TIME_OPEN and SET_CONFIG_OPEN after the write.
 */
package com.lanrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lanrarel.R;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.modle.UpdateEvent;
import com.lanrarel.util.TImeUtil;
import com.lanrarel.util.ToastTool;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DormancyNameActivity extends BaseActivity {

    private ImageView headLeft;
    private TextView topbar_title_right;
    private TextView topbar_title;


    private EditText ed_dormancy_name;
    private LinearLayout ly_dormancy_start_time;
    private LinearLayout ly_dormancy_end_time;
    private TextView tv_dormancy_start_time;
    private TextView tv_dormancy_end_time;

    /**
     * Replaced with a new instance on every call to initStartTimePicker or initEneTimePicker. The
     * row click handlers call show() on whichever instance is current, so each picker must be
     * built before its row is tapped.
     */
    private TimePickerView pvStartTime;
    private TimePickerView pvEndTime;

    /**
     * Defaults used until the stored row loads or a picker reports a choice. After a choice they
     * hold TImeUtil.getTime of the picked date, and it is these strings, not the label texts, that
     * are compared and saved.
     */
    private String start_time = "2017-12-26 00:00";
    private String end_time = "2017-12-26 07:00";

    /**
     * Plain launch with no extras; every value the screen shows comes from the database query, not
     * from the Intent.
     */
    public static void startActivity(Context context){
        context.startActivity(new Intent(context, DormancyNameActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dormancy_name);
        headLeft = findViewById(R.id.topbar_menu_left);
        topbar_title_right = findViewById(R.id.topbar_title_right);
        topbar_title = findViewById(R.id.topbar_title);
        topbar_title.setText(getString(R.string.dormancy));
        topbar_title_right.setText("" + getString(R.string.complete));

        ed_dormancy_name = findViewById(R.id.ed_dormancy_name);
        ly_dormancy_start_time = findViewById(R.id.ly_dormancy_start_time);
        ly_dormancy_end_time = findViewById(R.id.ly_dormancy_end_time);
        tv_dormancy_start_time = findViewById(R.id.tv_dormancy_start_time);
        tv_dormancy_end_time = findViewById(R.id.tv_dormancy_end_time);


    }

    @Override
    protected void initDate() {
        // The pickers start from the defaults, so a time row works before the query has loaded.
        initStartTimePicker(start_time);
        initEneTimePicker(end_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume. When it finishes, pvStartTime and pvEndTime are built
        // again from the stored times.
        toLoadDeviceList();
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
                // Compares the two stored strings exactly as they stand. Picking the same start
                // and end, for example 00:00 to 00:00, shows a toast and neither saves nor closes
                // the screen.
                if (!start_time.equals(end_time)) {
                    try {
                        // Re-reads the table on the main thread instead of reusing the onResume
                        // result, so the write goes to whatever row is first at the moment of
                        // saving.
                        List<DormancyTable> result = DormancyTableDBUtil.getInstance().getDao().queryForAll();
                        // With no rows nothing is written and no events are posted, yet the screen
                        // still closes below. GuideActivity creates one row on first launch when
                        // the table is empty.
                        if (result != null && result.size() > 0) {
                            // Goes out before the row changes. If setting a field or the write
                            // throws, the catch below skips the two OPEN events that follow
                            // createOrUpdate.
                            EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_TIME_CLOSE));
                            DormancyTable t = result.get(0);
                            t.setStartTime(start_time);
                            t.setEndTime(end_time);
                            // The app name is written into the row on each save, the same value
                            // GuideActivity seeds it with.
                            t.setApp(getString(R.string.app_name));
                            DormancyTableDBUtil.getInstance().getDao().createOrUpdate(t);
                            EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_TIME_OPEN));
                            EventBus.getDefault().post(new UpdateEvent(UpdateEvent.Type.SET_CONFIG_OPEN));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after a save, after an empty table and after a caught exception alike;
                    // only the equal-times branch keeps the screen open.
                    finish();
                } else {
                    ToastTool.showLongToast("" + getString(R.string.dormancy_time_notequal));
                }
            }
        });

        ly_dormancy_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whichever picker was built last, so after the query has finished it starts
                // at the stored time.
                pvStartTime.show();
            }
        });

        ly_dormancy_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvEndTime.show();
            }
        });


    }

    private void initStartTimePicker(String _start_time) {

        Calendar selectedDate = Calendar.getInstance();
        // The picker opens at the time parsed from the string passed in, not from the field, so
        // rebuilding with a new string is how its starting wheel position moves.
        selectedDate.setTime(TImeUtil.strTran2Date(_start_time));
        pvStartTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The label takes TImeUtil.getTime1 of the date while the field below takes
                // TImeUtil.getTime, so the shown text and the saved string come from two different
                // formatters.
                tv_dormancy_start_time.setText("" + TImeUtil.getTime1(date));
                start_time = TImeUtil.getTime(date);
            }
        })
                .setDate(selectedDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        TextView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheel's current value to the select
                                // listener above, which updates the label and start_time. Cancel
                                // only dismisses, leaving both unchanged.
                                pvStartTime.returnData();
                                pvStartTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvStartTime.dismiss();
                            }
                        });
                    }
                })
                .setContentSize(18)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel(" ", " ", " ", " ", " ", " ")
                .setLineSpacingMultiplier(1.6f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .setContentSize(21)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .build();

    }

    /**
     * Same construction as initStartTimePicker, but its selection writes tv_dormancy_end_time and
     * end_time, and its buttons act on pvEndTime.
     */
    private void initEneTimePicker(String _end_time) {

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(TImeUtil.strTran2Date(_end_time));
        pvEndTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tv_dormancy_end_time.setText("" + TImeUtil.getTime1(date));
                end_time = TImeUtil.getTime(date);
            }
        })
                .setDate(selectedDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        TextView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvEndTime.returnData();
                                pvEndTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvEndTime.dismiss();
                            }
                        });
                    }
                })

                .setContentSize(18)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel(" ", " ", " ", " ", " ", " ")
                .setLineSpacingMultiplier(1.6f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .setContentSize(21)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .build();

    }

    /**
     * 查询数据库
     */
    private void toLoadDeviceList() {
        // Reads all rows off the main thread, then applies the first one in onPostExecute, which
        // runs on the main thread where views may be touched.
        new AsyncTask<Void, Void, List<DormancyTable>>() {

            @Override
            protected List<DormancyTable> doInBackground(Void... params) {

                List<DormancyTable> list = null;
                try {
                    // Any failure is logged and leaves list null, which onPostExecute treats the
                    // same as an empty table.
                    list = DormancyTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DormancyTable> result) {
                // Only the first row is used; any further rows are ignored here and on save.
                if (null != result && result.size() > 0) {
                    DormancyTable t = result.get(0);
                    String s = TImeUtil.getTime1(TImeUtil.strTran2Date("" + t.getStartTime()));
                    String end = TImeUtil.getTime1(TImeUtil.strTran2Date("" + t.getEndTime()));
                    // Overwrites the fields with the stored values. When a row exists, a time the
                    // user picked but never saved is therefore lost on the next resume.
                    start_time = "" + t.getStartTime();
                    end_time = "" + t.getEndTime();
                    // Rebuilt so each picker opens at the stored time instead of the time it was
                    // last built with.
                    initStartTimePicker(start_time);
                    initEneTimePicker(end_time);
                    tv_dormancy_start_time.setText("" + s);
                    tv_dormancy_end_time.setText("" + end);
                } else {
                    // With no row or a failed query, the fields keep their current values, either
                    // the defaults or an earlier unsaved pick, and the labels are formatted from
                    // them.
                    initStartTimePicker(start_time);
                    initEneTimePicker(end_time);
                    tv_dormancy_start_time.setText("" + TImeUtil.getTime1(TImeUtil.strTran2Date(start_time)));
                    tv_dormancy_end_time.setText("" + TImeUtil.getTime1(TImeUtil.strTran2Date(end_time)));
                }
            }
        }.execute();
    }


}
