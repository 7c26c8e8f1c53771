/*
 * Shows a list of demands filtered by city and detention centre, with the current filter held in
 * current_city and current_detention_centre. At start-up it checks the installed version against
 * the server, starts push, registers a local receiver for pushed messages and sets the push alias
 * to the stored user id. Once the profile is complete, each resume starts location, and the first
 * fix seeds the city when none is chosen. The picker and detail screens report back through
 * onActivityResult, which updates the filter and reloads the list through getDemandData.
 */
package com.rennera.mit.songwuyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.bean.City;
import com.rennera.mit.songwuyou.bean.Demand;
import com.rennera.mit.songwuyou.bean.DetentionCentre;
import com.rennera.mit.songwuyou.customDialog.CommomDialog;
import com.rennera.mit.songwuyou.customDialog.VersionUpdateDialog;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.service.LocalBroadcastManager;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerMainActivity extends BaseActivity {
    /**
     * Extra key under which the current City is passed to the centre picker.
     */
    public static final String TAG = "current_city";
    private RelativeLayout    rl_header;
    private ImageView         iv_user_center;
    private LinearLayout      ll_select_city;
    private LinearLayout      ll_select_detention;
    private TextView          tv_city;
    private TextView          tv_detention_centre;
    private ListView          lv_data;
    /**
     * These request codes tell the city and centre picker results apart in onActivityResult; the
     * detail screen uses the literal 10 instead.
     */
    private final int         REQUEST_GET_CITY         = 1;
    private final int         REQUEST_GET_DETENTIONCENTRE = 2;
    private DemandAdapter     mAdapter;
    private City              current_city;
    private DetentionCentre   current_detention_centre;
    /**
     * Nothing in this class changes these, so each load sends currentPage=1 and pageSize=100.
     */
    public int                current_page             = 1;
    public int                current_page_size        = 100;
    /**
     * Empty list handed to the adapter at construction; later loads pass a fresh list to
     * updateDatas rather than filling this one.
     */
    private List<Demand>    datas                    = new ArrayList<>();

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // setLayout lets content draw under the status bar, so the header gets a top margin equal
        // to the status bar height to stay below it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);
        iv_user_center = (ImageView) findViewById(R.id.iv_user_center);
        ll_select_city = (LinearLayout) findViewById(R.id.ll_select_city);
        ll_select_detention = (LinearLayout) findViewById(R.id.ll_select_detention);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_detention_centre = (TextView) findViewById(R.id.tv_detention_centre);
        lv_data = (ListView) findViewById(R.id.lv_data);
        mAdapter = new DemandAdapter(instance, datas, R.layout.item_demand);
        lv_data.setAdapter(mAdapter);
        // Runs asynchronously; a dialog appears only if the server reports a different version
        // name.
        getCurrentAppVersion();
        JPushInterface.init(getApplicationContext());
        registerMessageReceiver();
        // The stored user id becomes the push alias; it goes through the handler so that the first
        // attempt and any retry take the same path.
        String alias = PreferenceMap.getInstance(instance).getStringData(Constant.USER_ID);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    private LocationService locationService;
    @Override
    protected void onDestroy() {
        // Removes the receiver created in registerMessageReceiver, which initViews calls, so the
        // field is set by the time this runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    private MessageReceiver mMessageReceiver;
    /**
     * A broadcast must use exactly this action, with its JSON payload in the KEY_MESSAGE extra, to
     * reach MessageReceiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    public static final String KEY_MESSAGE = "message";

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }
    /**
     * The handler is the only caller of setAliasAndTags, and this is the only message it acts on.
     */
    private static final int MSG_SET_ALIAS = 1001;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler        = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 ends the exchange and code 6002 reposts the same alias after 30 * 1000 ms (30
            // s); any other code is dropped with no retry.
            switch (code) {
                case 0:
                    break;
                case 6002:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 30 * 1000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 如果当前版本的版本名和服务器获取的版本名不同，则弹出更新提示
     */
    private void getCurrentAppVersion() {
        // Posts with no parameters; the reply's entity object holds versionNumber, versionContent
        // and versionUrl.
        String url = "https://www.api-host.example/app/appPtVersion/android";
        Map<String, String> params = new HashMap<>();
        OkhttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Every key is required: a missing one throws JSONException, which is only
                    // printed, so no dialog appears.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject entity = jsonObject.getJSONObject("entity");
                    String versionNumber = entity.getString("versionNumber");
                    final String versionContent = entity.getString("versionContent");
                    final String downloadUrl = entity.getString("versionUrl");
                    // The check is plain string inequality, not an ordering, so any mismatch
                    // prompts; for example server "1.2" against installed "1.2.0" shows the
                    // dialog, and so does an older server value.
                    if (!versionNumber.equals(getVersionName())) {
                        showUpdateDialog(versionNumber, versionContent ,downloadUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showUpdateDialog(String title, String msg, final String downloadUrl) {
        // The version content becomes the dialog body; the version number is set as its title
        // below.
        VersionUpdateDialog updateDialog = new VersionUpdateDialog(instance, R.style.dialog, msg, new VersionUpdateDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // Only a confirm with a non-empty URL opens it through ACTION_VIEW and dismisses
                // the dialog; other clicks do nothing here.
                if (confirm && !Utils.isEmpty(downloadUrl)) {
                    Uri uri = Uri.parse(downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        updateDialog.setTitle(title).show();
    }

    /**
     * 获取当前的版本名字
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo  = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    @Override
    public void initDatas() {
        // An incomplete profile gets a prompt whose confirm opens the authentication screen; no
        // list is loaded here either way.
        if (!Utils.isUserPefect()) {
            CommomDialog commomDialog = new CommomDialog(instance, R.style.dialog, "为了给您带来更好的服务，请先完善身份验证信息才可发布需求。", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        dialog.dismiss();
                        Utils.goActivity(instance, LawyerRealNameAuthenticationActivity.class);
                    }
                }
            });
            commomDialog.setTitle("完善个人信息").show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gated on a complete profile. Since it runs on every resume, coming back from
        // authentication with a now-complete profile starts location and so the first list load.
        if (Utils.isUserPefect()) {
            startLocation();
        }
    }

    @Override
    public void initActions() {
        iv_user_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goActivity(instance, LawyerCenterActivity.class);
            }
        });
        ll_select_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as initDatas: the city picker opens only for a complete profile.
                if (!Utils.isUserPefect()) {
                    CommomDialog commomDialog = new CommomDialog(instance, R.style.dialog, "为了给您带来更好的服务，请先完善身份验证信息才可发布需求。", new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                dialog.dismiss();
                                Utils.goActivity(instance, LawyerRealNameAuthenticationActivity.class);
                            }

                        }
                    });
                    commomDialog.setTitle("完善个人信息").show();
                } else {
                    Utils.goActivityForResult(instance, SelectCityActivity.class, REQUEST_GET_CITY);
                }
            }
        });
        ll_select_detention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The centre picker needs a named city, which it receives under TAG.
                if (current_city == null || current_city.getCityName() == null) {
                    Utils.toast("请先选择目标城市！");
                    return;
                }
                Intent intent = new Intent(instance, SelectDetentionCentreByCityActivity.class);
                intent.putExtra(TAG, current_city);
                instance.startActivityForResult(intent, REQUEST_GET_DETENTIONCENTRE);
            }
        });
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Reads the row from the adapter, not the datas field, because loads hand the
                // adapter new lists.
                Demand demand = (Demand) parent.getAdapter().getItem(position);
                Intent intent = new Intent(instance, DemandDetailActivity.class);
                intent.putExtra("current_demand", demand);
                // Request code 10 makes a RESULT_OK return from the detail screen reload the list.
                instance.startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing; on RESULT_OK each branch reads its extra from data
        // without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GET_CITY) {
                City select_city = (City) data.getSerializableExtra(SelectCityActivity.TAG);
                tv_city.setText(select_city.getCityName());
                // Cities are compared by name, as the picked city is always a new object. When it
                // differs, the centre filter resets to all centres before the reload.
                if (current_city == null || !select_city.getCityName().equals(current_city.getCityName())) {
                    current_detention_centre = null;
                    tv_detention_centre.setText("所有看守所");
                }
                // Stored only after the comparison above, which needs the old city.
                current_city = select_city;
                tv_city.setText(current_city.getCityName());
                getDemandData();
            } else if (requestCode == REQUEST_GET_DETENTIONCENTRE) {
                // Replaces only the centre; the city filter stays as it was.
                current_detention_centre = (DetentionCentre) data.getSerializableExtra(SelectDetentionCentreByCityActivity.TAG);
                tv_detention_centre.setText(current_detention_centre.getPoliceName());
                getDemandData();
            } else if (requestCode == 10) {
                getDemandData();
            }
        }
    }

    /**
     * Builds the filter from the current fields, sending an empty string for any filter not set.
     * For example, a city "X" with no centre sends cityName=X, policeName="", currentPage=1,
     * pageSize=100 and the user id.
     */
    private void getDemandData() {
        Map<String, String> params = new HashMap<>();
        params.put("cityName", (current_city == null) ? "" : current_city.getCityName());
        params.put("policeName", (current_detention_centre == null) ? "" : current_detention_centre.getPoliceName());
        params.put("currentPage", current_page + "");
        params.put("pageSize", current_page_size + "");
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.api-host.example/app/lawyerBuDemand/list", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Both are pulled out as JSON strings; the order count is toasted on each load
                // whatever the list holds, and a missing orderQuantity skips only that toast.
                String entity = DataUtils.getJsonObjectString(response, "entity");
                String list = DataUtils.getJsonArrayString(entity, "list");
                try {
                    JSONObject jsonObject = new JSONObject(entity);
                    int orderQuantity = jsonObject.getInt("orderQuantity");
                    Utils.toast("当前看守所有" + orderQuantity + "笔订单待处理！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When the list is missing, the adapter keeps the rows it already shows.
                if (!Utils.isEmpty(list)) {
                    Gson gson = GsonUtils.getInstanct();
                    // Parsed into a LinkedList of Demand, given to the adapter, and the view
                    // scrolls back to the first row.
                    List<Demand> datas = gson.fromJson(list, new TypeToken<LinkedList<Demand>>() {}.getType());
                    mAdapter.updateDatas(datas);
                    lv_data.smoothScrollToPosition(0);
                }
            }
        });
    }

    @Override
    public int setLayout() {
        // From Lollipop on, content is laid out under a status bar painted colorPrimary; initViews
        // offsets the header to match. On older versions only the layout id is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        return R.layout.activity_lawyer_main;
    }

    private void startLocation() {
        // 获取locationservice实例
        locationService = ((App) getApplication()).locationService;
        locationService.registerListener(mListener);
        // The "from" extra picks the option set: 0 or absent uses the default options, 1 uses
        // getOption, and any other value keeps whatever option the service already has.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();// 定位SDK
    }
    // 百度地图定位监听
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location or TypeServerError counts as failure. The list is then loaded with
            // whatever filter is current, and the service keeps running.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                // Only the first good fix seeds the city, so a city picked by hand is never
                // overwritten. The service is then stopped, giving one fix per resume.
                if (current_city == null) {
                    current_city = new City();
                    current_city.setCityName(location.getCity());
                    current_city.setCityId(location.getCityCode());
                    tv_city.setText(current_city.getCityName());
                    current_detention_centre = null;
                    tv_detention_centre.setText("所有看守所");
                    getDemandData();
                }
                locationService.stop();
            } else {
                // On failure the list still loads, with an empty filter if no city was chosen yet,
                // and the service is not stopped.
                getDemandData();
                Utils.toast("定位失败");
            }
        }
    };

    @Override
    protected void onStop() {
        // 注销掉监听
        if (locationService != null) {
            locationService.unregisterListener(mListener);
            // 停止定位服务
            locationService.stop();
        }
        super.onStop();
    }

    /**
     * Fills one item_demand row from a Demand.
     */
    class DemandAdapter extends BaseListAdapter<Demand> {
        public DemandAdapter(Context context, List<Demand> lists, int layoutId) {
            super(context, lists, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, Demand demand) {
            TextView tv_remarks = holder.getView(R.id.tv_remarks);
            // Both branches set visibility explicitly, so a row with no remark has its remark view
            // hidden instead of showing stale text.
            if (!Utils.isEmpty(demand.getDemandRemark())) {
                tv_remarks.setVisibility(View.VISIBLE);
                tv_remarks.setText(demand.getDemandRemark());
            } else {
                tv_remarks.setVisibility(View.GONE);
            }
            holder.setText(R.id.tv_detention_name, demand.getPoliceName());
            holder.setText(R.id.tv_address, demand.getCityName());
            // The amount gets a yuan sign in front, e.g. 200 shows as "¥200".
            holder.setText(R.id.tv_service_money, "¥" + demand.getDemandMoney());
            holder.setText(R.id.tv_time, demand.getDemandCreatetime());
            holder.setText(R.id.tv_remarks, demand.getDemandRemark());
        }
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    // The extra must be a JSON object whose entity string is toasted; a missing
                    // extra, bad JSON or a missing key is caught and ignored silently.
                    JSONObject jsonObject = new JSONObject(message);
                    String alter = jsonObject.getString("entity");
                    Utils.toast(alter);
                }
            } catch (Exception e) {
            }
        }
    }
}
