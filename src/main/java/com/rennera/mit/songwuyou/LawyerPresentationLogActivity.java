/*
 * Shows the lawyer's withdrawal records in an expandable list. Setup binds an adapter to the
 * shared datas list and colours the status bar. initDatas then fetches the records for the current
 * user. DataUtils parses the reply's "entity" array into MoneyLogForMonth items, and the adapter
 * is told to redraw.
 */
package com.rennera.mit.songwuyou;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennera.mit.songwuyou.adapter.MoneyLogExpandableListAdapter;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.MoneyLogForMonth;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 提现记录
 */
public class LawyerPresentationLogActivity extends BaseActivity {
    //标题
    private RelativeLayout rl_header;
    //记录显示
    private ExpandableListView el_money_detail;
    //数据
    private List<MoneyLogForMonth> datas = new ArrayList<>();
    //适配器
    private MoneyLogExpandableListAdapter mAdapter;

    @Override
    public void initViews() {
        // Top margin equal to the status bar height keeps the header below the status bar, which
        // the full-screen layout flag set in setLayout lets content draw under.
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);

        el_money_detail = (ExpandableListView) findViewById(R.id.el_money_detail);
        // datas is refilled in place in getPresentationLogData, never reassigned, so this same list
        // object stays the one handed to the adapter.
        mAdapter = new MoneyLogExpandableListAdapter(instance, datas);
        el_money_detail.setAdapter(mAdapter);
    }

    @Override
    public int setLayout() {
        // On Android 5.0 and later the status bar gets the state_blue colour; earlier versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0 及以上设置状态栏颜色
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.state_blue));
        }
        return R.layout.activity_lawyer_presentation_log;
    }

    /**
     * Closes this screen; the View parameter gives it the form a click handler needs.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        getPresentationLogData();
    }

    @Override
    public void initActions() {
    }

    private void getPresentationLogData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.lawyer-service.example/app/discountRecord/list", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request only shows the message; the list keeps its current rows, which
                // are none on first load.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String entity = DataUtils.getJsonArrayString(response, "entity");
                List<MoneyLogForMonth> moneyLogDetai = DataUtils.getMoneyLogDetai(entity);
                // A null parse result leaves the list untouched; otherwise the old rows are
                // cleared before adding, so fetching again replaces the list rather than
                // duplicating it.
                if (moneyLogDetai != null) {
                    datas.clear();
                    datas.addAll(moneyLogDetai);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
