/*
 * Shows the signed-in user's profile screen: name, avatar, a verified or unverified badge, and
 * shortcuts to order lists, account, invites, help and legal pages. initViews must run before
 * initDatas and initActions, since both use the views it binds. Each onResume posts the user id to
 * the info endpoint and overwrites the name, avatar and badge with the server's fields. That
 * response also fills userState, userPerfect, additStatus and failReason, which the
 * unverified-badge click handler reads later to choose how to open the verification screen.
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {

    private RelativeLayout rl_header, rl_about, rl_help, rl_myinvite, rl_law_rules;
    private LinearLayout ll_my_account;
    private TextView tv_check_all_order, tv_user_name, tv_auth, tv_unauth;
    private LinearLayout ll_no_pay, ll_no_receive, ll_in_deal, ll_no_comment;
    private ImageView iv_avatar;
    private String avatar_url;

    /**
     * All three stay -1 until the first successful response; at -1 none of the unverified-badge
     * branches match, so a click before then does nothing.
     */
    private int userState = -1, userPerfect = -1, additStatus = -1;
    /**
     * Filled from additMsg and forwarded to the verification screen only when additStatus is 1.
     */
    private String failReason = "";

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_user_center;
    }

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        // The cast requires rl_header's parent to be a LinearLayout, or it throws
        // ClassCastException; the top margin equal to the status bar height keeps the header below
        // the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);

        tv_auth = findViewById(R.id.tv_auth);
        tv_unauth = findViewById(R.id.tv_unauth);
        rl_about = findViewById(R.id.rl_about);
        rl_help = findViewById(R.id.rl_help);
        ll_my_account = findViewById(R.id.ll_my_account);
        tv_check_all_order = findViewById(R.id.tv_check_all_order);
        tv_user_name = findViewById(R.id.tv_user_name);
        rl_myinvite = findViewById(R.id.rl_myinvite);


        /*订单*/
        ll_no_pay = findViewById(R.id.ll_no_pay);
        ll_no_receive = findViewById(R.id.ll_no_receive);
        ll_in_deal = findViewById(R.id.ll_in_deal);
        ll_no_comment = findViewById(R.id.ll_no_comment);

        rl_law_rules = findViewById(R.id.rl_law_rules);
        iv_avatar = findViewById(R.id.iv_avatar);
    }

    /**
     * The public (View) signature is the form an XML onClick attribute needs.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        tv_user_name.setText(Utils.getCurrentUserName());
        // Cached value shown until the server answers: 2 shows the verified badge, any other value
        // the unverified one; the response later applies the same rule to additStatus.
        int checkStatus = Utils.getCheckStatus();
        if (checkStatus == 2) {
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
        // Runs on every resume, so changes made on screens opened from here appear on return.
        getUserInformation();
    }

    private void getUserInformation() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.app-host.example/app/tpUser/info", params, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                // On failure only a toast is shown; the fields keep whatever the last successful
                // response set.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String jsonObjectString = DataUtils.getJsonObjectString(response, "entity");

                try {
                    // Any missing key makes getString or getInt throw, jumping to the catch;
                    // fields assigned before that key keep their new values while the views stay
                    // unchanged, e.g. a missing additMsg leaves userState and additStatus updated
                    // but the badge not redrawn.
                    JSONObject userInfo = new JSONObject(jsonObjectString);
                    avatar_url = userInfo.getString("headImg");
                    String userName = userInfo.getString("userInfoName");

                    userState = userInfo.getInt("userState");
                    userPerfect = userInfo.getInt("userPerfect");
                    additStatus = userInfo.getInt("additStatus");
                    failReason = userInfo.getString("additMsg");

                    // A state of 1 (frozen) or 2 (deleted) exits the app's activities and sends
                    // the user to the password login screen.
                    if (userState == 1){
                        Utils.toast("本账户被冻结！");
                        App.getInstance().exit();
                        Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
                    }
                    if (userState == 2){
                        Utils.toast("本账户被删除！");
                        App.getInstance().exit();
                        Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
                    }

                    tv_user_name.setText(userName);
                    if (iv_avatar != null && avatar_url != null) {
                        // The default avatar shows while the image loads.
                        Glide.with(instance).load(avatar_url).placeholder(R.mipmap.icon_avatar_default).into(iv_avatar);
                    }

                    // Same rule as initDatas, but driven by the server's additStatus instead of
                    // the cached check status.
                    if (additStatus == 2) {
                        tv_auth.setVisibility(View.VISIBLE);
                        tv_unauth.setVisibility(View.GONE);
                    } else {
                        tv_auth.setVisibility(View.GONE);
                        tv_unauth.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initActions() {
        // Each order shortcut passes its own integer to go2OrderList (7, 1, 2, 5); the all-orders
        // link further down passes 0.
        ll_no_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOrderActivity.go2OrderList(instance, 7);
            }
        });
        ll_no_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOrderActivity.go2OrderList(instance, 1);
            }
        });
        ll_in_deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOrderActivity.go2OrderList(instance, 2);
            }
        });
        ll_no_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOrderActivity.go2OrderList(instance, 5);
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
                Intent intent = new Intent(instance, MyAccountActivity.class);
                // avatar_url is still null if no info response has arrived yet.
                intent.putExtra("avatar_url", avatar_url);
                instance.startActivity(intent);
            }
        });
        tv_check_all_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOrderActivity.go2OrderList(instance, 0);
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
                // Legal and help pages open in the in-app browser with a fixed title and page
                // address.
                CommonBrowser.go2Browser(instance, "法律条例", "http://www.app-host.example/0636e354fa2f6efd2fe27f0202d6a55c_0_8.html");
            }
        });
        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBrowser.go2Browser(instance, "帮助", "http://www.app-host.example/cU5ZBNIjCK1vxFeclFocuevOaON6qz5W_0_4.html");
            }
        });
        tv_unauth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userPerfect is checked first, so it wins over additStatus: with userPerfect 1
                // and additStatus 1 the screen opens with no extras and no failReason. Otherwise
                // additStatus 1 sends check_status 1 plus failReason, 0 sends check_status 0, and
                // any other value opens nothing.
                if (userPerfect == 1) {
                    Utils.goActivity(instance, UserRealNameAuthenticationActivity.class);
                } else if (additStatus == 1) {//拒绝
                    Intent intent = new Intent(instance, UserRealNameAuthenticationActivity.class);
                    intent.putExtra("check_status", 1);
                    intent.putExtra("failReason",failReason);
                    instance.startActivity(intent);
                } else if (additStatus == 0) {//待审核
                    Intent intent = new Intent(instance, UserRealNameAuthenticationActivity.class);
                    intent.putExtra("check_status", 0);
                    instance.startActivity(intent);
                }
            }
        });
    }


}
