/*
 * Shows a three-page introduction in a ViewPager. The start button on the last page records that
 * the introduction was seen and then opens SplashActivity. initDatas inflates the three page views
 * and looks up that button, and initActions needs the button, so initDatas must run first.
 */
package com.rennera.mit.songwuyou;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    private ViewPager welcome_vp;
    private List<View> ViewList = new ArrayList<>();
    private ImageView btn_start;

    @Override
    public void initViews() {
        welcome_vp = (ViewPager)findViewById(R.id.welcome_vp);
    }

    public void iv_back(View v){
        instance.finish();
    }

    @Override
    public void initDatas() {
        View welcome_one_view = getLayoutInflater().inflate(R.layout.activity_welcome_one, null);
        View welcome_two_view = getLayoutInflater().inflate(R.layout.activity_welcome_two, null);
        View welcome_three_view = getLayoutInflater().inflate(R.layout.activity_welcome_three, null);
        ViewList.add(welcome_one_view);
        ViewList.add(welcome_two_view);
        ViewList.add(welcome_three_view);
        btn_start = (ImageView) welcome_three_view.findViewById(R.id.btn_start);
        welcome_vp.setAdapter(new ViewPagerAdapter(ViewList));
    }

    @Override
    public void initActions() {
        btn_start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //记录信息
                PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_FIRST_INSTALL, true);
                Utils.goActivityAndFinish(instance, SplashActivity.class);
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this,true,false);
        StatusBarUtil.setStatusTextColor(false,this);
        return R.layout.activity_welcome;
    }

    /**
     * Pages are the prebuilt views themselves. instantiateItem adds the view at a position and
     * returns it as the page key, destroyItem removes it again, and isViewFromObject matches the
     * two by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        public ViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }
        private List<View> viewList;
        @Override
        public int getCount() {
            // A null list yields zero pages.
            return viewList != null ? viewList.size() : 0;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
