/*
 * Shows the current user's recommend code and a list of invited users fetched from the server.
 * initViews attaches InviteAdapter to the empty user_datas list. initDatas then calls
 * getInviteData, which posts the user id. From the reply's "entity", recommendCode goes into
 * tv_code, and "list" is parsed by Gson into InviteUser objects and passed to the adapter. Each
 * row shows avatar, name and creation time, plus a lawyer tag for type 2.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.InviteUser;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInviteActivity extends BaseActivity
{
    private RelativeLayout rl_header;
    private TextView tv_code;
    private ListView lv_data;
    private InviteAdapter mAdapter;
    /**
     * Starts empty, so the list shows nothing until the reply arrives; the adapter is built over
     * this list.
     */
    private List<InviteUser> user_datas=new ArrayList<>();

    @Override
    public int setLayout()
    {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_myinvite;
    }


    @Override
    public void initViews()
    {
        rl_header= (RelativeLayout) findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // The top margin equal to the status-bar height moves the header below the status bar.
        params.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(params);

        tv_code= (TextView) findViewById(R.id.tv_code);
        lv_data= (ListView) findViewById(R.id.lv_data);

        // Created before any data exists; later rows arrive only through updateDatas.
        mAdapter=new InviteAdapter(instance,user_datas,R.layout.item_invite_user);
        lv_data.setAdapter(mAdapter);

    }



    /**
     * Has the public (View) signature that an XML android:onClick handler needs; it closes this
     * screen.
     */
    public void iv_back(View view){
        instance.finish();
    }

    @Override
    public void initDatas()
    {
        //获取数据
        getInviteData();
    }
    @Override
    public void initActions()
    {

    }


    private void getInviteData()
    {
        /**
         * POST
         id
         */
        String url= "https://www.service.example/app/byUserOtherRecommendCode/info";
        HashMap<String,String> maps=new HashMap<String,String>();
        maps.put("id",Utils.getCurrentUserId());

        OkhttpUtil.okHttpPost(url, maps, new CallBackUtil.CallBackString()
        {
            @Override
            public void onFailure(Call call, Exception e)
            {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response)
            {
                // A refused request shows the server's message instead of an empty screen.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                try
                {
                    JSONObject result=new JSONObject(response);
                    // A missing or non-object entity throws. The catch only logs it, so the code
                    // and the list stay empty.
                    JSONObject entity=result.getJSONObject("entity");

                    String recommendCode = entity.getString("recommendCode");
                    tv_code.setText(recommendCode);

                    // getString on an array value returns the array's JSON text, which Gson then
                    // parses below.
                    String lst= entity.getString("list");

                    // The TypeToken carries the generic element type that Gson needs for the list.
                    // For the text "null", Gson returns null, which the check below skips.
                    List<InviteUser> tempList= GsonUtils.getInstanct().fromJson(lst,new TypeToken<LinkedList<InviteUser>>(){}.getType());
                    if(tempList!=null){
                        mAdapter.updateDatas(tempList);
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    private class InviteAdapter extends BaseListAdapter<InviteUser>
    {
        public InviteAdapter(Context context, List<InviteUser> datas, int layoutId)
        {
            super(context, datas, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, InviteUser data)
        {
            holder.setImage(R.id.iv_avatar,data.getHeadImg());
            holder.setText(R.id.tv_user_name,data.getUserInfoName());
            holder.setText(R.id.tv_time,data.getUserCreatetime());

            // Type 1 hides the lawyer tag and type 2 shows it with the mechanism name. Any other
            // type leaves tv_type's visibility as the row view last had it.
            int type = data.getUserType();
            if(type==1){
                holder.getView(R.id.tv_type).setVisibility(View.GONE);
            }else if(type==2){
                holder.getView(R.id.tv_type).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_type,data.getLawyerMechanism());
            }

        }
    }
}
