/*
 * Shows images full screen by adding ViewImageFragment into fl_container. The fragment is built
 * from the intent's image list and start index. The header gets a status-bar-height top margin.
 * The fragment is added only while the container is empty.
 */
package com.rennera.mit.songwuyou;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;

/**
 * Full-screen image viewer. It hosts ViewImageFragment for the image list in extra "param2",
 * starting at the index in extra "param3".
 */
public class ViewImageActivity extends BaseActivity {

    private RelativeLayout rl_header;

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_view_image;
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
    }

    @Override
    public void initDatas() {
        FragmentManager fm = getSupportFragmentManager();
        // After a re-creation the fragment manager has restored the fragment already.
        if (fm.findFragmentById(R.id.fl_container) == null) {
            ArrayList<String> images = getIntent().getStringArrayListExtra("param2");
            // A missing "param3" defaults to 0, the first image. A missing "param2" gives a null
            // list, which is handed to the fragment as is.
            int position = getIntent().getIntExtra("param3", 0);
            // commit() schedules the transaction, so the fragment is attached after initDatas
            // returns, not during it.
            fm.beginTransaction()
                    .add(R.id.fl_container, ViewImageFragment.newInstance(images, position))
                    .commit();
        }
    }

    @Override
    public void initActions() {

    }

    /**
     * A click handler that closes the viewer, and the hosted fragment with it.
     */
    public void iv_back(View view) {
        instance.finish();
    }
}
