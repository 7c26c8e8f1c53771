/*
 * Settings screen whose setup hooks are empty; setLayout returns 0, which is not a layout resource
 * id.
 */
package com.rennera.mit.songwuyou;

import com.rennera.mit.songwuyou.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    @Override
    public void initViews() {

    }

    @Override
    public void initDatas() {

    }

    @Override
    public void initActions() {

    }

    @Override
    public int setLayout() {
        return 0;
    }
}
