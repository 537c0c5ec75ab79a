/*
 * Implements a swipeable list row: a horizontal scroll view whose single LinearLayout child holds
 * a content layout stretched to the screen width and an action layout mLeftPadding wide, so
 * scrolling by mLeftPadding reveals the actions. onMeasure resizes both children on each pass,
 * onTouchEvent records the drag direction while moving and snaps the row open or closed on
 * release, and isOpen treats any positive scroll offset as open.
 */
package com.selletor.library.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selletor.library.app.utils.UIUtils;

/**
 * <h1>列表侧滑操作按钮</h1>
 */
@SuppressLint("NewApi")
public class ListScrollItem extends HorizontalScrollView {

    private LinearLayout view;

    private ViewGroup layoutLeft;

    private ViewGroup layoutRight;

    private float lastX;

    // 是否正在打开
    private boolean isOpening;

    // 滑动位置是否超过一半
    private boolean isOverHalf;

    private int mScreenWidth;

    private int mLeftPadding;

    public ListScrollItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mScreenWidth = outMetrics.widthPixels;
        // A sixth of the screen width in pixels; it is the right area width and the scroll offset
        // of the open state. For a 1080 px screen, 180.
        mLeftPadding = mScreenWidth / 6;
        // Over-scroll and the scrollbar are turned off; focus is refused here and by the
        // setFocusable override, which ignores its argument.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setScrollBarSize(0);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    public ListScrollItem(Context context) {
        super(context);
        init();
    }

    public ListScrollItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewGroup getLayoutRight() {
        return layoutRight;
    }

    public ViewGroup getLayoutLeft() {
        return layoutLeft;
    }

    public int getLeftPadding() {
        return mLeftPadding;
    }

    /**
     * 设置内容距离左侧内容空间，为扩展内容区
     *
     * @param mLeftPadding
     */
    public void setLeftPadding(int mLeftPadding) {
        // Only stored; the new width and open offset apply on the next measure pass and the next
        // setItemScroll.
        this.mLeftPadding = mLeftPadding;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(false);
    }

    private float getDIP(int px) {
        return UIUtils.px2dip(getContext(), px);
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    /**
     * 设置关闭
     */
    public void setItemNormal() {
        smoothScrollTo(0, 0);
    }

    /**
     * 设置打开
     */
    public void setItemScroll() {
        smoothScrollTo(mLeftPadding, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires the child to be a LinearLayout with two ViewGroup children; their widths are
        // rewritten before every super.onMeasure so they follow the current mLeftPadding.
        view = (LinearLayout) getChildAt(0);

        // 1.布局文件的左布局
        layoutLeft = (ViewGroup) view.getChildAt(0);
        layoutLeft.getLayoutParams().width = mScreenWidth;
        // 2.布局文件的右布局
        layoutRight = (ViewGroup) view.getChildAt(1);
        layoutRight.getLayoutParams().width = mLeftPadding;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On release the row settles open at mLeftPadding if the last move was opening, else
        // closed at 0; returning true without super keeps the scroll view from handling this
        // ACTION_UP itself.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (isOverHalf) {
                // 如果是正在打开的过程中变换的
                if (isOpening) {
                    setItemScroll();
                } else {
                    setItemNormal();
                }
            } else {
                // 如果是正在打开的过程中变换的
                if (isOpening) {
                    setItemScroll();
                } else {
                    setItemNormal();
                }
            }
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 判断是否正在打开
            int x = getScrollX();
            // With mLeftPadding 180, offsets 6 to 89 clear isOverHalf and 91 to 174 set it;
            // offsets near either end or exactly 90 leave it unchanged.
            if ((x > 5 && x < mLeftPadding / 2)) {
                isOverHalf = false;
            } else if ((x < mLeftPadding - 5 && x > (mLeftPadding / 2))) {
                isOverHalf = true;
            }

            // Direction comes from comparing with the previous move's offset; an unchanged offset
            // keeps the last direction.
            if (x > lastX) {
                if (lastX != x) {
                    isOpening = true;
                }
            } else {
                if (lastX != x) {
                    isOpening = false;
                }
            }
            lastX = x;
        }

        return super.onTouchEvent(ev);
    }
}
