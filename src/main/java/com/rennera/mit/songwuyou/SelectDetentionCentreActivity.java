/*
 * Lets the user pick a detention centre from a backend list grouped by the first letter of each
 * centre's name, and returns it as a DetentionCentre extra under TAG with RESULT_OK. The
 * response's "ptPolice" array is parsed into detentionCentres. filledData tags each entry with a
 * sort letter and collects the distinct letters in sortStrings, and both are sorted before
 * reaching the SideBar and the SortAdapter. The filter box rebuilds the shown list from
 * detentionCentres on every change, and touching a side bar letter scrolls to that letter's first
 * row.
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
import com.rennera.mit.songwuyou.adapter.SortAdapter;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.DetentionCentre;
import com.rennera.mit.songwuyou.customView.SideBar;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.CharacterParser;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.PinyinComparator;
import com.rennera.mit.songwuyou.utils.SideBarPinyinComparator;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SelectDetentionCentreActivity extends BaseActivity {
    public static final String TAG = "select_detention_centre";
    private RelativeLayout rl_header;
    private SideBar sideBar;
    private ListView lv_detention;
    private EditText et_filter;

    private CharacterParser characterParser;
    private SideBarPinyinComparator sideBarPinyinComparator;
    private PinyinComparator pinyinComparator;

    private List<DetentionCentre> detentionCentres = new ArrayList<>();
    private SortAdapter mAdapter;
    /**
     * Holds the distinct sort letters found by filledData, which are sorted and passed to the side
     * bar.
     */
    List<String> sortStrings = new ArrayList<>();

    @Override
    public void initViews() {
        rl_header = (RelativeLayout)findViewById(R.id.rl_header);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance),0 ,0);
        rl_header.setLayoutParams(layoutParams);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBarPinyinComparator = new SideBarPinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        lv_detention = (ListView) findViewById(R.id.lv_detention);
        et_filter = (EditText) findViewById(R.id.et_filter);
    }

    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        getDetentionCenterData();
        // The adapter is built over the initial empty list. The response handler later swaps in
        // the parsed list through updateListView.
        mAdapter = new SortAdapter(instance, detentionCentres);
        lv_detention.setAdapter(mAdapter);

    }

    private void getDetentionCenterData(){
        // The request goes to the same endpoint as the city screen, but here the "ptPolice" array
        // inside the "entity" object is read.
        String url = "https://www.backend.example/app/appPtPoliceByCityAndName/ref";
        Map<String, String> param = new HashMap<>();
        OkhttpUtil.okHttpPost(url, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String data = DataUtils.getJsonObjectString(response, "entity");
                String detentionCentreData = DataUtils.getJsonArrayString(data, "ptPolice");
                // If the "ptPolice" array is missing, the list is left unchanged.
                if (!Utils.isEmpty(detentionCentreData)){
                    List<DetentionCentre> detentionCentres = GsonUtils.getInstanct().fromJson(detentionCentreData, new TypeToken<LinkedList<DetentionCentre>>(){}.getType());
                    if (detentionCentres != null){
                      // The field is replaced, so filtering afterwards works on the latest
                      // response only.
                      SelectDetentionCentreActivity.this.detentionCentres = filledData(detentionCentres);
                        Collections.sort(SelectDetentionCentreActivity.this.detentionCentres, pinyinComparator);
                        // The letters are sorted on their own so the side bar lists them in order.
                        Collections.sort(sortStrings, sideBarPinyinComparator);
                      sideBar.setLetter(sortStrings);
                      mAdapter.updateListView(SelectDetentionCentreActivity.this.detentionCentres);
                    }
                }
            }
        });
    }

    /**
     * Sets each centre's sort letter from the first character of the spelling that getSelling
     * returns for its police name, uppercased. A spelling starting with "s" gives "S", and
     * anything outside A to Z gives "#". Each letter enters sortStrings once. The list is changed
     * in place and returned.
     */
    private List<DetentionCentre> filledData(List<DetentionCentre> detentionCentres) {
        for (int i = 0; i < detentionCentres.size(); i++) {
            String letter = characterParser.getSelling(detentionCentres.get(i).getPoliceName()).substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                detentionCentres.get(i).setSortLetters(letter.toUpperCase());
                if (!sortStrings.contains(letter)){
                    sortStrings.add(letter);
                }
            } else {
                detentionCentres.get(i).setSortLetters("#");
                if (!sortStrings.contains("#")){
                    sortStrings.add("#");
                }
            }
        }
        return detentionCentres;
    }

    @Override
    public void initActions() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the letter is used. A result of -1 means no row has
                // that section, and the list does not scroll.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_detention.setSelection(position);
                }

            }
        });

        lv_detention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so the returned centre matches the row shown
                // even when the list is filtered.
                DetentionCentre item = (DetentionCentre) parent.getAdapter().getItem(position);
                Intent i = new Intent();
                i.putExtra(TAG, item);
                setResult(RESULT_OK, i);
                instance.finish();
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters from the full detentionCentres list.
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
        return R.layout.activity_select_detention_centre;
    }
    /**
     * An empty filter shows every centre. Otherwise a centre is kept if its police name contains
     * the text or its getSelling spelling starts with it; both checks are case-sensitive. The
     * matches are sorted with pinyinComparator before the adapter gets them.
     */
    private void filterData(String filterStr) {
        List<DetentionCentre> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // The shown list is the field itself here, so the sort below reorders detentionCentres
            // in place.
            filterDateList = detentionCentres;
        } else {
            filterDateList.clear();
            for (DetentionCentre sortModel : detentionCentres) {
                String name = sortModel.getPoliceName();
                if (name.indexOf(filterStr) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateListView(filterDateList);
    }
}
