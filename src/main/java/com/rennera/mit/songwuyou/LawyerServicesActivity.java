/*
 * Lists the signed-in lawyer's orders under one of three state tabs and lets the lawyer confirm
 * receipt of delivered goods. initViews sizes the header and the tab indicator, and initActions
 * wires the tabs. A tab tap sets the tab number, the indicator target and the demand state, then
 * moveIndicator animates the indicator and calls getDemandData. getDemandData posts the user id,
 * state and paging values and swaps the returned orders into OrderAdapter. Each row's receive
 * button calls confirmReceiveGoods, which marks that order received locally and redraws the list.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.Demand;
import com.rennera.mit.songwuyou.bean.Order;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 律师服务页
 */
public class LawyerServicesActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private TextView tv_state_one, tv_state_two, tv_state_three;
    private LinearLayout ll_indicator;
    private ListView lv_data;
    private OrderAdapter mAdapter;

    /**
     * startX keeps the indicator's last translation so the next animation starts where the
     * previous one ended. endX is the target for the tapped tab, and curTag (1 to 3) chooses which
     * tab text is shown selected.
     */
    private int startX = 0, endX = 0, curTag = 1;
    private int screenWidth;

    /**
     * This class never changes the paging values, so every request asks for page 1 with up to 100
     * rows.
     */
    public int current_page = 1;//当前页
    public int current_page_size = 100;//每页显示的条数
    /**
     * Sent as demandState. Tab one sends 0, tab two sends 2 and tab three sends 5, matching the 2
     * (processing) and 5 (finished) states the adapter draws.
     */
    private int current_demand_type = 0;

    /**
     * Handed to the adapter as its initial rows. Later loads go through mAdapter.updateDatas
     * rather than through this field.
     */
    private List<Order> order_datas = new ArrayList<>();

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // setLayout lets content draw under the status bar on API 21 and above, so the header is
        // pushed down by the status bar height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);

        tv_state_one = (TextView) findViewById(R.id.tv_state_one);
        tv_state_two = (TextView) findViewById(R.id.tv_state_two);
        tv_state_three = (TextView) findViewById(R.id.tv_state_three);

        ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) ll_indicator.getLayoutParams();
        screenWidth = Utils.getWindowsWidth(instance);
        // The indicator spans one tab, so it is one third of the screen width; for example, 1080
        // px gives 360 px.
        indicatorParams.width = screenWidth / 3;
        ll_indicator.setLayoutParams(indicatorParams);

        lv_data = (ListView) findViewById(R.id.lv_data);
        mAdapter = new OrderAdapter(instance, order_datas, R.layout.item_lawyer_order);
        lv_data.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取基本数据
        getDemandData();
    }

    //移动动画
    private void moveIndicator() {
        // Moves horizontally from the last resting offset to the tapped tab's offset. For example,
        // going from tab one to tab three on a 1080 px screen translates from 0 to 720.
        TranslateAnimation ta = new TranslateAnimation(startX, endX, 0, 0);
        ta.setDuration(200);
        ta.setFillAfter(true);//停留在当前位置，不回到初始位置
        ll_indicator.startAnimation(ta);
        // The end offset is remembered because fillAfter only keeps the drawn position, and the
        // next animation must start from there.
        startX = endX;

        if (curTag == 1) {
            tv_state_one.setSelected(true);
            tv_state_two.setSelected(false);
            tv_state_three.setSelected(false);
        } else if (curTag == 2) {
            tv_state_one.setSelected(false);
            tv_state_two.setSelected(true);
            tv_state_three.setSelected(false);
        } else if (curTag == 3) {
            tv_state_one.setSelected(false);
            tv_state_two.setSelected(false);
            tv_state_three.setSelected(true);
        }

        // Reloads the list for the demand state the tap just set.
        getDemandData();
    }

    //返回按钮
    public void iv_back(View v) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        getDemandData();
    }

    @Override
    public void initActions() {
        tv_state_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 1;
                endX = 0;
                current_demand_type = 0;
                moveIndicator();
            }
        });
        tv_state_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 2;
                // The second tab's left edge is one third of the screen width.
                endX = screenWidth / 3;
                current_demand_type = 2;
                moveIndicator();
            }
        });
        tv_state_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 3;
                // Integer division happens before the multiply. For example, a width of 1000 gives
                // 333 * 2 = 666, not 666.67.
                endX = screenWidth / 3 * 2;
                current_demand_type = 5;
                moveIndicator();
            }
        });

        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = (Order) parent.getAdapter().getItem(position);
                // Only the demand id is copied into a new Demand, which the detail screen receives
                // under "current_demand". When the user comes back, onResume reloads the list.
                Demand demand = new Demand();
                demand.setDemandId(order.getDemandId());
                Intent intent = new Intent(instance, DemandDetailActivity.class);
                intent.putExtra("current_demand", demand);
                instance.startActivityForResult(intent, 10);
            }
        });
    }

    /**
     * Posts the current filter and the signed-in lawyer id. A network failure only shows the
     * exception message, and the list keeps its rows.
     */
    private void getDemandData() {
        HashMap<String, String> userParams = new HashMap<>();
        userParams.put("refLawyerUserId", Utils.getCurrentUserId());
        userParams.put("demandState", current_demand_type + "");
        userParams.put("currentPage", current_page + "");
        userParams.put("pageSize", current_page_size + "");//每页显示的条数

        OkhttpUtil.okHttpPost("https://www.app-server.example/app/lawyerStateService/list", userParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String obj = DataUtils.getJsonArrayString(response, "entity");
                // A missing entity array leaves the adapter untouched, so the rows already shown
                // stay.
                if (!Utils.isEmpty(obj)) {
                    List<Order> list = GsonUtils.getInstanct().fromJson(obj, new TypeToken<LinkedList<Order>>() {
                    }.getType());
                    if (list != null) {
                        mAdapter.updateDatas(list);
                    }
                }
            }
        });
    }

    @Override
    public int setLayout() {
        if (Build.VERSION.SDK_INT >= 21) {   //5.0 及以上
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // These flags make the content extend under the status bar, which the header margin in
            // initViews makes up for.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.state_blue));
        }
        return R.layout.activity_lawyer_services;
    }

    /**
     * Draws one order row. Views are reused, so the operate bar and the receive button are reset
     * on every bind before the state rules below apply.
     */
    class OrderAdapter extends BaseListAdapter<Order> {
        public OrderAdapter(Context context, List<Order> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, final Order order) {
            ImageView iv_state = holder.getView(R.id.iv_state);
            LinearLayout ll_operate = holder.getView(R.id.ll_operate);
            ll_operate.setVisibility(View.VISIBLE);

            holder.setText(R.id.tv_order_number, "单号：" + order.getDemandNumber());
            holder.setText(R.id.tv_order_time, order.getDemandCreatetime());
            holder.setText(R.id.tv_money, order.getDemandMoney() + "元");
            holder.setText(R.id.tv_detention_name, order.getPoliceName());

            TextView btn_receive = holder.getView(R.id.btn_receive);
            btn_receive.setVisibility(View.GONE);
            //2处理中;5完结
            if (order.getDemandState() == 2) {
                iv_state.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_state_processing));
                //0不是快递,1是快递
                int demandDeliverGoods = order.getDemandDeliverGoods();
                //0/1 未确认/确认收货
                int demandReceivingGoods = order.getDemandReceivingGoods();
                // A non-delivery order has nothing to confirm. A delivery order shows the receive
                // button only until demandReceivingGoods becomes 1. For any state other than 2 or
                // 5, neither branch runs, so the operate bar stays visible and the icon is left as
                // the reused view had it.
                if (demandDeliverGoods == 0) {  //不是快递
                    ll_operate.setVisibility(View.GONE);
                } else if (demandDeliverGoods == 1) {   //快递单
                    if (demandReceivingGoods == 0) { //还没有确认收货
                        ll_operate.setVisibility(View.VISIBLE);
                        btn_receive.setVisibility(View.VISIBLE);
                    } else {    //已经确认收货
                        ll_operate.setVisibility(View.GONE);
                    }
                }
            } else if (order.getDemandState() == 5) {
                ll_operate.setVisibility(View.GONE);
                iv_state.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_state_finish));
            }

            // Bound on every row, including rows where the button is hidden. The captured order is
            // the one this row shows, so the confirmation targets that order.
            btn_receive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmReceiveGoods(order);
                }
            });
        }
    }

    /**
     * Sends the order id and the lawyer id. On success it changes only the local Order and
     * redraws, without fetching the list again; the next getDemandData replaces the rows with the
     * server's data.
     */
    private void confirmReceiveGoods(final Order order) {
        HashMap<String, String> params = new HashMap<>();
        params.put("demandId", order.getDemandId());
        params.put("refLawyerUserId", Utils.getCurrentUserId());

        OkhttpUtil.okHttpPost("https://www.app-server.example/app/userExpressDelivery/balance", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // A refusal in the body shows the server's message and leaves the row. Otherwise
                // the row is marked received locally and redrawn, which hides the button.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                order.setDemandReceivingGoods(1);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
