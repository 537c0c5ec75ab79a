/*
 * Base for portrait-only screens without a title bar. onCreate sets the window up first, then
 * calls three subclass hooks in a fixed order: build views, load data, attach listeners.
 */
package com.lanrarel.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public abstract class BaseActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set. Subclasses set content
        // inside initView, so this call has to come first, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏显示
        initView();
        // The data hook runs after initView, so views exist before data is bound to them.
        initDate();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initDate();

    protected abstract void initListener();

    /**
     * Public wrapper so subclasses can set content from initView.
     */
    public void setContView(int layoutID){
        this.setContentView(layoutID);
    }
}
