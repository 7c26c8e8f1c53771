/*
 * Base for screens that locks portrait orientation and hides the title bar. It registers each
 * activity with App for its lifetime and drives setup through four hooks that subclasses fill in,
 * always in the same order.
 */
package com.rennera.mit.songwuyou.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public abstract class BaseActivity extends FragmentActivity {

    protected Activity instance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        App.getInstance().addActivity(instance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //加载layout
        setContentView(setLayout());
        //初始化界面UI
        initViews();
        //请求数据
        initDatas();
        //控件事件
        initActions();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregisters by the same reference that onCreate added. instance is cleared only after
        // removal, since remove needs it.
        App.getInstance().removeActivity(instance);
        instance = null;
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载layout布局文件
     * @return 布局资源id
     */
    public abstract int setLayout();//加载layout布局


    /**
     * 初始化UI
     */
    public abstract void initViews();

    /**
     * 加载数据
     */
    public abstract void initDatas();

    /**
     * 初始化控件动作事件
     */
    public abstract void initActions();

}
