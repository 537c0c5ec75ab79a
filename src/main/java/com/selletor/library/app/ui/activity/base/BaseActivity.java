/*
 * Wraps every subclass layout in a shared base layout with a title bar, offers helpers for that
 * bar's text, colours, side buttons and icons, and hides the soft keyboard when a touch lands
 * outside the focused text field. setContentView inflates the base layout and keeps its first
 * child as the title bar. It then inflates the subclass layout into the content container,
 * installs the result and applies the activity's title. The title and button helpers look views up
 * in that stored base layout, so they depend on setContentView having run first.
 */
package com.selletor.library.app.ui.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletor.library.app.R;
import com.selletor.library.app.utils.StatusBarCompatUtils;

/**
 * <h1>所有Activity父类</h1>
 *
 *         Activity需要继承BaseActivity，继承处理Android开发中需要的一些常用操作
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * content view
     */
    private View view;
    /**
     * 公用title view
     */
    private View titleView;
    /**
     * 公用标题文字
     */
    private TextView tvTitle;
    /**
     * 左测按钮
     */
    private Button btnTitleLeft;
    /**
     * 右侧按钮
     */
    private Button btnTitleRight;
    /**
     * 右侧图片
     */
    private ImageView ivTitleRight;
    /**
     * 左侧图片
     */
    private ImageView ivTitleLeft;
    /**
     * 上下文
     */
    protected Context context;

    /**
     * The status bar helper runs before super.onCreate; context then holds this activity for
     * subclasses to use.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 状态栏适配
        StatusBarCompatUtils.compat(this);
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * <h1>获得Title View</h1>
     *
     * @return View title view
     */
    public View getTitleView() {
        return titleView;
    }

    // 用基础布局（含公用标题）包裹子activity布局
    @Override
    public void setContentView(int layoutResID) {
        // 获得baseactivity布局
        view = getLayoutInflater().inflate(R.layout.activity_base, null);
        // 找到activity扩展布局容器
        LinearLayout llContent = (LinearLayout) view
                .findViewById(R.id.ll_base_content);
        // 找到标题布局
        titleView = ((LinearLayout) view).getChildAt(0);
        // 右侧按钮
        ivTitleRight = view.findViewById(R.id.ivTitleRight);
        // 左侧按钮
        ivTitleLeft = view.findViewById(R.id.ivTitleLeft);
        // 加载子activity布局
        getLayoutInflater().inflate(layoutResID, llContent, true);
        // 加载倒activity
        super.setContentView(view);
        // 设置标题
        setTitle(getTitle());
    }

    /**
     * <h1>设置标题显示状态</h1>
     *
     * @param visibility View.VISIBLE、View.GONE、View.INVISIBLE
     */
    public void setTitleVisibility(int visibility) {
        if (titleView != null)
            titleView.setVisibility(visibility);
    }

    /**
     * Besides setting the text this makes the title visible again, so it undoes an earlier
     * setViewVisibility(tvTitle, false); setContentView calls it with getTitle(), so the bar
     * starts with the activity's title.
     */
    @Override
    public void setTitle(CharSequence title) {
        // tvTitle is found in the base layout on first use and cached for later calls.
        if (tvTitle == null)
            tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        // 是否显示文字
        setViewVisibility(tvTitle, true);
    }

    /**
     * Boxing to Integer makes this call the overload below instead of itself; both paint the title
     * bar background, not the title text, which setTitleTextColor handles.
     */
    @Override
    public void setTitleColor(int textColor) {
        setTitleColor(Integer.valueOf(textColor));
    }

    /**
     * <h1>设置标题背景颜色</h1>
     *
     * @param color 颜色
     */
    public void setTitleColor(Integer color) {
        getTitleView().setBackgroundColor(color);
    }

    /**
     * <h1>设置标题文字颜色</h1>
     *
     * @param color 颜色
     */
    public void setTitleTextColor(int color) {
        if (tvTitle == null)
            tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setTextColor(color);
    }

    /**
     * <h1>设置view显示/隐藏</h1>
     *
     * @param v          view
     * @param visibility true显示,false隐藏
     */
    protected void setViewVisibility(View v, boolean visibility) {
        // false gives INVISIBLE rather than GONE, so a hidden view keeps its space in the title
        // bar.
        v.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Resolves the string resource and goes through setTitle(CharSequence), so it also makes the
     * title visible.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * <h1>设置右侧按钮</h1>
     *
     * @param btnTitle 标题，没有时传null
     * @param resId    图标，没有时传-1
     * @param onclick  监听器
     * @return button
     */
    protected Button setTitleRightView(String btnTitle, int resId,
                                       View.OnClickListener onclick) {
        // The right button is found once and cached; each call shows it, even when the text is
        // null, the icon is -1 and the listener is null.
        if (btnTitleRight == null) {
            btnTitleRight = view.findViewById(R.id.btnTitleRight);
        }
        setViewVisibility(btnTitleRight, true);
        // 如果有标题则显示标题文字
        if (btnTitle != null) {
            btnTitleRight.setText(btnTitle);
        }
        // 如果有图片，显示图片
        if (resId != -1 && resId != 0) {
            // Both -1 and 0 mean no icon; the icon goes into ivTitleRight, a separate image view,
            // while text and listener go on the button.
            ivTitleRight.setImageResource(resId);
        }
        // A null listener keeps whatever listener the button already had.
        if (onclick != null) {
            btnTitleRight.setOnClickListener(onclick);
        }
        return btnTitleRight;
    }

    /**
     * <h1>设置左侧按钮</h1>
     *
     * @param btnTitleLeft 标题，没有时传null
     * @param resId        图标，没有时传-1
     * @param onclick      监听器
     * @return button
     */
    protected Button setTitleLeftView(String btnTitleLeft, int resId,
                                      View.OnClickListener onclick) {
        // The parameter shadows the field of the same name, so this. refers to the cached button
        // and the bare name to the text argument.
        if (this.btnTitleLeft == null) {
            this.btnTitleLeft = view.findViewById(R.id.btnTitleLeft);
        }
        setViewVisibility(this.btnTitleLeft, true);
        if (btnTitleLeft != null) {
            this.btnTitleLeft.setText(btnTitleLeft);
        }
        if (resId != -1 && resId != 0) {
            ivTitleLeft.setImageResource(resId);
        }
        if (onclick != null) {
            this.btnTitleLeft.setOnClickListener(onclick);
        }
        return this.btnTitleLeft;
    }

    /**
     * <h1>获得左侧按钮</h1>
     *
     * @return ImageView left button
     */
    protected ImageView getLeftImageView() {
        return this.ivTitleLeft;
    }

    /**
     * <h1>获得右侧按钮</h1>
     *
     * @return ImageView right button
     */
    protected ImageView getRightImageView() {
        return this.ivTitleRight;
    }

    /**
     * <h1>左测按钮为返回按钮</h1>
     */
    protected void setTitleLeftKeyBack() {
        // No text, the back icon, and a click that finishes this activity.
        setTitleLeftView(null, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * <h1>设置右侧图标颜色</h1>
     *
     * @param iconColor color
     */
    protected void setRightViewIconColor(int iconColor) {
        // Tints the right icon; ivTitleRight is only set in setContentView, so this needs that
        // call first.
        getRightImageView().setColorFilter(iconColor);
    }

    /**
     * <h1>设置左侧图标颜色</h1>
     *
     * @param iconColor color
     */
    protected void setLeftViewIconColor(int iconColor) {
        getLeftImageView().setColorFilter(iconColor);
    }

    /**
     * <h1>隐藏软件盘</h1>
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard and goes through the default Activity dispatch;
        // other actions bypass super and go straight to the window.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v
                            .getWindowToken(), 0);
                }
            }
            // The touch is still dispatched after the keyboard is hidden, so the tapped view
            // receives it too.
            return super.dispatchTouchEvent(ev);
        }
        // 先交给Window分发，未处理时由onTouchEvent处理
        return getWindow().superDispatchTouchEvent(ev)
                || onTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; no focus or any other focused view returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // 获取得到焦点的View的location
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside: for a field at
            // left 100, top 400, 200 wide and 80 high, right is 300 and a tap at (300, 420) hides
            // the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
