/*
 * Shows the logistics tracking for one order. The id passed as the "order_id" extra is posted as
 * demandId, and the "entity" part of the reply is parsed into an ExpressDetail. That detail fills
 * the company, phone, number and status fields and a timeline list. current_detail is the shared
 * state: it stays null until a reply parses, and the copy-number and dial-phone taps do nothing
 * until then. initDatas reads the id that initViews stored, so initViews has to run first.
 */
package com.rennera.mit.songwuyou;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.ExpressDetail;
import com.rennera.mit.songwuyou.bean.ExpressDetailItem;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ExpressDetailActivity extends BaseActivity {
    private RelativeLayout rl_header;
    private ImageView iv_copy_number;
    private TextView tv_phone,tv_number,tv_company,tv_state;
    private ListView lv_data;
    private String order_id;

    private ExpressAdapter mAdapter;
    /**
     * Set each time a reply parses and null before that; the tap handlers in initActions depend on
     * that null check.
     */
    private ExpressDetail current_detail;
    /**
     * Indexed directly by the delivery status, so statuses 0 to 6 map to these seven labels in
     * order; index 3, the signed label, is the one that later gets the success colour.
     */
    private String[] states = {"快递收件(揽件)","在途中","正在派件",
            "已签收","派送失败","疑难件","退件签收"};
    /**
     * Starts empty, so the list shows no rows until a reply arrives.
     */
    private List<ExpressDetailItem> datas = new ArrayList<>();
    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // Pushes the header down by the status bar height, because setLayout makes the status bar
        // transparent and the header would otherwise sit under it.
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(layoutParams);

        order_id = getIntent().getStringExtra("order_id");

        iv_copy_number = findViewById(R.id.iv_copy_number);
        tv_phone = findViewById(R.id.tv_phone);
        tv_number = findViewById(R.id.tv_number);
        tv_company = findViewById(R.id.tv_company);
        tv_state = findViewById(R.id.tv_state);

        lv_data = findViewById(R.id.lv_data);
        mAdapter = new ExpressAdapter(instance,datas,R.layout.item_express_detail);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        // Without an id there is nothing to query, so the screen closes and no request is sent.
        if (Utils.isEmpty(order_id))
        {
            instance.finish();
            return;
        }

        getExpressDetail();
    }

    private void getExpressDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("demandId", order_id);
        OkhttpUtil.okHttpPost("https://www.parcel-app.example/app/logisticsInquiry/info", params,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Utils.toast(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // The detail sits under the reply's "entity" key. If parsing yields null,
                        // only the error toast appears and the fields and list keep their previous
                        // contents.
                        String result = DataUtils.getJsonObjectString(response,"entity");
                        current_detail = GsonUtils.getInstanct().fromJson(result, ExpressDetail.class);
                        if (current_detail == null)
                        {
                            Utils.toast("物流信息解析错误！");
                        }else
                        {
                            // Replaces the timeline rows with the items from this reply.
                            mAdapter.updateDatas(current_detail.getItems());
                            tv_company.setText(current_detail.getExpName());
                            tv_phone.setText(current_detail.getExpPhone());
                            tv_number.setText(current_detail.getNumber());

                            // Only statuses up to 6 get a label and a colour; a higher value
                            // leaves tv_state as it was.
                            if (current_detail.getDeliverystatus() <= 6)
                            {
                                tv_state.setText(states[current_detail.getDeliverystatus()]);
                                // The default colour is set first, so statuses 0 to 2 keep it. For
                                // example, status 4 shows states[4], the delivery-failed label,
                                // and then turns to the error colour because 4 > 3.
                                tv_state.setTextColor(getResources().getColor(R.color.deep_black_text));
                                if (current_detail.getDeliverystatus() == 3) {
                                    tv_state.setTextColor(getResources().getColor(R.color.success_stroke_color));
                                }else if (current_detail.getDeliverystatus() > 3)
                                {
                                    tv_state.setTextColor(getResources().getColor(R.color.error_stroke_color));
                                }
                            }
                        }
                    }
                });
    }

    public void iv_back(View view)
    {
        instance.finish();
    }

    @Override
    public void initActions() {
        iv_copy_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to copy until the tracking has loaded.
                if (current_detail == null) {
                    return;
                }
                // 将文本内容放到系统剪贴板里。
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("快递单号",current_detail.getNumber()));
                Utils.toast("快递单号复制成功！");
            }
        });

        tv_phone.setOnClickListener(new View.OnClickListener() {//拨打快递电话
            @Override
            public void onClick(View v) {
                if (current_detail == null) {
                    return;
                }
                //用intent启动拨打电话
                Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+current_detail.getExpPhone()));

                startActivity(intent);
            }
        });
    }

    @Override
    public int setLayout() {
        // 设置状态栏颜色透明并且是字体颜色为黑色
        StatusBarUtil.setStatusBar(this, true, false);
        // 设置状态栏字体颜色为黑色
        StatusBarUtil.setStatusTextColor(false, this);

        return R.layout.activity_express_detail;
    }

    /**
     * Draws one timeline row per ExpressDetailItem: status text, time, and one of three connector
     * segments chosen by the row's position.
     */
    private class ExpressAdapter extends BaseListAdapter<ExpressDetailItem>{

        public ExpressAdapter(Context context, List<ExpressDetailItem> datas, int layoutResID) {
            super(context, datas, layoutResID);
        }

        @Override
        public void conver(ViewHolder helper, int position, ExpressDetailItem item) {
            helper.setText(R.id.tv_detail,item.getStatus());
            helper.setText(R.id.tv_time,item.getTime());
            RelativeLayout rl_top = helper.getView(R.id.rl_top);
            RelativeLayout rl_middle = helper.getView(R.id.rl_middle);
            RelativeLayout rl_bottom = helper.getView(R.id.rl_bottom);
            // The first row shows only the top segment, the last row only the bottom one, and
            // every other row the middle one. With three items, rows 0, 1 and 2 get top, middle
            // and bottom; with a single item, position 0 is tested first, so that item gets the
            // top segment.
            if (position == 0)
            {
                rl_top.setVisibility(View.VISIBLE);
                rl_middle.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.GONE);
            }else
                if (position == datas.size() - 1)
            {
                rl_top.setVisibility(View.GONE);
                rl_middle.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
            }else
                {
                    rl_top.setVisibility(View.GONE);
                    rl_middle.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.GONE);
                }

        }
    }
}
