/*
 * Lets the user pick an express company from a server list that is sorted and indexed by the first
 * letter of each name's spelling. getExpressCompanyData posts to the server and parses the
 * "entity" array. filledData tags each company with an uppercase letter, or "#" when the first
 * character is not A to Z, and collects those letters in sortStrings. The company list is then
 * sorted, the letters are sorted and given to the side bar, and the adapter is refreshed. Touching
 * a side bar letter jumps to its first row. Typed text narrows the list through filterData, and a
 * tapped row is returned under TAG with RESULT_OK. initViews must run first, because every later
 * step uses the views, characterParser and the comparators it creates.
 */
package com.rennera.mit.songwuyou;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.ExpressSortAdapter;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.ExpressCompany;
import com.rennera.mit.songwuyou.customView.SideBar;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.CharacterParser;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.ExpressPinyinComparator;
import com.rennera.mit.songwuyou.utils.SideBarPinyinComparator;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SelectExpressActivity extends BaseActivity {
    private EditText et_filter;
    private SideBar sideBar;
    private ListView lv_detention;
    private RelativeLayout rl_header;

    /**
     * Closes the screen; its public single-View signature is the form an android:onClick attribute
     * calls.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    /**
     * Extra key under which the chosen ExpressCompany is returned to the caller.
     */
    public static final String TAG = "select_express";
    /**
     * Full, unfiltered company list; filterData always starts from it.
     */
    private List<ExpressCompany> expressCompanys;
    private ExpressSortAdapter mAdapter;
    private CharacterParser characterParser;
    private ExpressPinyinComparator pinyinComparator;
    private SideBarPinyinComparator sideBarPinyinComparator;
    /**
     * Distinct index letters, including "#", found in the loaded names; sorted before being handed
     * to the side bar.
     */
    List<String> sortStrings;

    {
        expressCompanys = new ArrayList<>();
        sortStrings = new ArrayList<>();
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // The cast requires the header's parent to be a LinearLayout; the margin equal to the
        // status bar height keeps the header below the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new ExpressPinyinComparator();
        sideBarPinyinComparator = new SideBarPinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        lv_detention = (ListView) findViewById(R.id.lv_detention);
        et_filter = (EditText) findViewById(R.id.et_filter);

    }

    @Override
    public void initDatas() {
        getExpressCompanyData();
        mAdapter = new ExpressSortAdapter(instance, expressCompanys);
        lv_detention.setAdapter(mAdapter);
    }

    private void getExpressCompanyData() {
        Map<String, String> params = new HashMap<>();
        OkhttpUtil.okHttpPost("https://www.service.example/app/appPtLogistics/list", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String string = DataUtils.getJsonArrayString(response, "entity");
                if (!Utils.isEmpty(string)) {
                    List<ExpressCompany> expressCompanys
                            = GsonUtils.getInstanct().fromJson(string, new TypeToken<LinkedList<ExpressCompany>>() {
                    }.getType());
                    if (expressCompanys != null) {
                        // filledData changes the parsed list in place and returns that same list,
                        // which becomes the new master list.
                        SelectExpressActivity.this.expressCompanys = filledData(expressCompanys);
                        Collections.sort(SelectExpressActivity.this.expressCompanys, pinyinComparator);
                        // Letters are gathered in first-seen order, so they are sorted here before
                        // the side bar shows them.
                        Collections.sort(sortStrings, sideBarPinyinComparator);
                        sideBar.setLetter(sortStrings);
                        mAdapter.updateListView(SelectExpressActivity.this.expressCompanys);
                    }
                }
            }
        });
    }

    private List<ExpressCompany> filledData(List<ExpressCompany> expressCompanys) {
        for (int i = 0; i < expressCompanys.size(); i++) {
            // Takes the first character of the name's spelling from characterParser; this expects
            // a non-empty spelling for every name.
            String firstChar = characterParser.getSelling(expressCompanys.get(i).getLogisticsName()).substring(0, 1);
            firstChar = firstChar.toUpperCase();
            // Example: spelling "abc" gives "a", which becomes "A" and matches, so the tag is "A";
            // spelling "123" gives "1", which does not match, so the tag is "#".
            if (firstChar.matches("[A-Z]")) {
                expressCompanys.get(i).setSortLetters(firstChar.toUpperCase());
                // The contains check keeps each letter once; sortStrings is never cleared, so
                // letters from earlier responses stay in it.
                if (!sortStrings.contains(firstChar)) {
                    sortStrings.add(firstChar);
                }
            } else {
                expressCompanys.get(i).setSortLetters("#");
                if (!sortStrings.contains("#")) {
                    sortStrings.add("#");
                }
            }
        }
        return expressCompanys;
    }

    @Override
    public void initActions() {
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> {
            // 该字母首次出现的位置
            int position = mAdapter.getPositionForSection(s.charAt(0));
            // -1 means no row carries that letter, so the list is left where it is.
            if (position != -1) {
                lv_detention.setSelection(position);
            }
        });

        lv_detention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpressCompany item = (ExpressCompany) parent.getAdapter().getItem(position);
                Intent resultIntent = new Intent();
                resultIntent.putExtra(TAG, item);
                // The caller reads the company under the TAG key.
                setResult(RESULT_OK, resultIntent);
                instance.finish();
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every edit, so the list follows the text as it is typed.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_select_express;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<ExpressCompany> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // With empty input the master list itself is used, so the sort below reorders
            // expressCompanys directly.
            filterDateList = expressCompanys;
        } else {
            filterDateList.clear();
            for (ExpressCompany sortModel : expressCompanys) {
                String name = sortModel.getLogisticsName();
                // A row matches if the typed text appears anywhere in the name, or if the name's
                // spelling starts with it; both checks are case-sensitive, e.g. "ab" matches a
                // name spelled "abc" but "AB" does not.
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateListView(filterDateList);
    }

}
