/*
 * Loads the bank card list from the backend, shows it in a ListView and returns the bank the user
 * taps to the calling screen. initViews binds the list to a BankAdapter over the empty bank_datas
 * list. initDatas posts the request, and a successful response is parsed into Bank objects and
 * pushed into the adapter. A tap puts the chosen Bank in the result Intent under TAG with
 * RESULT_OK and closes the screen.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.Bank;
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

public class SelectBankActivity extends BaseActivity {
    public static final String TAG = "select_bank";
    private ListView lv_bank;
    private RelativeLayout rl_header;

    private List<Bank> bank_datas = new ArrayList<>();
    private BankAdapter mAdapter;

    @Override
    public void initViews() {
        rl_header = (RelativeLayout)findViewById(R.id.rl_header);
        // The cast requires the header's parent to be a LinearLayout. Setting the top margin to
        // the status bar height keeps the header below the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance),0 ,0);
        rl_header.setLayoutParams(layoutParams);
        lv_bank = (ListView)findViewById(R.id.lv_bank);
        // The adapter starts over the empty bank_datas list; rows appear only when the response
        // handler calls updateDatas.
        mAdapter = new BankAdapter(instance, bank_datas, R.layout.item_bank);
        lv_bank.setAdapter(mAdapter);

    }

    @Override
    public void initDatas() {
        getBankData();
    }

    private void getBankData(){
        String url = "https://www.backend.example/app/ptBankCard/list";
        Map<String, String> params = new HashMap<>();
        // An empty parameter map is posted. On failure only the exception message is toasted, and
        // the list stays as it was.
        OkhttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String bank_data = DataUtils.getJsonArrayString(response, "entity");
                // If the "entity" array is missing, the list stays as it is and no message is
                // shown.
                if (!Utils.isEmpty(bank_data)){
                    // The TypeToken gives Gson the element type, so the JSON array string becomes
                    // a LinkedList of Bank objects; a null result leaves the adapter untouched.
                    List<Bank> banks = GsonUtils.getInstanct().fromJson(bank_data, new TypeToken<LinkedList<Bank>>(){}.getType());
                    if (banks != null){
                        mAdapter.updateDatas(banks);
                    }
                }
            }
        });
    }

    public void iv_back(View view) {
        instance.finish();

    }

    @Override
    public void initActions() {
        lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back from the adapter, so the Bank returned is the one drawn at
                // that position. putExtra with a Bank requires Bank to be Serializable or
                // Parcelable.
                Bank bank = (Bank) parent.getAdapter().getItem(position);
                Intent i = new Intent();
                i.putExtra(TAG, bank);
                setResult(RESULT_OK, i);
                instance.finish();
            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_select_bank;
    }

    private class BankAdapter extends BaseListAdapter<Bank> {

        public BankAdapter(Context context, List<Bank> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, Bank item) {
            holder.setText(R.id.title, item.getBankCardName());
            holder.setImage(R.id.iv_bank_logo, item.getBankCardImage());
        }
    }
}
