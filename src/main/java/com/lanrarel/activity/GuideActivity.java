/*
 * Shows a four-page introduction on first launch and otherwise forwards straight to MainActivity.
 * Setting.getFirst decides the branch, and toStartMainActivity clears it, so the guide appears
 * until the user taps through once. On the first-run path the pager's pages are ImageViews built
 * up front from imageViewRes. Each page change swaps the title, the description and which of four
 * indicator dots is highlighted. The same path also seeds DormancyTable with one default row when
 * it is empty; DormancyNameActivity later updates that row.
 */
package com.lanrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.ALog;
import com.lanrarel.R;
import com.lanrarel.db.DormancyTable;
import com.lanrarel.db.DormancyTableDBUtil;
import com.lanrarel.util.ActivityUtil;
import com.lanrarel.util.BitmapTool;
import com.lanrarel.util.Setting;
import com.selletor.library.app.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity{

    private TextView tv_guide;
    private TextView tv_guide_des;

    private LinearLayout llGuanggao;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;

    private ViewPager viewPager;
    private TextView guide;
    public ArrayList<View> pageViews;
    /**
     * Default dormancy window seeded into the table, the same strings DormancyNameActivity falls
     * back on.
     */
    public String start_time = "2017-12-26 00:00";
    public String end_time = "2017-12-26 07:00";


    /**
     * The array order sets the page order. onPageSelected handles exactly four positions, one per
     * dot iv1 to iv4.
     */
    private int[] imageViewRes = {R.mipmap.ic_pager_1,
            R.mipmap.ic_pager_2, R.mipmap.ic_pager_3, R.mipmap.ic_pager_4,
            };


    public static void startActivity(Context context){
        context.startActivity(new Intent(context, GuideActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the guide has been seen, no layout is set and the activity closes at once inside
        // toStartMainActivity; the table seeding below is skipped too.
        if(!Setting.getFirst()){
            toStartMainActivity();
        }else{
            setContentView(R.layout.activity_guide);
            this.setTitleVisibility(View.GONE);

            tv_guide = findViewById(R.id.tv_guide);
            tv_guide_des = findViewById(R.id.tv_guide_des);

            llGuanggao = findViewById(R.id.llGuanggao);
            iv1 = findViewById(R.id.iv1);
            iv2 = findViewById(R.id.iv2);
            iv3 = findViewById(R.id.iv3);
            iv4 = findViewById(R.id.iv4);

            guide = findViewById(R.id.tv_aty_guide);
            viewPager = findViewById(R.id.vpPager);
            pageViews = new ArrayList<View>();

            // Runs length + 1 times, but the i < length check makes the last pass do nothing.
            // pageViews ends with one ImageView per resource, four here.
            for (int i = 0; i < imageViewRes.length + 1; i++) {
                // 预先加载图片
                if (i < imageViewRes.length) {
                    ImageView img = new ImageView(this);

                    Bitmap bitmap = BitmapTool.readBitMap(this, imageViewRes[i]);
                    img.setImageBitmap(bitmap);

                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    pageViews.add(img);
                }
            }

            // The pages are the prebuilt views themselves. instantiateItem adds the stored view
            // and returns it, and destroyItem removes it. isViewFromObject can therefore compare
            // by identity.
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public void destroyItem(View container, int position, Object object) {

                    ((ViewPager) container).removeView(pageViews.get(position));
                }

                @Override
                public int getCount() {
                    return pageViews.size();
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    //container为ViewPager，position为pageViews中对应页面的下标
                    ((ViewPager) container).addView(pageViews.get(position));//添加View到ViewPager
                    return pageViews.get(position);//返回该View，表示View已经添加进ViewPager
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }


            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    ALog.d("tag", "onPageSelected" + position);
                    // ViewPager does not call this for the page shown at start, so until the first
                    // swipe page 0 keeps the texts and dots set by the layout. Each branch marks
                    // the selected page's dot with ic_c_b and resets the other three to ic_c_a.
                    if(position == 0){
                        tv_guide.setText(""+getString(R.string.guide_1));
                        tv_guide_des.setText(""+getString(R.string.guide_11));
                        iv1.setImageResource(R.drawable.ic_c_b);
                        iv2.setImageResource(R.drawable.ic_c_a);
                        iv3.setImageResource(R.drawable.ic_c_a);
                        iv4.setImageResource(R.drawable.ic_c_a);



                    }else if(1 == position){
                        tv_guide.setText(""+getString(R.string.guide_2));
                        tv_guide_des.setText(""+getString(R.string.guide_21));
                        iv1.setImageResource(R.drawable.ic_c_a);
                        iv2.setImageResource(R.drawable.ic_c_b);
                        iv3.setImageResource(R.drawable.ic_c_a);
                        iv4.setImageResource(R.drawable.ic_c_a);
                    }else if(2 == position){
                        tv_guide.setText(""+getString(R.string.guide_3));
                        tv_guide_des.setText(""+getString(R.string.guide_31));
                        iv1.setImageResource(R.drawable.ic_c_a);
                        iv2.setImageResource(R.drawable.ic_c_a);
                        iv3.setImageResource(R.drawable.ic_c_b);
                        iv4.setImageResource(R.drawable.ic_c_a);
                    }else if(3 == position){
                        tv_guide.setText(""+getString(R.string.guide_4));
                        tv_guide_des.setText(""+getString(R.string.guide_41));
                        iv1.setImageResource(R.drawable.ic_c_a);
                        iv2.setImageResource(R.drawable.ic_c_a);
                        iv3.setImageResource(R.drawable.ic_c_a);
                        iv4.setImageResource(R.drawable.ic_c_b);

                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    ALog.d("tag", "onPageScrollStateChanged"+state);

                }
            });

            // Tapping the guide text is the only way from the pager to the main screen.
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toStartMainActivity();
                }
            });


            // The outer catch covers the query and the inner one the insert, so a failure in
            // either is logged and the guide still shows.
            try {
                List<DormancyTable> result = DormancyTableDBUtil.getInstance().getDao().queryForAll();
                // A null or empty result means there is no row yet. One row is created holding the
                // app name and the default start and end strings.
                if (null == result || result.size() <= 0) {
                    try {
                        DormancyTableDBUtil.getInstance().getDao().create(new DormancyTable(""+getString(R.string.app_name), start_time, end_time));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Clears the first-run flag before leaving, so the next launch takes the direct branch in
     * onCreate; finish keeps the guide off the back stack.
     */
    private void toStartMainActivity() {
        Setting.setFirst(false);
        ActivityUtil.startActivity(GuideActivity.this, MainActivity.class);
        finish();
    }




}
