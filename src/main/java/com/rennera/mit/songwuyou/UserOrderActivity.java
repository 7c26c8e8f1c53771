/*
 * Shows the current user's orders, filtered by one of five status tabs, and lets the user act on
 * each order. A tab click or onResume sets curTag, endX and current_order_type together, slides
 * the underline indicator with moveIndicator, then getOrderData posts the status and user id and
 * hands the parsed reply to the adapter. OrderAdapter draws each row and, by its demandState,
 * shows cancel, pay, logistics or comment buttons that open other screens or call cancelOrder.
 * current_order_type is shared state: the last chosen status is reused by every later reload,
 * including onResume and the logistics result.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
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
import com.rennera.mit.songwuyou.bean.Order;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.sweetdialog.SweetAlertDialog;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的订单
 */
public class UserOrderActivity extends BaseActivity {

    /**
     * Server status code of the selected tab: 0, 7, 1, 2 or 5 for tabs one to five. Every call to
     * getOrderData sends it.
     */
    private int current_order_type;
    private RelativeLayout rl_header;
    private LinearLayout ll_indicator;
    private TextView tv_state_one;
    private TextView tv_state_two;
    private TextView tv_state_three;
    private TextView tv_state_four;
    private TextView tv_state_five;
    private ListView lv_data;
    /**
     * startX is the indicator's current visual offset in pixels and endX is the target of the next
     * slide. moveIndicator copies endX into startX after each animation, so the next slide starts
     * where this one ended.
     */
    private int startX = 0;
    private int endX = 0;
    /**
     * Set in initViews; each tab slot and the indicator are one fifth of this width.
     */
    private int screenWidth;
    /**
     * Selected tab number, 1 to 5; moveIndicator marks the matching label as selected.
     */
    private int curTag = 1;

    private OrderAdapter mAdapter;
    private List<Order> order_datas = new ArrayList<>();
    private int order_type;

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        ll_indicator = findViewById(R.id.ll_indicator);
        tv_state_one = findViewById(R.id.tv_state_one);
        tv_state_two = findViewById(R.id.tv_state_two);
        tv_state_three = findViewById(R.id.tv_state_three);
        tv_state_four = findViewById(R.id.tv_state_four);
        tv_state_five = findViewById(R.id.tv_state_five);
        lv_data = findViewById(R.id.lv_data);
        //设置顶部距离
        LinearLayout.LayoutParams linp = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // Pushes the header below the status bar, because setLayout makes the content draw under
        // it on API 21 and above.
        linp.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(linp);

