package com.selletor.library.app.ui.fragmet.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <h1>所有Fragment的父类</h1>
 *
 */

public abstract class BaseFragment extends Fragment {

    /**
     * fragment view
     */
    protected View fragmentView;
    protected Activity context;

    /**
     * Inflated with no parent, so the container does not resolve the root layout params. The hooks
     * run in a fixed order, initUI, initData, initEvent, with context already set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 获得fragment view
        fragmentView = inflater.inflate(initFragmentLayout(), null, false);
        context = getActivity();
        initUI(fragmentView);
        // savedInstanceState is passed as is and is null on first creation; arguments come from
        // getArguments().
        initData(savedInstanceState);
        initEvent();
        return fragmentView;
    }

    /**
     * <h1>初始化fragment布局</h1>
     * <p>抽象方法，初始化fragment layout</p>
     *
     * @return int, R.layout.*
     */
    protected abstract int initFragmentLayout();

    /**
     * <h1>初始化UI</h1>
     * <p>在这里写findViewById</p>
     *
     * @param view fragment view
     */
    protected abstract void initUI(View view);

    /**
     * <h1>初始化数据</h1>
     * <p>在这里对数据进行处理</p>
     *
     * @param bundle fragment saves, 可以通过getArguments()来获得动态传递的数据
     */
    protected abstract void initData(Bundle bundle);

    /**
     * <h1>初始化UI事件监听器</h1>
     * <p>在这里设置控件监听</p>
     */
    protected abstract void initEvent();

    /**
     * <h1>fragment页面跳转动作</h1>
     * <p>方便从fragment中处理，页面跳转传值事件</p>
     *
     * @param toActivity 目标activity
     */
    protected void startToActivity(Class<?> toActivity) {
        Intent i = new Intent(getActivity(), toActivity);
        startActivity(i);
    }

    protected Context getApplicationContext() {
        // context is set only in onCreateView, so this throws before the view is created.
        return context.getApplicationContext();
    }

    /**
     * <h1>设置view 监听事件，通过viewid</h1>
     *
     * @param id       view id
     * @param listener click listener
     * @return 当前view实例
     */
    protected View OnClickByViewId(int id, View.OnClickListener listener) {
        // Throws NullPointerException when id is not found in fragmentView or before onCreateView.
        View vw = fragmentView.findViewById(id);
        vw.setOnClickListener(listener);
        return vw;
    }
}
