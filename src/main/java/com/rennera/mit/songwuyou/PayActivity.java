/*
 * Shows the fee breakdown of one order and starts payment through the Alipay or WeChat SDK.
 * initDatas reads the order number and three fees from the launching intent. The two icon
 * listeners set pay_type, and the pay button dispatches on it. Each path first posts the order id
 * to the server. The Alipay path runs PayTask on a worker thread and hands the result map to
 * mHandler. The WeChat path builds a PayReq from the server's fields and sends it through IWXAPI,
 * and an "ExitApp" broadcast registered in onResume closes the page.
 */
package com.rennera.mit.songwuyou;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.sweetdialog.SweetAlertDialog;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    private TextView tv_lvshi_fee;
    private TextView tv_pingtai_fee;
    private Button btn_pay;
    private TextView tv_total_money;
    private TextView tv_deliver_money;
    private RelativeLayout rl_header;
    private ImageView iv_ali;
    private ImageView iv_weixin;
    /**
     * Only the two icon listeners change this; once an icon is tapped it never returns to 0, so
     * the last icon tapped decides the payment path.
     */
    private int pay_type = 0; // 0是未选择支付方式；1是支付宝；2是微信
    /**
     * The three fees come from intent extras and default to 0 when an extra is absent; they are
     * only displayed, never sent, since the server is given just the order number.
     */
    private double lvshi_fee;
    private double pingtai_fee;
    private double current_money;
    private String order_number;

    // 处理支付宝支付结果
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (HashMap<String, String>) msg.obj;
            String status = map.get("resultStatus");
            // Only the status "9000" shows the success dialog and opens UserOrderActivity; any
            // other status ends here without a message to the user.
            if (status.equals("9000")) {
                new SweetAlertDialog(instance, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("支付成功！")
                        .setContentText("律师接单后会短信通知您，请注意查看！")
                        .setConfirmText("知道了")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                Utils.goActivityAndFinish(instance, UserOrderActivity.class);
                            }
                        })
                        .show();
            }
        }
    };

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // The cast requires rl_header to sit inside a LinearLayout; another parent type would
        // throw ClassCastException here.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // Moves the header down by the status bar height, so its content is not drawn under the
        // status bar set up in setLayout.
        linearLayoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(linearLayoutParams);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_pingtai_fee = (TextView) findViewById(R.id.tv_pingtai_fee);
        tv_lvshi_fee = (TextView) findViewById(R.id.tv_lvshi_fee);
        tv_deliver_money = (TextView) findViewById(R.id.tv_deliver_money);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        iv_ali = (ImageView) findViewById(R.id.iv_ali);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
    }

    @Override
    public void initDatas() {
        // Both pay requests send this value as orderId, so a missing or empty order number cannot
        // be paid and the page is closed.
        order_number = getIntent().getStringExtra("order_number");
        if (Utils.isEmpty(order_number)) {
            instance.finish();
        }
        lvshi_fee = getIntent().getDoubleExtra("lvshi_fee", 0d);
        pingtai_fee = getIntent().getDoubleExtra("pingtai_fee", 0d);
        current_money = getIntent().getDoubleExtra("current_money", 0d);
        // For example lvshi_fee 100, pingtai_fee 5 and current_money 20.5 give 125.5, shown as
        // "125.50"; the fee lines get a "¥ " prefix, the total does not.
        double total_money = lvshi_fee + pingtai_fee + current_money;
        tv_total_money.setText(String.format("%.2f", total_money));
        tv_pingtai_fee.setText("¥ " + String.format("%.2f", pingtai_fee));
        tv_lvshi_fee.setText("¥ " + String.format("%.2f", lvshi_fee));
        tv_deliver_money.setText("¥ " + String.format("%.2f", current_money));
    }

    @Override
    public void initActions() {
        iv_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_ali.setImageResource(R.mipmap.icon_pay_select);
                iv_weixin.setImageResource(R.mipmap.icon_pay_unselect);
                pay_type = 1;
            }
        });

        iv_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_ali.setImageResource(R.mipmap.icon_pay_unselect);
                iv_weixin.setImageResource(R.mipmap.icon_pay_select);
                pay_type = 2;
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any icon is chosen only shows a toast; no request is sent.
                if (pay_type == 0) {
                    Utils.toast("请先选择支付方式！");
                } else if (pay_type == 1) {
                    aliPay();
                } else if (pay_type == 2) {
                    weixinPay();
                }
            }
        });
    }

    /**
     * Takes a View so it has the form that the android:onClick layout attribute calls; it just
     * closes the page.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    // 支付宝支付
    private void aliPay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", order_number);
        // The server answers with JSON whose "entity" string is passed unchanged to PayTask as the
        // order info. An empty entity stops silently, and a missing key or bad JSON shows the
        // retry toast.
        OkhttpUtil.okHttpPost("https://www.appserver.example/app/alipay/goAlipay", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String entity = jsonObject.getString("entity");
                    if (!Utils.isEmpty(entity)) {
                        go2AliPay(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("获取支付信息失败，请稍后重试！");
                }
            }
        });
    }

    // 微信支付
    private void weixinPay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", order_number);
        OkhttpUtil.okHttpPost("https://www.appserver.example/app/weixin/weixinPay", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Every key read here must exist, including "package" and "signType". If any
                    // is absent, JSONException ends the request and the user is told.
                    JSONObject entity = jsonObject.getJSONObject("entity");
                    String appid = entity.getString("appid");
                    String noncestr = entity.getString("noncestr");
                    String packages = entity.getString("package");
                    String partnerid = entity.getString("partnerid");
                    String sign = entity.getString("sign");
                    String prepayid = entity.getString("prepayid");
                    String signType = entity.getString("signType");
                    String timestamp = entity.getString("timestamp");
                    // If any of the six values passed on is empty, no payment starts and the user
                    // gets no message.
                    if (!Utils.isEmpty(appid) && !Utils.isEmpty(partnerid) && !Utils.isEmpty(prepayid) && !Utils.isEmpty(noncestr) && !Utils.isEmpty(timestamp) && !Utils.isEmpty(sign)) {
                        go2WeiXinPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("获取支付信息失败，请稍后重试！");
                }
            }
        });
    }

    // 跳转到微信支付
    private void go2WeiXinPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // The API object uses the appid sent by the server for this order, not a fixed value.
        final IWXAPI api = WXAPIFactory.createWXAPI(instance, appid);
        // Registers the app again whenever the WeChat refresh broadcast arrives, using the same id
        // as the call before sendReq.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Hands the request to the WeChat app; its payment result is not handled in this class.
        api.sendReq(request);
    }

    // 跳转到支付宝支付
    private void go2AliPay(final String orderInfo) {
        // payV2 blocks until the payment screen finishes, so it runs on its own thread and reports
        // back through mHandler instead of touching views.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(instance);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // The map is passed as the message object, and handleMessage casts it back to read
                // "resultStatus".
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public int setLayout() {
        // The status bar is set up before the layout id is returned to the base class.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_pay_activity;
    }

    // 收到退出广播时关闭页面
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            instance.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
