/*
 * Runs the ordinary user's home screen. Here the user picks a city, a detention centre and an
 * optional amount, sees the fees, and submits a demand that leads to PayActivity. BaseActivity
 * drives setLayout, initViews, initDatas and initActions. Each resume refetches the user's status,
 * and only a user who has completed their details and been approved starts location. A location
 * fix fills the city if none is set, and that loads the lawyer count. Picking a centre fills the
 * amount grid and requests the fees. The fields current_city, current_detention_centre,
 * current_money and the two fees are shared by these callbacks and feed updateFee,
 * submitDemandData and go2pay.
 */
package com.rennera.mit.songwuyou;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.bean.City;
import com.rennera.mit.songwuyou.bean.DetentionCentre;
import com.rennera.mit.songwuyou.customDialog.CommomDialog;
import com.rennera.mit.songwuyou.customDialog.ConfirmOrderDialog;
import com.rennera.mit.songwuyou.customDialog.PlaceOrderDialog;
import com.rennera.mit.songwuyou.customDialog.VersionUpdateDialog;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.service.LocalBroadcastManager;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUserMainActivity extends BaseActivity {

    /*
     *
     *   普通用户首页界面
     */

    public static final String TAG = "current_city";

    private RelativeLayout rl_header;
    private ImageView iv_user_center;
    private Button btn_confirm;
    private EditText et_remarks;
    private LinearLayout ll_select_city;
    private TextView tv_city;
    private GridView gv_money;
    private ScrollView sv_parent;
    /**
     * Backs the amount grid through mAdapter, which holds this same list. It is refilled from a
     * detention centre's comma-separated amounts and emptied on a city change, and current_money
     * is reset to null whenever it is cleared.
     */
    private List<Money> money_datas = new ArrayList<>();
    private MoneyAdapter mAdapter;
    /**
     * The amount chosen in the grid, or null when none is. It is one of the objects in
     * money_datas, so the grid click handler compares it by reference. It adds to the total in
     * updateFee and is sent as demandMoney, which is "0" when null.
     */
    private Money current_money;
    private LinearLayout ll_max_money, ll_deliver_day, ll_fee_detail, ll_cost_detail;
    private TextView tv_max_money, tv_deliver_day, tv_total_money,tv_lawyer_number;
    private RelativeLayout rl_select_detention_centre;
    private TextView tv_detention_centre;
    /**
     * Set only from the detention centre selection result and set back to null on a city change.
     * submitDemandData and getFeeData read its police id, so the confirm button checks it for null
     * before an order can be placed.
     */
    private DetentionCentre current_detention_centre;

    /**
     * Request codes that onActivityResult uses to tell the city picker's result from the detention
     * centre picker's.
     */
    private final int REQUEST_GET_CITY = 1;
    private final int REQUEST_GET_DETENTIONCENTRE = 2;

    /**
     * Either the city returned by SelectCityActivity or one built from the first location fix.
     * Once it is set, later fixes do not replace it.
     */
    private City current_city;

    /**
     * Filled by getFeeData from the fee response and 0.0 until then. They are summed into the
     * total, sent with the demand and passed to PayActivity.
     */
    private double pingtai_fee, lvshi_fee;
    private TextView tv_pingtai_fee, tv_lvshi_fee,tv_jisong_fee;

    /**
     * Fee breakdown popup, built once in initDatas. Its text views are written by getFeeData and
     * updateFee even while it is hidden.
     */
    private PopupWindow pop;

    private RelativeLayout rl_parent,rl_deliver_fee;

    /**
     * These start at -1 and are overwritten from the user info response on every resume. No click
     * branch handles -1, so until the first response arrives, tapping the confirm button or the
     * city row does nothing.
     */
    private int userState = -1;//-1 未获取 0正常 1冻结 2删除
    private int userPerfect = -1;//-1 未获取 0完善 1未完善
    private int additStatus = -1;//-1未获取 0待审核 1审核失败 2审核通过
    private String failReason = "";

    private boolean isAuthenticationDialogShow = false;
    private boolean isVersionUpdateDialogShow = false;
    private boolean isDemandPerfectDialogShow = false;

    @Override
    public void initViews() {

        // Moves the header down by the status bar height so that it sits below the bar rather than
        // under it.
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);
        iv_user_center = (ImageView) findViewById(R.id.iv_user_center);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        et_remarks = (EditText) findViewById(R.id.et_remarks);

        ll_select_city = (LinearLayout) findViewById(R.id.ll_select_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        gv_money = (GridView) findViewById(R.id.gv_money);
        sv_parent = (ScrollView) findViewById(R.id.sv_parent);
        ll_max_money = (LinearLayout) findViewById(R.id.ll_max_money);
        ll_deliver_day = (LinearLayout) findViewById(R.id.ll_deliver_day);
        ll_fee_detail = (LinearLayout) findViewById(R.id.ll_fee_detail);
        ll_cost_detail = (LinearLayout) findViewById(R.id.ll_cost_detail);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        tv_deliver_day = (TextView) findViewById(R.id.tv_deliver_day);

        tv_max_money = (TextView) findViewById(R.id.tv_max_money);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_lawyer_number = (TextView) findViewById(R.id.tv_lawyer_number);


        rl_select_detention_centre = (RelativeLayout) findViewById(R.id.rl_select_detention_centre);
        tv_detention_centre = (TextView) findViewById(R.id.tv_detention_centre);


        // Starts the page at its top.
        sv_parent.smoothScrollTo(0, 0);

        // The adapter shares money_datas, so each change to the list followed by
        // notifyDataSetChanged redraws the grid.
        mAdapter = new MoneyAdapter(instance, money_datas, R.layout.item_money_in_mainactivity);
        gv_money.setAdapter(mAdapter);

        // The version check and the order check are asynchronous posts, and their dialogs appear
        // when each response arrives. After them JPush is initialised, the message receiver is
        // registered, and the alias is set through mHandler, so the first attempt and the delayed
        // retry in mAliasCallback share one path.
        getCurrentAppVersion();//获取当前版本信息

        getMyOrderInformation();//获取我的订单信息

        //获取通知栏消息
        //初始化极光推送
        JPushInterface.init(getApplicationContext());
        //注册广播
        registerMessageReceiver();

        //设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, PreferenceMap.getInstance(instance).getStringData(Constant.USER_ID)));

    }

    @Override
    protected void onDestroy() {
        // Removes the receiver that registerMessageReceiver added, before the base class tears
        // down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Created and registered in initViews, and unregistered in onDestroy.
     */
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";

    /**
     * Registers a new MessageReceiver for MESSAGE_RECEIVED_ACTION only, with priority 1000 set on
     * the filter, through the app's LocalBroadcastManager.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Handles only MESSAGE_RECEIVED_ACTION. The KEY_MESSAGE extra is parsed as JSON and its
     * "entity" string is toasted. A missing extra, invalid JSON or a missing key throws, and the
     * catch drops the broadcast without showing anything.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);

                    JSONObject jsonObject = new JSONObject(messge);
                    String inf = jsonObject.getString("entity");
                    Utils.toast(inf);

                }
            } catch (Exception e) {
            }
        }
    }

    //获取我的订单信息
    private void getMyOrderInformation() {

        // Posts the current user id. An integer entity of 1 in the reply opens the dialog below,
        // and any other value shows nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", Utils.getCurrentUserId());

        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/LogisticsImprovement/alert", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int entity = jsonObject.getInt("entity");
                    if (entity == 1) {
                        // Only a confirm dismisses the dialog and opens the order list through
                        // go2OrderList with the value 2.
                        new ConfirmOrderDialog(CommonUserMainActivity.this, R.style.dialog, "请前往详情页完善订单信息", new ConfirmOrderDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    dialog.dismiss();
                                    UserOrderActivity.go2OrderList(instance, 2);
                                }
                            }
                        }).setTitle("您的订单已被律师接单").show();
                    }
                } catch (JSONException e) {
                    // A reply without an integer entity only logs the exception.
                    e.printStackTrace();
                }
            }
        });
    }

    //消息推送设置别名
    private static final int MSG_SET_ALIAS = 1001;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
            }
        }
    };

    /**
     * Only result code 6002 is retried. The same alias is posted back to mHandler after 1000 * 30
     * = 30 000 ms. Every other code, success included, ends here.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // 30秒后的重试。
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 30);
                    break;
            }
        }

    };

    //获取当前的app和最新App的版本差异
    private void getCurrentAppVersion() {

        // The version request sends no parameters.
        HashMap<String, String> params = new HashMap<>();

        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/appPtVersion/android", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());

            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("entity");
                    String version = jsonObject1.getString("versionNumber");
                    String content = jsonObject1.getString("versionContent");
                    String url = jsonObject1.getString("versionUrl");
                    // The server's version name is compared with this package's versionName as
                    // plain text, so any difference opens the dialog. For example, a server
                    // "1.2.0" against an installed "1.2" still prompts.
                    if (!version.equals(getVersionName()))
                        showUpdateDialog(version, content, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Also catches the checked Exception that getVersionName declares, so a lookup
                    // failure skips the dialog.
                    e.printStackTrace();
                }
            }
        });
    }

    //自定义版本更新dialog
    private void showUpdateDialog(String title, String content, final String downloadUrl) {

        // The server's version string becomes the dialog title. On confirm with a non-empty URL,
        // the link is opened with ACTION_VIEW and the dialog is dismissed. With an empty URL,
        // confirm does nothing here.
        new VersionUpdateDialog(instance, R.style.dialog, content,
                new VersionUpdateDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            if (!Utils.isEmpty(downloadUrl)) {
                                Uri uri = Uri.parse(downloadUrl);
                                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(downloadIntent);
                                dialog.dismiss();
                            }
                        }

                    }
                }).setTitle(title).show();
    }

    //获取当前app的版本名/
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        // Looks up this app's own package with no extra flags. A NameNotFoundException propagates
        // through the throws clause to getCurrentAppVersion.
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packageInfo.versionName;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the authentication screens refreshes
        // userPerfect and additStatus and may start location.
        getUserInformation();//获取当前用户信息

    }

    private LocationService locationService;

    private void startLocation() {
        // Uses the location service held by App. The option comes from the launching intent's
        // "from" extra: 0, also the default when the extra is missing, takes
        // getDefaultLocationClientOption, 1 takes getOption, and any other value sets no option
        // here.
        locationService = ((App) getApplication()).locationService;
        locationService.registerListener(mListener);
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();// 定位SDK
    }
    /**
     * 定位SDK监听函数
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null fix or a server error only toasts a failure. Otherwise the coordinates are
            // stored for the demand and fee requests.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                current_latitude = location.getLatitude();//获取纬度
                current_longitude = location.getLongitude();//获取经度
                // Only a fix that arrives while no city is set fills it, using the location's city
                // name and city code, and then loads the lawyer count. A city already chosen in
                // SelectCityActivity is kept.
                if (current_city == null) {
                    current_city = new City();
                    //获取当前城市
                    current_city.setCityName(location.getCity());
                    current_city.setCityId(location.getCityCode());
                    tv_city.setText(current_city.getCityName());
                    //加载当前城市律师信息
                    getLawyerData();
                }

                // Stopped after the first usable fix, so each startLocation call yields one fix.
                locationService.stop();
            } else {
                Utils.toast("定位失败");
            }

        }

    };


    @Override
    protected void onStop() {
        // 取消注册定位监听
        if (locationService != null) {
            // The null check is needed because locationService is assigned only in startLocation,
            // which runs only for an approved user with completed details.
            locationService.unregisterListener(mListener);
            //停止定位服务
            locationService.stop();
        }
        super.onStop();
    }

    private class MoneyAdapter extends BaseListAdapter<Money> {

        public MoneyAdapter(Context context, List<Money> datas, int resourceId) {
            super(context, datas, resourceId);
        }

        @Override
        public void conver(ViewHolder viewHolder, int position, Money money) {

            // Shows "¥ " plus the amount, for example 100.0 as "¥ 100.0". The item's selected
            // state follows isSelect so the layout can mark the chosen amount.
            TextView tv = viewHolder.getView(R.id.tv_money);
            viewHolder.setText(R.id.tv_money, "¥ " + money.money);
            tv.setSelected(money.isSelect());

        }
    }

    @Override
    public void initDatas() {

        // Inflated without a parent because the view becomes the popup's whole content.
        View view = getLayoutInflater().inflate(R.layout.popwindow_cost_detail, null);
        // Fills the screen both ways and is focusable, so it takes input while shown.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A ColorDrawable with an alpha byte of 0x00, which draws nothing and leaves the popup
        // content visible.
        pop.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

        tv_lvshi_fee = (TextView) view.findViewById(R.id.tv_lvshi_fee);
        tv_pingtai_fee = (TextView) view.findViewById(R.id.tv_pingtai_fee);
        tv_jisong_fee = (TextView) view.findViewById(R.id.tv_jisong_fee);
        // The row for the chosen amount inside the popup. updateFee shows it only when
        // current_money is set.
        rl_deliver_fee = (RelativeLayout) view.findViewById(R.id.rl_deliver_fee);
    }

    @Override
    public void initActions() {

        rl_select_detention_centre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The centre picker needs a city with a name, which it receives under TAG. Its
                // result returns under REQUEST_GET_DETENTIONCENTRE.
                if (current_city == null || current_city.getCityName() == null) {
                    Utils.toast("请先选择目标城市！");
                    return;
                }
                Intent intent = new Intent(instance, SelectDetentionCentreByCityActivity.class);
                intent.putExtra(TAG, current_city);
                instance.startActivityForResult(intent, REQUEST_GET_DETENTIONCENTRE);
            }
        });

        iv_user_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, UserCenterActivity.class);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When userPerfect is 1, the user is prompted to complete authentication.
                // Otherwise additStatus chooses the next step. A value of 1 opens authentication
                // with check_status 1 and the failure reason, 0 opens it with check_status 0, and
                // 2 continues to ordering. Any other value does nothing.
                if (userPerfect == 1) {
                    new CommomDialog(CommonUserMainActivity.this, R.style.dialog, "为了给您带来更好的服务，请先完善身份验证信息才可发布需求。",
                            new CommomDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        dialog.dismiss();
                                        Utils.goActivity(instance, UserRealNameAuthenticationActivity.class);
                                    }
                                }
                            }).setTitle("完善个人信息").show();
                } else {
                    if (additStatus == 1) {//审核失败
                        Intent intent = new Intent(instance, UserRealNameAuthenticationActivity.class);
                        intent.putExtra("check_status", 1);
                        intent.putExtra("failReason", failReason);
                        instance.startActivity(intent);
                    } else if (additStatus == 0) {
                        Intent intent = new Intent(instance, UserRealNameAuthenticationActivity.class);
                        intent.putExtra("check_status", 0);
                        instance.startActivity(intent);
                    }else if(additStatus==2){//审核通过
                        // Ordering needs both a city and a detention centre, because
                        // submitDemandData reads the centre's police id.
                        if (current_city == null) {
                            Utils.toast("请先获取当前城市信息！");
                            return;
                        }
                        if (current_detention_centre == null) {
                            Utils.toast("请选择看守所！");
                            return;
                        }
                        new PlaceOrderDialog(CommonUserMainActivity.this, R.style.dialog, new PlaceOrderDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    dialog.dismiss();
                                    // The demand is sent only after the order dialog is confirmed.
                                    submitDemandData();

                                }
                            }
                        }).show();
                    }
                }
            }
        });
        ll_cost_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With clipping disabled, the popup may extend past the screen edges. It is
                // anchored to the bottom of rl_parent, raised by 100 dp converted to pixels.
                pop.setClippingEnabled(false);
                pop.showAtLocation(rl_parent, Gravity.BOTTOM, 0, Utils.dip2px(instance, 100));
            }
        });

        ll_select_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same gating as the confirm button, except that an approved user
                // (additStatus 2) opens SelectCityActivity for a result under REQUEST_GET_CITY.
                if (userPerfect == 1) {
                    new CommomDialog(CommonUserMainActivity.this, R.style.dialog, "为了给您带来更好的服务，请先完善身份验证信息才可发布需求。",
                            new CommomDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        dialog.dismiss();
                                        Utils.goActivity(instance, UserRealNameAuthenticationActivity.class);
                                    }
                                }
                            }).setTitle("完善个人信息").show();
                } else { //审核通过
                    if (additStatus == 2) {
                        Utils.goActivityForResult(instance, SelectCityActivity.class, REQUEST_GET_CITY);
                    }else if(additStatus==1){//审核失败
                        Intent intent = new Intent(instance, UserRealNameAuthenticationActivity.class);
                        intent.putExtra("check_status", 1);
                        intent.putExtra("failReason", failReason);
                        instance.startActivity(intent);
                    }else if(additStatus==0){
                        Intent intent = new Intent(instance, UserRealNameAuthenticationActivity.class);
                        intent.putExtra("check_status", 0);
                        instance.startActivity(intent);
                    }
                }
            }
        });
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected amount again clears the selection. Tapping another amount
                // clears every flag first, so at most one stays selected. For example, taps on 50,
                // 100 and then 100 end with nothing chosen and current_money null.
                Money selectMoney = (Money) parent.getAdapter().getItem(position);
                if (current_money == selectMoney) {
                    selectMoney.setSelect(false);
                    current_money = null;
                } else {
                    current_money = selectMoney;
                    for (Money money : money_datas)
                        money.setSelect(false);
                    selectMoney.setSelect(true);
                }
                mAdapter.notifyDataSetChanged();
                // Recomputes the total after every tap so that it includes or drops the chosen
                // amount.
                updateFee();

            }
        });
    }

    //提交需求数据
    private void submitDemandData() {

        HashMap<String, String> params = new HashMap<>();
        // Requires current_detention_centre, which the confirm button checks. Numbers are sent as
        // text built by concatenation, for example 12.5 becomes "12.5". The fees stay "0.0" if
        // getFeeData has not answered, and the coordinates stay "0.0" if no fix has arrived.
        params.put("refPoliceId", current_detention_centre.getPoliceId());
        params.put("demandMoney", current_money==null?"0":"" + current_money.getMoney());
        params.put("demandRemark", et_remarks.getEditableText().toString());
        params.put("refUserId", Utils.getCurrentUserId());
        params.put("demandGoods", "1");
        params.put("chargeMoney", "" + pingtai_fee);
        params.put("deliveryMoney", "" + lvshi_fee);
        params.put("demandLat", "" + current_latitude);
        params.put("demandLng", "" + current_longitude);

        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/appDemand/saveOrder", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // A refused order (e.g. a frozen account) shows the server's message, no payment.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply's entity string is the order number that PayActivity receives.
                    String order_number = jsonObject.getString("entity");
                    go2pay(order_number);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void go2pay(String order_number) {
        // Passes the order number, both fees and the chosen amount, which is 0 when none is
        // selected, to the payment screen.
        Intent intent = new Intent(instance, PayActivity.class);
        intent.putExtra("order_number", order_number);
        intent.putExtra("lvshi_fee", lvshi_fee);
        intent.putExtra("pingtai_fee", pingtai_fee);
        if(current_money==null){
            intent.putExtra("current_money", 0);
        }else{
            intent.putExtra("current_money", current_money.getMoney());
        }
        instance.startActivity(intent);
    }

    private void updateFee() {
            //更新最终费用
        double sum;
        // Without an amount, the amount row is hidden and the total is the two fees. With one, the
        // amount is added. For example, fees 5.0 and 20.0 with amount 100 give "125.00", and
        // without the amount "25.00".
        if (current_money == null) {
            rl_deliver_fee.setVisibility(View.GONE);
            sum =  pingtai_fee +  lvshi_fee;
        } else {
            rl_deliver_fee.setVisibility(View.VISIBLE);
            tv_jisong_fee.setText("¥ " + current_money.getMoney());
            sum =  pingtai_fee +  lvshi_fee+current_money.getMoney();
        }
        tv_total_money.setText(String.format("%.2f", sum));
    }

    /**
     * One grid entry. Its amount is read as a double, but setMoney stores an int, so every amount
     * is a whole number.
     */
    private class Money {
        public double money;
        public boolean isSelect;

        public double getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /**
     * Device coordinates from the last usable fix, 0.0 until one arrives. They are sent with the
     * demand and fee requests.
     */
    private double current_latitude;
    private double current_longitude;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves all state unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_GET_CITY:
                // The picked city arrives as a Serializable extra under SelectCityActivity.TAG.
                City city = (City) data.getSerializableExtra(SelectCityActivity.TAG);

                tv_city.setText(city.getCityName());

                // When the new City has another id than the current one, the chosen detention
                // centre, its detail rows and the amount grid are cleared, because they belong to
                // the old city and must be picked again.
                if (current_city == null || !TextUtils.equals(city.getCityId(), current_city.getCityId())) {
                    current_detention_centre = null;
                    tv_detention_centre.setText("请选择当地看守所");
                    ll_max_money.setVisibility(View.GONE);
                    ll_deliver_day.setVisibility(View.GONE);
                    ll_fee_detail.setVisibility(View.GONE);
                    money_datas.clear();
                    current_money = null;
                    mAdapter.notifyDataSetChanged();
                }
                current_city = city;
                tv_city.setText(current_city.getCityName());
                // The lawyer count is refetched even when the same city is picked again.
                getLawyerData();
                break;
            case REQUEST_GET_DETENTIONCENTRE:
                // The picked centre arrives under SelectDetentionCentreByCityActivity.TAG. Its
                // name, maximum amount and expected days fill the rows that this case makes
                // visible.
                current_detention_centre = (DetentionCentre) data.getSerializableExtra(SelectDetentionCentreByCityActivity.TAG);
                tv_detention_centre.setText(current_detention_centre.getPoliceName());
                ll_max_money.setVisibility(View.VISIBLE);
                ll_deliver_day.setVisibility(View.VISIBLE);

                tv_max_money.setText(current_detention_centre.getPoliceMaxMoney());
                tv_deliver_day.setText(current_detention_centre.getExpectedNumber());
                // The amounts come as one comma-separated string, and each part is trimmed before
                // parsing. For example, "50, 100,200" gives three entries: 50, 100 and 200. A new
                // list clears the previous selection and hides the amount row in the popup.
                String s = current_detention_centre.getRefMoneyNumber();
                if (!Utils.isEmpty(s)) {
                    String[] ss = s.split(",");
                    if (ss.length > 0) {
                        money_datas.clear();
                        current_money = null;
                        rl_deliver_fee.setVisibility(View.GONE);
                        for (int i = 0; i < ss.length; i++) {
                            Money money = new Money();
                            money.setMoney((int) Double.parseDouble(ss[i].trim()));
                            money.setSelect(false);
                            money_datas.add(money);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Fees are requested again for every centre that is picked.
                getFeeData();
                break;
        }
    }

    private void getFeeData() {
        // Sends the device coordinates from the last fix under policeLng and policeLat, along with
        // the centre's police id.
        HashMap<String, String> params = new HashMap<>();
        params.put("policeLng", "" + current_longitude);
        params.put("policeLat", "" + current_latitude);
        params.put("policeId", current_detention_centre.getPoliceId());
        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/calculation/mon", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("entity");
                    // The entity's divide goes to pingtai_fee and subtract to lvshi_fee. The total
                    // shown is their sum to two decimals, for example 5.0 and 20.0 give "25.00". A
                    // later grid tap adds the amount through updateFee.
                    pingtai_fee = jsonObject.getDouble("divide");
                    lvshi_fee = jsonObject.getDouble("subtract");
                    double total_fee = pingtai_fee + lvshi_fee;
                    ll_fee_detail.setVisibility(View.VISIBLE);
                    tv_total_money.setText(String.format("%.2f", total_fee));
                    tv_pingtai_fee.setText("¥ " + pingtai_fee);
                    tv_lvshi_fee.setText("¥ " + lvshi_fee);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int setLayout() {
        // Applies the status bar settings and returns activity_main as this screen's layout.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_main;
    }

    //请求当前城市的律师数据
    private void getLawyerData() {
        // Sends the current city's name under the key "ortherCityName" and shows the entity count
        // in the sentence on screen. It runs after the first location fix and after each city
        // pick.
        HashMap<String, String> params = new HashMap<>();
        params.put("ortherCityName", current_city.getCityName());

        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/ptUserByRefCityId/count", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String number=jsonObject.getString("entity");
                    tv_lawyer_number.setText("当前城市有"+number+"位律师为您服务");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取当前用户信息
    private void getUserInformation() {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", Utils.getCurrentUserId());

        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/tpUser/info", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                // The entity is taken out of the reply by DataUtils before being parsed, and all
                // four fields are stored before any branch reads them.
                String result = DataUtils.getJsonObjectString(response, "entity");

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    userState = jsonObject.getInt("userState");
                    userPerfect = jsonObject.getInt("userPerfect");

                    additStatus = jsonObject.getInt("additStatus");
                    failReason = jsonObject.getString("additMsg");

                    // A frozen account (1) or a deleted account (2) toasts a notice, exits through
                    // App and goes to the password login screen.
                    if (userState == 1) {
                        Utils.toast("本账户被冻结！");
                        App.getInstance().exit();
                        Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
                    }
                    if (userState == 2) {
                        Utils.toast("本账户被删除！");
                        App.getInstance().exit();
                        Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
                    }

                    // Because this runs on every resume, the prompt returns each time until the
                    // details are completed.
                    if (userPerfect == 1) {//未完善

                            new CommomDialog(CommonUserMainActivity.this, R.style.dialog, "为了给您带来更好的服务，请先完善身份验证信息才可发布需求。", new CommomDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        dialog.dismiss();
                                        Utils.goActivity(instance, UserRealNameAuthenticationActivity.class);
                                    }
                                }
                            }).setTitle("完善个人信息").show();
                    } else {//已完善

                        // Location starts only for a user whose details are complete and whose
                        // review has passed (2).
                        if (additStatus == 2) //审核通过
                            startLocation();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
