/*
 * Shows the detention centres of one city and hands the chosen one back to the caller. The city
 * comes in the intent extra "current_city", and its name is posted to the server. The returned
 * "entity" array is loaded into the list adapter. A tap on a row puts that centre into a result
 * intent under TAG, sets RESULT_OK and closes the screen. initDatas writes to tv_title, so
 * initViews must have run before it.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.City;
import com.rennera.mit.songwuyou.bean.DetentionCentre;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 该界面用于根据城市选择对应城市的看守所
 */

public class SelectDetentionCentreByCityActivity extends BaseActivity {
    /**
     * Extra key under which the selected DetentionCentre is returned in the result intent.
     */
    public static final String TAG = "select_detention_centre";
    private TextView tv_title;
    private RelativeLayout rl_header;
    private ListView lv_detention;
    /**
     * Created in the instance initializer, so the adapter built in initViews always gets a
     * non-null, initially empty list.
     */
    private List<DetentionCentre> detentionCentres;
    private DetentionCentreAdapter mAdapter;
    private City current_city;

    /**
     * Closes the screen; its public single-View signature is the form an android:onClick attribute
     * calls.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    {
        detentionCentres = new ArrayList<>();
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // The cast requires the header's parent to be a LinearLayout; the top margin equal to the
        // status bar height keeps the header below the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        lv_detention = (ListView) findViewById(R.id.lv_detention);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mAdapter = new DetentionCentreAdapter(instance, detentionCentres, R.layout.item_detention_by_city);
        lv_detention.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        // Without a city there is nothing to query, so the screen closes before any request is
        // sent.
        current_city = (City) getIntent().getSerializableExtra("current_city");
        if (current_city == null) {
            instance.finish();
            return;
        }
        // The title is the city name followed by a fixed suffix meaning "detention centre list".
        tv_title.setText(current_city.getCityName() + "看守所列表");
        getDetentionCenterData();
    }

    private void getDetentionCenterData() {
        Map<String, String> params = new HashMap<>();
        // The server selects centres by the city name sent as "otherCityName".
        params.put("otherCityName", current_city.getCityName());
        OkhttpUtil.okHttpPost("https://www.service.example/app/appPtPoliceBy/ref", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure only the exception message is toasted; the list keeps whatever it
                // already shows.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Only the "entity" array is read; when it is missing the list stays unchanged.
                String string = DataUtils.getJsonArrayString(response, "entity");
                if (!Utils.isEmpty(string)) {
                    // This local shadows the field; the parsed list goes to the adapter through
                    // updateDatas, not into the field.
                    List<DetentionCentre> detentionCentres
                            = GsonUtils.getInstanct().fromJson(string, new TypeToken<LinkedList<DetentionCentre>>() {
                    }.getType());
                    // Gson can return null for a JSON null, so the adapter is only updated with a
                    // real list.
                    if (detentionCentres != null) {
                        mAdapter.updateDatas(detentionCentres);
                    }
                }
            }
        });
    }

    @Override
    public void initActions() {
        lv_detention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes from the adapter at the tapped position, so it is the same
                // item that row displays.
                DetentionCentre item = (DetentionCentre) parent.getAdapter().getItem(position);
                Intent resultIntent = new Intent();
                resultIntent.putExtra(TAG, item);
                // The caller reads the chosen centre under the TAG key.
                setResult(RESULT_OK, resultIntent);
                instance.finish();
            }
        });

    }

    @Override
    public int setLayout() {
        // The status bar is styled here because this hook runs to supply the layout id.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_select_detention_centre_by_city;
    }


    /**
     * Binds each centre's police name into the title view of item_detention_by_city; no other
     * fields are shown.
     */
    private class DetentionCentreAdapter extends BaseListAdapter<DetentionCentre> {

        public DetentionCentreAdapter(Context context, List<DetentionCentre> list, int layoutRes) {
            super(context, list, layoutRes);
        }

        @Override
        public void conver(ViewHolder viewHolder, int position, DetentionCentre item) {
            viewHolder.setText(R.id.title, item.getPoliceName());
        }
    }
}
