/*
 * Two static toggles for a View: one flips its visibility between shown and hidden, the other
 * flips a Boolean kept in its tag, and each returns the new state.
 */
package com.selletor.library.app.utils;

import android.view.View;

/**
 * 切换工具类
 */
public class ToggleClickUtils {
    /**
     * 切换布局的隐藏显示状态
     * @param v 布局（对象）
     * @return 切换后状态，true:显示、false:隐藏
     */
    public static boolean toggleViewVisibility(View v) {
        boolean changeTo = false;

        // Only VISIBLE counts as shown, so a GONE view becomes VISIBLE. Hiding uses INVISIBLE,
        // which keeps the view's layout space.
        if(v.getVisibility()== View.VISIBLE){
            v.setVisibility(View.INVISIBLE);
        }else{
            v.setVisibility(View.VISIBLE);
            changeTo = true;
        }
        return changeTo;
    }

    /**
     * 切换对象标记、标签值
     * @param v 对象
     * @return 切换后的标签值
     */
    public static boolean toggleViewTag(View v){
        boolean changeTo = false;
        // A null tag is read as false, so the first toggle stores true. Any tag that is not a
        // Boolean throws ClassCastException here.
        if(v.getTag()!=null&&(Boolean)v.getTag()){
            v.setTag(false);
        }else{
            v.setTag(true);
            changeTo = true;
        }

        return changeTo;
    }
}
