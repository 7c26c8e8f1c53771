/*
 * Shows the app's label and version, with the header pushed down by the status-bar height.
 * setLayout styles the status bar and returns the layout id. initViews finds the two text views
 * that initDatas fills, so initViews must run first. iv_back takes a View so it can serve as a
 * click handler.
 */
package com.rennera.mit.songwuyou;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.Utils;

/**
 * About screen: the app's name and its versionName, both read from PackageManager.
 */
public class AboutActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // The cast holds only while rl_header sits in a LinearLayout; any other parent makes it
        // throw.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // The top margin equals the status-bar height, so the header starts below the status bar.
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    public void initDatas() {
        PackageManager pm = getPackageManager();
        tv_app_name.setText(getApplicationInfo().loadLabel(pm));
        try {
            // On NameNotFoundException the stack trace is printed and tv_version keeps whatever
            // text the layout gave it.
            tv_version.setText("版本号：" + pm.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initActions() {

    }

    public void iv_back(View view) {
        instance.finish();
    }
}
