/*
 * Base for fragments whose view is inflated through setContentView. That method inflates the
 * layout and then runs the view, data and listener hooks in that order before returning the view.
 */
package com.lanrarel.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseFragment extends Fragment{

    public View setContentView(LayoutInflater inflater, int layoutId) {
        // With a null root, the inflated layout's own layout_ attributes get no parent to apply
        // to, so the caller's container decides the sizing.
        View view = inflater.inflate(layoutId,  null);
        initView(view);
        initDate();
        initListener();
        return view;
    }



    /**
     * 初始化布局
     * @param view
     */
    protected abstract void initView(View view);

    /**
     * 初始化数据
     */
    protected abstract void initDate();

    /**
     * 初始化监听
     */
    protected abstract void initListener();
}
