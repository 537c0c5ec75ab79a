/*
 * Attaches touch and scroll listeners to a ListView, ScrollView, HorizontalScrollView or any View,
 * and turns what they report into the int codes of OnScrollStatusListener and
 * OnTouchOrientationListener. Touch and list-scroll listeners are set, replacing any already on
 * the view, while scroll-change listeners are added to the view tree. Each touch handler returns
 * false so the view keeps its own scrolling. Swipe direction comes from getTouchOrientation, which
 * compares each move with the previous one through the static initialX and initialY shared by
 * every view set up here. The scroll views report SCROLL_END by polling their offset on a Handler
 * after the finger lifts, and report reaching either end from the view tree's scroll-change
 * callback.
 */
package com.selletor.library.app.utils;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.lang.reflect.Method;

/**
 * 界面事件方法类.<br><br>
 * 界面事件类集成设置在界面上的事件，基本上属一体集成类接口。
 */
public class ViewEventUtils {

    /** 上一次触摸位置，
     * setOnTouchOrientationListeners中使用*/
    private static float initialX, initialY;

    /**
     * 设置列表滚动事件状态监听接口
     * @param listView 列表
     * @param callback 回调方法类
     */
    public static void setOnListViewScrollStatusListener(final ListView listView,
                                                  final OnScrollStatusListener callback) {
        // A null callback installs nothing, so the list keeps whatever listeners it already had.
        if (callback == null) return;
        // Replaces any scroll listener already on the list. onScroll is left empty, so codes are
        // sent only when the scroll state changes.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 来自父接口方法
             * @param view 视图
             * @param firstVisibleItem 第一个可见数据项
             * @param visibleItemCount 可见数据项总数
             * @param totalItemCount 数据项总数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            /**
             * 来自父接口方法
             * @param view 视图
             * @param scrollState 滑动状态
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 监听SCROLL_STATE_IDLE状态，用于判断滚动是否结束及滚动到最底部或者最顶部
                switch (scrollState) {
                    // FLING and TOUCH_SCROLL each map to exactly one code, while IDLE below may
                    // send several.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // 松手后惯性滑动
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_FLING);
                        break;
                    // One IDLE can send up to three codes, in this order: END, then MAX if the
                    // last row is visible, then MIN if the first row is. A list whose rows all fit
                    // on screen gets END, MAX and MIN together.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 停止滚动
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_END);
                        // Example: with 20 items and rows 15 to 19 visible, 19 == 20 - 1, so MAX
                        // is sent. A last row that is only partly on screen still counts as
                        // visible.
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_MAX);
                        }
                        if (listView.getFirstVisiblePosition() == 0) {
                            callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_MIN);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 用于手指按住滑动
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLLING);
                        break;
                }
            }
        });
        // 判断触摸滑动方向
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Runs for every touch event on the list and maps each direction code one to one onto
            // the LEFT, RIGHT, BOTTOM and TOP scroll states. Returning false passes the event on
            // to the list, so it still scrolls.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // getTouchOrientation returns -1 for DOWN, UP and any move with no change. -1
                    // matches no case, so nothing is sent for those events.
                    switch (ViewEventUtils.getTouchOrientation(event)) {
                    // 从右边到左边
                    case OnTouchOrientationListener.ORIENTATION_LEFT:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_LEFT);
                        break;
                    // 从左边到右边
                    case OnTouchOrientationListener.ORIENTATION_RIGHT:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_RIGHT);
                        break;
                    //从顶部到底部
                    case OnTouchOrientationListener.ORIENTATION_BOTTOM:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_BOTTOM);
                        break;
                    //从底部到顶部
                    case OnTouchOrientationListener.ORIENTATION_TOP:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_TOP);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 设置滚动框滚动事件状态监听接口
     * @param scrollView 滚动框
     * @param callback 回调方法类
     */
    public static void setOnScrollViewScrollStatusListener(final ScrollView scrollView,
                                                           final OnScrollStatusListener callback) {
        // A null callback installs nothing, so the scroll view keeps its current listeners.
        if (callback == null) return;
        // 手势检测
        GestureDetectorCompat gdc = new GestureDetectorCompat(scrollView.getContext(),
                new GestureDetector.OnGestureListener() {
                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // onTouch ignores the detector's return value, so the false results in
                        // these callbacks do not change how the scroll view handles touches.
                        return false;
                    }

                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     */
                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    /**
                     * 来自父接口方法
                     * @param e1 第一次滑动事件
                     * @param e2 第二次滑动事件
                     * @param distanceX x轴变化值
                     * @param distanceY y轴变化值
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // The detector calls this for each drag move once the finger passes the
                        // touch slop, so SCROLLING is sent many times in one drag, alongside the
                        // direction codes from onTouch.
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLLING);
                        return false;
                    }

                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     */
                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    /**
                     * 来自父接口方法
                     * @param e1 第一次滑动事件
                     * @param e2 第二次滑动事件
                     * @param velocityX x轴变化值
                     * @param velocityY y轴变化值
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Sent once, when the finger lifts fast enough to start a fling.
                        // SCROLL_END still comes only from the polling started on ACTION_UP.
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_FLING);
                        return false;
                    }

                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }
                });
        // 判断是否停止滚动
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Offset seen at the previous poll. It keeps its value between gestures, so after a
            // new lift the first poll compares against where the last gesture settled. Example: if
            // the last gesture settled at 340 and the finger lifts at 340 without moving, the 5 ms
            // poll sends END at once.
            private int lastY = 0;
            // What-code that marks the polling messages; handleMessage ignores any message without
            // it.
            private int touchEventId = -9983761;
            // new Handler() binds to the Looper of the thread running this setup, so the setter
            // needs a thread with a Looper, such as the main thread. The polls then run on that
            // thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // Two polls in a row at the same scrollY mean scrolling has stopped. The
                        // polls are 20 ms apart, longer than a frame, so a fling moves between them.
                        // Example: lifted at 300 with lastY 0, store 300 and poll again in 20 ms;
                        // at 340, store and poll; 340 again sends END.
                        if (lastY == scroller.getScrollY()) {
                            callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_END);
                        } else {
                            handler.sendMessageDelayed(
                                    handler.obtainMessage(touchEventId, scroller), 20);
                            // lastY is stored only when the offset has moved, so each poll
                            // compares with the poll just before it.
                            lastY = scroller.getScrollY();
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees every event first, so its SCROLLING and FLING codes go
                // out before the direction code for the same event.
                gdc.onTouchEvent(event);
                switch (ViewEventUtils.getTouchOrientation(event)) {
                    // 从右边到左边
                    case OnTouchOrientationListener.ORIENTATION_LEFT:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_LEFT);
                        break;
                    // 从左边到右边
                    case OnTouchOrientationListener.ORIENTATION_RIGHT:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_RIGHT);
                        break;
                    //从顶部到底部
                    case OnTouchOrientationListener.ORIENTATION_BOTTOM:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_BOTTOM);
                        break;
                    //从底部到顶部
                    case OnTouchOrientationListener.ORIENTATION_TOP:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_TOP);
                        break;
                }
                // Only ACTION_UP starts polling. ACTION_CANCEL does not, so a cancelled gesture
                // never reports END.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // First check after 5 ms, then every 20 ms while the position keeps
                        // changing; the view travels in msg.obj.
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                        break;
                }
                // Returning false keeps ScrollView's own touch handling, so dragging and flinging
                // still move the content.
                return false;
            }
        });
        // 判断是否滚动到底部或顶部
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            // The observer calls this whenever any view in the window's tree scrolls, not only
            // this one. MAX or MIN can therefore be sent again and again while this view sits at
            // an end.
            @Override
            public void onScrollChanged() {
                // Example: scrollY 600, height 400 and a range of 1000 give 1000 >= 1000, so MAX
                // is sent. If the reflective call fails, the range is 0 and every call sends MAX.
                if ((scrollView.getScrollY() + scrollView.getHeight()) >=
                        computeVerticalScrollRange(scrollView)) {
                    // MAX is checked before MIN. Content no taller than the view therefore sends
                    // MAX even at scrollY 0, and MIN is never sent for it.
                    callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_MAX);
                } else if ((scrollView.getScrollY() == 0)) {
                    callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_MIN);
                }
            }

            // computeVerticalScrollRange is protected, so it is reached by reflection.
            // getDeclaredMethod finds only methods that ScrollView declares itself, not inherited
            // ones. The lookup runs again on every scroll change.
            private int computeVerticalScrollRange(ScrollView scrollView) {
                int result = 0;
                try {
                    Method method = ScrollView.class.getDeclaredMethod("computeVerticalScrollRange");
                    method.setAccessible(true);
                    result = (Integer) method.invoke(scrollView);
                } catch (Exception e) {
                    // Any failure, including the method not being found, prints the stack trace
                    // and returns 0.
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    /**
     * 设置横向滚动框滚动事件状态监听接口
     * @param horizontalScrollView 横向滚动框
     * @param callback 回调方法类
     */
    public static void setOnHorizontalScrollViewScrollStatusListener(
            final HorizontalScrollView horizontalScrollView,
            final OnScrollStatusListener callback) {
        // A null callback installs nothing, the same rule as for the vertical scroll view.
        if (callback == null) return;
        // 手势检测
        GestureDetectorCompat gdc = new GestureDetectorCompat(horizontalScrollView.getContext(),
                new GestureDetector.OnGestureListener() {
                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     */
                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    /**
                     * 来自父接口方法
                     * @param e1 第一次滑动事件
                     * @param e2 第二次滑动事件
                     * @param distanceX x轴变化值
                     * @param distanceY y轴变化值
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // As in the vertical version, this is sent for each drag move, so one drag
                        // produces many SCROLLING codes.
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLLING);
                        return false;
                    }

                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     */
                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    /**
                     * 来自父接口方法
                     * @param e1 第一次滑动事件
                     * @param e2 第二次滑动事件
                     * @param velocityX x轴变化值
                     * @param velocityY y轴变化值
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Sent once per fling; END follows only from polling scrollX after the
                        // lift.
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_FLING);
                        return false;
                    }

                    /**
                     * 来自父接口方法
                     * @param e 移动事件
                     * @return false:返回得到的结果
                     */
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }
                });
        // 判断是否停止滚动
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            // Same role as lastY in the vertical version, measured on scrollX. It keeps its value
            // between gestures.
            private int lastX = 0;
            private int touchEventId = -9983761;
            // Bound to the Looper of the thread that calls the setter, so the polls run there.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // Stopped when two polls in a row, 20 ms (over a frame) apart, give the
                        // same scrollX.
                        if (lastX == scroller.getScrollX()) {
                            callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_END);
                        } else {
                            handler.sendMessageDelayed(
                                    handler.obtainMessage(touchEventId, scroller), 20);
                            // Updated only when scrollX has moved, so each poll compares with the
                            // one just before it.
                            lastX = scroller.getScrollX();
                        }
                    }
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Feeds the gesture detector before the direction check, so SCROLLING or FLING
                // goes out ahead of the direction code.
                gdc.onTouchEvent(event);
                switch (ViewEventUtils.getTouchOrientation(event)) {
                    // 从右边到左边
                    case OnTouchOrientationListener.ORIENTATION_LEFT:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_LEFT);
                        break;
                    // 从左边到右边
                    case OnTouchOrientationListener.ORIENTATION_RIGHT:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_RIGHT);
                        break;
                    //从顶部到底部
                    case OnTouchOrientationListener.ORIENTATION_BOTTOM:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_BOTTOM);
                        break;
                    //从底部到顶部
                    case OnTouchOrientationListener.ORIENTATION_TOP:
                        callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_TOP);
                        break;
                }
                // Only ACTION_UP starts polling: 5 ms first, then every 20 ms until scrollX
                // settles.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                        break;
                }
                // Returning false leaves dragging and flinging to HorizontalScrollView itself.
                return false;
            }
        });
        // 判断是否滚动到最右端或最左端
        horizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Example: scrollX 500, width 300 and a range of 800 reach 800 >= 800 and
                        // send MAX. A failed lookup gives a range of 0, so every call then sends
                        // MAX.
                        if ((horizontalScrollView.getScrollX() + horizontalScrollView.getWidth())
                                >= computeHorizontalScrollRange(horizontalScrollView)) {
                            // Checked before MIN, so content no wider than the view sends MAX even
                            // at scrollX 0.
                            callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_MAX);
                        } else if ((horizontalScrollView.getScrollX() == 0)) {
                            callback.onScrollStateChange(OnScrollStatusListener.SCROLL_STATE_SCROLL_MIN);
                        }
                    }

                    // Reflection on a protected method that HorizontalScrollView declares itself.
                    // It is looked up again on every scroll change, and returns 0 on any
                    // exception.
                    private int computeHorizontalScrollRange(HorizontalScrollView horizontalScrollView) {
                        int result = 0;
                        try {
                            Method method = HorizontalScrollView.class
                                    .getDeclaredMethod("computeHorizontalScrollRange");
                            method.setAccessible(true);
                            result = (Integer) method.invoke(horizontalScrollView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
    }

    /**
     * 设置对象触摸方向监听接口
     * @param v 对象
     * @param callback 回调方法类
     */
    public static void setOnTouchOrientationListener(View v, final OnTouchOrientationListener callback) {
        // Replaces any touch listener on v. Every event's result goes to callback, including -1
        // for DOWN, UP and moves with no change. Unlike the scroll setters, this one does not
        // check callback for null.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                callback.onOrientation(ViewEventUtils.getTouchOrientation(event));
                // Returning false lets the view handle the touch itself.
                return false;
            }
        });
    }

    /**
     * 内部方法，用于设置对象触摸方向的返回值.
     * <br>该方法是来自{@link OnTouchOrientationListener}里的四个方向值，来得到返回值
     * @param event 事件
     * @return {@link OnTouchOrientationListener}里的四个方向值，无方向时为-1
     */
    private static int getTouchOrientation(MotionEvent event) {
        // The previous point is held in the static initialX and initialY. It is one pair shared by
        // every listener this class installs, so events from any of those views move the same
        // start point.
        int orientation = -1;
        float finalX, finalY;
        // ACTION_DOWN only records the point and returns -1. UP, CANCEL and any other action leave
        // the point alone and also return -1.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                finalX = event.getX();
                finalY = event.getY();
                // Later checks overwrite earlier ones, so any vertical change beats a horizontal
                // one. Example: moving from (100, 100) to (130, 101) sets RIGHT, then BOTTOM, and
                // returns BOTTOM. There is no threshold, so a one-pixel drift counts, and an
                // unchanged point returns -1.
                if (initialX < finalX) {
                    orientation = OnTouchOrientationListener.ORIENTATION_RIGHT;
                }
                if (initialX > finalX) {
                    orientation = OnTouchOrientationListener.ORIENTATION_LEFT;
                }
                if (initialY < finalY) {
                    orientation = OnTouchOrientationListener.ORIENTATION_BOTTOM;
                }
                if (initialY > finalY) {
                    orientation = OnTouchOrientationListener.ORIENTATION_TOP;
                }
                // Each move becomes the start for the next one, so the direction is per step and
                // is not measured from the DOWN point.
                initialX = finalX;
                initialY = finalY;
                break;
        }
        // Either one of the four ORIENTATION values or -1; at most one direction is returned per
        // event.
        return orientation;
    }

    /**
     * 对象触摸方向监听接口
     */
    public interface OnTouchOrientationListener{
        /**
         * These values differ from every scroll-state code. The -1 from getTouchOrientation
         * matches none of them.
         */
        int ORIENTATION_LEFT = 10;
        int ORIENTATION_RIGHT = 11;
        int ORIENTATION_BOTTOM = 13;
        int ORIENTATION_TOP = 12;

        /**
         * 触摸方向
         * @param orientation 方向值
         */
        void onOrientation(int orientation);
    }

    /**
     * 滚动状态监听接口
     */
    public interface OnScrollStatusListener{
        /**
         * FLING and SCROLLING come from list scroll states or the gesture detector, END from list
         * IDLE or from polling after a lift, LEFT to TOP from touch direction, and MIN and MAX
         * from reaching an end. One gesture usually produces many of these codes in a row.
         */
        int SCROLL_STATE_FLING = 2;
        int SCROLL_STATE_SCROLLING = 1;
        int SCROLL_STATE_SCROLL_END = 3;
        int SCROLL_STATE_SCROLL_LEFT = 6;
        int SCROLL_STATE_SCROLL_RIGHT = 7;
        int SCROLL_STATE_SCROLL_BOTTOM = 5;
        int SCROLL_STATE_SCROLL_TOP = 4;
        int SCROLL_STATE_SCROLL_MIN = 8;
        int SCROLL_STATE_SCROLL_MAX = 9;

        /**
         * 滚动状态
         * @param state 状态值
         */
        void onScrollStateChange(int state);
    }
}
