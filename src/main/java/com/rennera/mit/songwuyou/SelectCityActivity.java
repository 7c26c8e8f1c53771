/*
 * Lets the user pick a city, either from a backend list grouped by first letter or from the Baidu
 * location service, and returns it as a City extra under TAG with RESULT_OK. The network response
 * is parsed into cities. filledData tags each city with a sort letter and gathers the distinct
 * letters into sortStrings, and both lists are sorted before reaching the SideBar and the
 * CitySortAdapter. Typing in the filter rebuilds the shown list from cities, and touching a side
 * bar letter jumps the list to that letter's first row. Location runs from onStart to onStop, and
 * its result is kept in locationCity for the current-city row.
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
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.CitySortAdapter;
import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.City;
import com.rennera.mit.songwuyou.customView.SideBar;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.CharacterParser;
import com.rennera.mit.songwuyou.utils.CityPinyinComparator;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.SideBarPinyinComparator;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SelectCityActivity extends BaseActivity {
    public static final String TAG = "select_city";
    private RelativeLayout rl_header;
    private SideBar sideBar;
    private ListView lv_city;
    private EditText et_filter;
    private TextView tv_current_city;
    private LinearLayout ll_location_city;

    private CharacterParser characterParser;
    private SideBarPinyinComparator sideBarPinyinComparator;
    private CityPinyinComparator pinyinComparator;

    private List<City> cities = new ArrayList<>();
    private CitySortAdapter mAdapter;
    /**
     * Stays null until the location listener gets a usable fix; the current-city click handler
     * uses that to tell "still locating" apart from a real result.
     */
    private City locationCity;

    /**
     * Holds the distinct sort letters collected by filledData, which are sorted and handed to the
     * side bar.
     */
    List<String> sortStrings = new ArrayList<>();
    private LocationService locationService;

    @Override
    public void initViews() {
        rl_header = (RelativeLayout)findViewById(R.id.rl_header);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance),0 ,0);
        rl_header.setLayoutParams(layoutParams);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new CityPinyinComparator();
        sideBarPinyinComparator = new SideBarPinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        lv_city = (ListView) findViewById(R.id.lv_city);
        et_filter = (EditText) findViewById(R.id.et_filter);
        tv_current_city = (TextView)findViewById(R.id.tv_current_city);
        ll_location_city = (LinearLayout)findViewById(R.id.ll_location_city);
    }

    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        getCityData();
        // The adapter is built over the field's initial empty list. The response handler later
        // replaces the field and passes the new list in through updateListView.
        mAdapter = new CitySortAdapter(instance, cities);
        lv_city.setAdapter(mAdapter);
    }

    private void getCityData(){
        String url = "https://www.backend.example/app/appPtPoliceByCityAndName/ref";
        Map<String, String> param = new HashMap<>();
        OkhttpUtil.okHttpPost(url, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // The cities sit in the "ptCities" array inside the "entity" object, so the object
                // is extracted first.
                String data = DataUtils.getJsonObjectString(response, "entity");
                String cityData = DataUtils.getJsonArrayString(data, "ptCities");
                // If the "ptCities" array is missing, the current list is kept.
                if (!Utils.isEmpty(cityData)){
                    List<City> cities = GsonUtils.getInstanct().fromJson(cityData, new TypeToken<LinkedList<City>>(){}.getType());
                    if (cities != null){
                        // The field is replaced rather than appended to, so the filter and the
                        // location match then search only the latest response.
                        SelectCityActivity.this.cities = filledData(cities);
                        Collections.sort(SelectCityActivity.this.cities, pinyinComparator);
                        // The letters are sorted on their own so the side bar shows them in order.
                        Collections.sort(sortStrings, sideBarPinyinComparator);
                        sideBar.setLetter(sortStrings);
                        mAdapter.updateListView(SelectCityActivity.this.cities);
                    }
                }
            }
        });
    }

    /**
     * Sets each city's sort letter from the first character of the spelling that getSelling
     * returns for its name, uppercased. A spelling starting with "b" gives "B"; a first character
     * outside A to Z gives "#". Each letter is added to sortStrings once, checked with contains.
     * The list is changed in place and returned.
     */
    private List<City> filledData(List<City> cities) {
        for (int i = 0; i < cities.size(); i++) {
            String letter = characterParser.getSelling(cities.get(i).getCityName()).substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                cities.get(i).setSortLetters(letter.toUpperCase());
                if (!sortStrings.contains(letter)){
                    sortStrings.add(letter);
                }
            } else {
                cities.get(i).setSortLetters("#");
                if (!sortStrings.contains("#")){
                    sortStrings.add("#");
                }
            }
        }
        return cities;
    }

    @Override
    public void initActions() {
        ll_location_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null locationCity means no usable fix has arrived yet, so a waiting message is
                // shown instead of returning a result.
                if (locationCity == null){
                  Utils.toast("城市定位中...");
                }else {
                    if (cities == null || cities.size() == 0){
                        Utils.toast("当前城市未开通服务！");
                    }else {
                        boolean isOpen = false;
                        for (City city : cities){
                            // The match needs exactly equal names. On a match, the backend city id
                            // overwrites the code set by the location service, so the caller
                            // receives the backend's id.
                            if (city.getCityName().equals(locationCity.getCityName())){
                                isOpen = true;
                                locationCity.setCityId(city.getCityId());
                                break;
                            }
                        }
                        if (isOpen){
                            Intent i = new Intent();
                            i.putExtra(TAG, locationCity);
                            setResult(RESULT_OK, i);
                            instance.finish();
                        }else {
                            Utils.toast("当前城市未开通服务！");
                        }
                    }
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // row has that section, and the list is left where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_city.setSelection(position);
                }

            }
        });

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter, so after filtering the city returned is still
                // the one shown at that position.
                City city = (City) parent.getAdapter().getItem(position);
                Intent i = new Intent();
                i.putExtra(TAG, city);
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
                // The filter runs on every text change, and each keystroke rebuilds the shown list
                // from the full cities list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * An empty filter shows the whole list. Otherwise a city is kept if its name contains the text
     * anywhere or its getSelling spelling starts with it, so the text "bei" matches a name spelled
     * "beijing". Both checks are case-sensitive. The matches are re-sorted before they reach the
     * adapter.
     */
    private void filterData(String filterStr) {
        List<City> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // Here the shown list is cities itself, so the sort below reorders the field in place.
            filterDateList = cities;
        } else {
            filterDateList.clear();
            for (City sortModel : cities) {
                String name = sortModel.getCityName();
                if (name.indexOf(filterStr) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateListView(filterDateList);
    }

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_select_city;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startLocation();
    }

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location or a server-error type counts as a failure; any other type is
            // treated as a fix. The service is stopped after the first usable fix.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                locationCity = new City();
                locationCity.setCityName(location.getCity());
                locationCity.setCityId(location.getCityCode());
                tv_current_city.setText(location.getCity());
                locationService.stop();
            }else {
                tv_current_city.setText("定位失败");
            }
        }
    };

    private void startLocation() {
        // The service is shared through App. mListener is registered here and removed in onStop,
        // so each onStart is paired with one onStop.
        locationService = ((App) getApplication()).locationService;
        locationService.registerListener(mListener);
        // A missing "from" extra reads as 0, which selects the default option, and 1 selects
        // getOption. Any other value keeps whatever option the service already has.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }

        locationService.start();
    }

    @Override
    protected void onStop() {
        // Unregistering before stopping means mListener receives no more fixes once the screen is
        // stopped.
        locationService.unregisterListener(mListener); // 注销掉监听
        locationService.stop();
        super.onStop();
    }
}
