/*
 * Shows the lawyer's own account hub: a header with name, avatar and verification badge, counts of
 * services and reviews, the balance, and rows that open other screens. initDatas fills the name
 * and badge from locally held values. Each onResume posts the current user id to the user-info
 * endpoint, and the reply sets those same views again along with the avatar, counts and balance.
 * The avatar URL from the latest reply is kept in a field and handed to the account screen when
 * that row is tapped.
 */
package com.rennera.mit.songwuyou;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerCenterActivity extends BaseActivity {

    private RelativeLayout rl_header, rl_about, rl_help, rl_myinvite, rl_law_rules;
    private LinearLayout ll_my_account, ll_service, ll_comment, ll_money;
    private ImageView iv_avatar;
    private TextView tv_auth, tv_unauth;

    /**
     * Holds headImg from the most recent parsed reply and stays null until one arrives; the
     * account row forwards it as an extra.
     */
    private String avatar_url;
    private TextView tv_user_name;
    private TextView tv_service;
    private TextView tv_comment;
    private TextView tv_balance;

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // The cast needs rl_header's parent to be a LinearLayout. A top margin equal to the status
        // bar height keeps the header from sitting under the bar.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        ll.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(ll);

        tv_auth = (TextView) findViewById(R.id.tv_auth);
        tv_unauth = (TextView) findViewById(R.id.tv_unauth);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        ll_my_account = (LinearLayout) findViewById(R.id.ll_my_account);
        ll_service = (LinearLayout) findViewById(R.id.ll_service);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_service = (TextView) findViewById(R.id.tv_service);
        rl_help = (RelativeLayout) findViewById(R.id.rl_help);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        rl_myinvite = (RelativeLayout) findViewById(R.id.rl_myinvite);
        rl_law_rules = (RelativeLayout) findViewById(R.id.rl_law_rules);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
    }

    /**
     * Public with a single View argument, the form Android's android:onClick layout attribute
     * needs; it only closes this screen.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        tv_user_name.setText(Utils.getCurrentUserName());
        // Check status 2 shows the verified label and hides the unverified one. Any other value
        // shows the unverified label, which initActions makes the way into verification.
        if (Utils.getCheckStatus() == 2) {
            tv_auth.setVisibility(View.VISIBLE);
            tv_unauth.setVisibility(View.GONE);
        } else {
            tv_auth.setVisibility(View.GONE);
            tv_unauth.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the counts and balance refresh after a visit to
        // any screen opened from here.
        getUserCenterData();
    }

    private void getUserCenterData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.lawapp.example/app/tpUser/info", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen is destroyed (instance is then null) is
                // dropped: the image loader refuses a destroyed activity.
                if (instance == null) {
                    return;
                }
                // Every key is read before any view is touched, so a missing or mistyped field
                // throws JSONException and leaves all views as they were. avatar_url is assigned
                // first, so in that case it may already hold the new value.
                String data = DataUtils.getJsonObjectString(response, "entity");
                try {
                    JSONObject object = new JSONObject(data);
                    avatar_url = object.getString("headImg");
                    String username = object.getString("userInfoName");
                    int userState = object.getInt("userState");
                    int additStatus = object.getInt("additStatus");
                    int serviceCount = object.getInt("myServiceCount");
                    int evaluationCount = object.getInt("myEvaluationCount");
                    double balance = object.getDouble("balance");

                    // Frozen (1) and deleted (2) accounts get a message, the app-wide exit and the
                    // password login screen. Execution then continues and fills the views of this
                    // finishing screen.
                    if (userState == 1) {
                        Utils.toast("本账户被冻结！");
                        App.getInstance().exit();
                        Utils.goActivityAndFinish(instance,LoginByPasswordActivity.class);
                    }
                    if (userState == 2) {
                        Utils.toast("本账户被删除！");
                        App.getInstance().exit();
                        Utils.goActivityAndFinish(instance,LoginByPasswordActivity.class);
                    }

                    tv_user_name.setText(username);
                    // The default avatar placeholder shows until the download completes.
                    if (avatar_url != null && iv_avatar != null)
                        Glide.with(instance).load(avatar_url).placeholder(R.mipmap.icon_avatar_default).into(iv_avatar);


                    // Same badge rule as initDatas, now driven by the server's additStatus instead
                    // of the locally stored check status.
                    if (additStatus == 2) {
                        tv_auth.setVisibility(View.VISIBLE);
                        tv_unauth.setVisibility(View.GONE);
                    } else {
                        tv_auth.setVisibility(View.GONE);
                        tv_unauth.setVisibility(View.VISIBLE);
                    }

                    // Concatenating with an empty string uses Java's default number formatting, so
                    // a balance of 100 shows as 100.0 and 12.5 as 12.5. The counts show as plain
                    // integers.
                    tv_balance.setText("" + balance);
                    tv_comment.setText("" + evaluationCount);
                    tv_service.setText("" + serviceCount);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initActions() {
        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, LawyerCommentsActivity.class);
            }
        });
        ll_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, LawyerServicesActivity.class);
            }
        });
        rl_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, AboutActivity.class);
            }
        });
        ll_my_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built by hand here, unlike the other rows, so the avatar URL can
                // travel with it. It is null if no reply has been parsed yet.
                Intent intent = new Intent(instance, MyAccountActivity.class);
                intent.putExtra("avatar_url", avatar_url);
                instance.startActivity(intent);
            }
        });
        rl_myinvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, MyInviteActivity.class);
            }
        });
        rl_law_rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go2Browser takes a page title and an address; this row and the help row each
                // open a fixed page.
                CommonBrowser.go2Browser(instance, "法律条例", "http://www.lawapp.example/0636e354fa2f6efd2fe27f0202d6a55c_0_8.html");

            }
        });
        ll_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, LawyerMoneyDetailActivity.class);
            }
        });
        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonBrowser.go2Browser(instance, "帮助", "http://www.lawapp.example/cU5ZBNIjCK1vxFeclFocuevOaON6qz5W_0_4.html");
            }
        });
        tv_unauth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one uses goActivityAndFinish rather than goActivity.
                Utils.goActivityAndFinish(instance, LawyerRealNameAuthenticationActivity.class);
            }
        });
    }

    @Override
    public int setLayout() {
        // Status bar styling is applied here, before the layout id is returned.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_lawyer_center;
    }
}
