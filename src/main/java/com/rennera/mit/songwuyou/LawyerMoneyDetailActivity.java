/*
 * Shows the lawyer's balance and a month-grouped money flow list in an expandable list, loading
 * both from the server on every resume, so coming back from LawyerPresentationActivity refreshes
 * them. The adapter is bound once to the datas field, and each load refills that same list in
 * place and notifies the adapter.
 */
package com.rennera.mit.songwuyou;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.mit.songwuyou.adapter.MoneyExpandableListAdapter;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.MoneyForMonth;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerMoneyDetailActivity extends BaseActivity {
    private RelativeLayout rl_header;
    private ExpandableListView el_money_detail;
    private TextView tv_all_money;
    private TextView btn_apply_presentation;
    /**
     * The adapter keeps this reference, so updates must clear and refill it rather than assign a
     * new list.
     */
    private List<MoneyForMonth> datas = new ArrayList<>();
    private MoneyExpandableListAdapter mAdapter;

    /**
     * Public, taking a single View, which is the signature Android needs for a layout onClick
     * handler; it closes the screen.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // Keeps the header below the status bar that setLayout lets the content draw under.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);
        el_money_detail = (ExpandableListView) findViewById(R.id.el_money_detail);
        tv_all_money = (TextView) findViewById(R.id.tv_all_money);
        mAdapter = new MoneyExpandableListAdapter(instance, datas);
        el_money_detail.setAdapter(mAdapter);
        btn_apply_presentation = (TextView) findViewById(R.id.btn_apply_presentation);
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void initActions() {
        btn_apply_presentation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, LawyerPresentationActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not just once, so the balance and rows stay current after
        // other screens.
        getMoneyDetailData();
    }

    @Override
    public int setLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.state_blue));
        }
        return R.layout.activity_lawyer_money_detail;
    }

    private void getMoneyDetailData() {
        Map<String, String> params = new HashMap<>();
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.api-host.example/app/appPtLawyerFlow/list", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Stops on any response that toastIfFailed reports as failed, leaving the current
                // balance and rows as they are.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                String entity = DataUtils.getJsonObjectString(response, "entity");
                try {
                    JSONObject jsonObject = new JSONObject(entity);
                    // The balance is shown as the raw string from the server. It is set before
                    // list is read, so a reply without list updates the balance but keeps the old
                    // rows.
                    String all_money = jsonObject.getString("balance");
                    tv_all_money.setText(all_money);
                    JSONArray list = jsonObject.getJSONArray("list");
                    List<MoneyForMonth> datas = DataUtils.getMoneyDetai(list);
                    // A null result keeps the previous rows; otherwise they are replaced
                    // wholesale.
                    if (datas != null) {
                        LawyerMoneyDetailActivity.this.datas.clear();
                        LawyerMoneyDetailActivity.this.datas.addAll(datas);
                        LawyerMoneyDetailActivity.this.mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