        //指示器宽度为屏幕宽度的五分之一
        LinearLayout.LayoutParams linp2 = (LinearLayout.LayoutParams) ll_indicator.getLayoutParams();
        screenWidth = Utils.getWindowsWidth(instance);
        // Uses integer division, so on a 1080-pixel screen the indicator and each slot are 216
        // pixels wide.
        linp2.width = screenWidth / 5;
        ll_indicator.setLayoutParams(linp2);
    }

    public void iv_back(View view) {
        instance.finish();
    }

    private void moveIndicator() {
        // Animates from the previous offset to the new one. setFillAfter keeps the view drawn at
        // endX after the 200 ms slide, but its layout position does not change, which is why the
        // offset is tracked in startX rather than read from the view.
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        ll_indicator.startAnimation(animation);
        startX = endX;

        // Exactly one label is marked selected, so a selector on the labels can style the active
        // tab. A curTag outside 1 to 5 changes no label.
        if (curTag == 1) {
            tv_state_one.setSelected(true);
            tv_state_two.setSelected(false);
            tv_state_three.setSelected(false);
            tv_state_four.setSelected(false);
            tv_state_five.setSelected(false);
        } else if (curTag == 2) {
            tv_state_one.setSelected(false);
            tv_state_two.setSelected(true);
            tv_state_three.setSelected(false);
            tv_state_four.setSelected(false);
            tv_state_five.setSelected(false);
        } else if (curTag == 3) {
            tv_state_one.setSelected(false);
            tv_state_two.setSelected(false);
            tv_state_three.setSelected(true);
            tv_state_four.setSelected(false);
            tv_state_five.setSelected(false);
        } else if (curTag == 4) {
            tv_state_one.setSelected(false);
            tv_state_two.setSelected(false);
            tv_state_three.setSelected(false);
            tv_state_four.setSelected(true);
            tv_state_five.setSelected(false);
        } else if (curTag == 5) {
            tv_state_one.setSelected(false);
            tv_state_two.setSelected(false);
            tv_state_three.setSelected(false);
            tv_state_four.setSelected(false);
            tv_state_five.setSelected(true);
        }
    }


    @Override
    public void initDatas() {
        mAdapter = new OrderAdapter(instance, order_datas, R.layout.item_user_order);
        lv_data.setAdapter(mAdapter);

        // The starting status comes from go2OrderList; without the extra it defaults to 0, the
        // first tab.
        current_order_type = getIntent().getIntExtra("order_type", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the payment, detail or comment screens reloads
        // the list for the last chosen status. It relies on screenWidth and current_order_type
        // having been set by initViews and initDatas. The offset is the slot index times
        // screenWidth / 5, e.g. 216 * 2 = 432 for tab three on a 1080-pixel screen. A status other
        // than 0, 7, 1, 2 or 5 matches no branch, so nothing is moved or loaded.
        if (current_order_type == 0) {
            curTag = 1;
            endX = 0;
            moveIndicator();
            //获取数据
            getOrderData();
        } else if (current_order_type == 7) {
            curTag = 2;
            endX = screenWidth / 5;
            moveIndicator();
            //获取数据
            getOrderData();
        } else if (current_order_type == 1) {
            curTag = 3;
            endX = screenWidth / 5 * 2;
            moveIndicator();
            //获取数据
            getOrderData();
        } else if (current_order_type == 2) {
            curTag = 4;
            endX = screenWidth / 5 * 3;
            moveIndicator();
            //获取数据
            getOrderData();
        } else if (current_order_type == 5) {
            curTag = 5;
            endX = screenWidth / 5 * 4;
            moveIndicator();
            //获取数据
            getOrderData();
        }
    }

    private void getOrderData() {
        // Sends the selected status and the logged-in user's id. The reply arrives in the
        // callback, and its parsed list is passed to the adapter's updateDatas.
        HashMap<String, String> map = new HashMap<>();//demandState：订单状态（0全部，1等待接单,2律师已接订单，5已完成,7等待付款）
        map.put("demandState", String.valueOf(current_order_type));
        map.put("refUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.order-service.example/app/appDemand/list", map, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure only shows the exception text, and the list keeps its current
                // rows.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // With a missing result, or a null parse below, the adapter is not updated and the
                // previous tab's rows stay on screen.
                String dataString = DataUtils.getJsonArrayString(response, "entity");
                if (!Utils.isEmpty(dataString)) {
                    // The entity array is parsed into a LinkedList of Order through Gson's
                    // TypeToken.
                    List<Order> temp_datas = GsonUtils.getInstanct().fromJson(dataString, new TypeToken<LinkedList<Order>>() {
                    }.getType());
                    if (temp_datas != null) {
                        mAdapter.updateDatas(temp_datas);
                        // Scrolls back to the first row, so a newly loaded status is seen from its
                        // top.
                        lv_data.smoothScrollToPosition(0);
                    }
                }

            }
        });
    }

    /**
     * Entry point for other screens. orderState should be 0, 7, 1, 2 or 5, because onResume
     * selects a tab and loads data only for those values.
     */
    public static void go2OrderList(Context context, int orderState) {
        Intent intent = new Intent(context, UserOrderActivity.class);
        intent.putExtra("order_type", orderState);
        context.startActivity(intent);
    }

    @Override
    public void initActions() {
        // Each tab listener sets the same three values as the matching onResume branch before
        // loading. This keeps current_order_type in step with the highlighted tab.
        tv_state_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 1;
                endX = 0;
                moveIndicator();
                //获取数据
                current_order_type = 0;
                getOrderData();
            }
        });
        tv_state_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 2;
                endX = screenWidth / 5;
                moveIndicator();
                //获取数据
                current_order_type = 7;
                getOrderData();
            }
        });
        tv_state_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 3;
                endX = screenWidth / 5 * 2;
                moveIndicator();
                //获取数据
                current_order_type = 1;
                getOrderData();
            }
        });
        tv_state_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 4;
                endX = screenWidth / 5 * 3;
                moveIndicator();
                //获取数据
                current_order_type = 2;
                getOrderData();
            }
        });
        tv_state_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTag = 5;
                endX = screenWidth / 5 * 4;
                moveIndicator();
                //获取数据
                current_order_type = 5;
                getOrderData();
            }
        });
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the row's Order from the adapter and passes it whole to
                // OrderDetailActivity under "current_order".
                Order item = (Order) parent.getAdapter().getItem(position);
                Intent intent = new Intent(instance, OrderDetailActivity.class);
                intent.putExtra("current_order", item);
                instance.startActivity(intent);
            }
        });
    }

    @Override
    public int setLayout() {
        //透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        return R.layout.activity_user_order;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10, used by the logistics button, triggers a reload here. onResume,
        // which runs after this callback, also reloads.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) { //物流单号
                //刷新数据
                getOrderData();
            }
        }
    }

    /**
     * Binds one Order per row. The button listeners capture the item passed to that bind, so a
     * reused row's buttons act on the order it was last bound to.
     */
    class OrderAdapter extends BaseListAdapter<Order> {

        public OrderAdapter(Context context, List<Order> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, Order item) {
            ImageView iv_state = holder.getView(R.id.iv_state);
            // Rows can be reused for other orders, so every bind first makes the operate bar
            // visible and hides all four buttons. The state then decides what to show.
            final LinearLayout ll_operate_layout = holder.getView(R.id.ll_operate);
            ll_operate_layout.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_order_number, "单号：" + item.getDemandNumber());
            holder.setText(R.id.tv_order_time, item.getDemandCreatetime());
            holder.setText(R.id.tv_money, item.getDemandMoney() + "元");
            holder.setText(R.id.tv_detention_name, item.getPoliceAddress());


            final TextView btn_cancel = holder.getView(R.id.btn_cancel);
            final TextView btn_pay = holder.getView(R.id.btn_pay);
            final TextView btn_perfect_logistics = holder.getView(R.id.btn_perfect_logistics);
            final TextView btn_comment = holder.getView(R.id.btn_comment);
            btn_cancel.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            btn_perfect_logistics.setVisibility(View.GONE);
            btn_comment.setVisibility(View.GONE);

            //取消订单后，订单状态变为8
            if (item.getDemandState() == 7) {
                btn_cancel.setVisibility(View.VISIBLE);
                btn_pay.setVisibility(View.VISIBLE);
                iv_state.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_state_nopay));
            } else if (item.getDemandState() == 1) {
                btn_cancel.setVisibility(View.VISIBLE);
                iv_state.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_state_waiting));
            } else if (item.getDemandState() == 2) {
                iv_state.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_state_processing));
                int deliverGoodsState = item.getDemandDeliverGoods();
                if (deliverGoodsState == 0) { //未完善物流信息
                    btn_perfect_logistics.setVisibility(View.VISIBLE);
                } else {
                    btn_perfect_logistics.setVisibility(View.GONE);
                    ll_operate_layout.setVisibility(View.GONE);
                }

            } else if (item.getDemandState() == 5) {
                //已评论则隐藏操作栏
                if (item.getDemandComment() == 0) {
                    btn_comment.setVisibility(View.VISIBLE);
                } else {
                    btn_comment.setVisibility(View.GONE);
                    ll_operate_layout.setVisibility(View.GONE);
                }
                iv_state.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_state_finish));
            } else if (item.getDemandState() == 8) {
                btn_comment.setVisibility(View.GONE);
                iv_state.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_state_cancel));
                ll_operate_layout.setVisibility(View.GONE);
            }


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel is visible only for states 7 and 1, so the else branch covers state
                    // 1, which shows a different warning. In both branches the confirm button
                    // dismisses the dialog and calls cancelOrder.
                    if (item.getDemandState() == 7) {
                        SweetAlertDialog dialog = new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText("取消订单")
                                .setContentText("订单取消后律师将看不到您的需求！")
                                .setCancelText("返回")
                                .setConfirmText("取消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                cancelOrder(item);
                            }
                        }).showCancelButton(true)
                                .show();

                    } else {
                        SweetAlertDialog dialog = new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText("取消订单")
                                .setContentText("订单取消后平台服务费用不会退还！")
                                .setCancelText("返回")
                                .setConfirmText("取消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                cancelOrder(item);
                            }
                        }).showCancelButton(true)
                                .show();
                    }
                }
            });

            btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //去支付页面
                    Intent intent = new Intent(instance, PayActivity.class);
                    // Passes the order number and its three amounts. No result is requested, and
                    // onResume reloads the list on return.
                    intent.putExtra("order_number", item.getDemandNumber());
                    intent.putExtra("lvshi_fee", item.getDeliveryMoney());
                    intent.putExtra("pingtai_fee", item.getChargeMoney());
                    intent.putExtra("current_money", item.getDemandMoney());
                    instance.startActivity(intent);
                }
            });

            btn_perfect_logistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(instance, FillExpressInformationActivity.class);
                    intent.putExtra("order_id", item.getDemandId());
                    // Request code 10 makes onActivityResult reload the list when the logistics
                    // screen returns RESULT_OK.
                    instance.startActivityForResult(intent, 10);
                }
            });

            btn_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(instance, OrderCommentActivity.class);
                    intent.putExtra("order_id", item.getDemandId());//用户写评论
                    // Request code 20 has no branch in onActivityResult, so the list is reloaded
                    // only by onResume.
                    instance.startActivityForResult(intent, 20);
                }
            });
        }
    }


    /**
     * Posts only the demandId. On a successful reply the row is switched to state 8 in place
     * instead of reloading the list; a refusal only shows the server's message.
     */
    private void cancelOrder(final Order item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("demandId", item.getDemandId());
        String cancelUrl = "https://www.order-service.example/app/alipay/alipayRefound";
        OkhttpUtil.okHttpPost(cancelUrl, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // toastIfFailed shows the message and returns true when the reply reports failure.
                // The state changes only when it returns false.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                // Setting state 8 and redrawing makes conver show the cancelled icon and hide the
                // operate bar for this row, without another request.
                item.setDemandState(8);
                mAdapter.notifyDataSetChanged();

            }
        });
    }
}
