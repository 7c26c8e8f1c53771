/*
 * Runs the withdrawal screen. It fetches the current lawyer's balance, the minimum and maximum
 * withdrawal and the first bank card. It then checks every change to the amount field against
 * those figures and enables submit only for an amount inside all three bounds. The fetch callback
 * fills all_money, min_money, max_money and card_id, and the text watcher and submit handler read
 * them. Until a fetch succeeds these hold 0 and null, so any positive amount counts as over the
 * balance and submit stays disabled. A submit the server accepts replaces this screen with the
 * withdrawal log.
 */
package com.rennera.mit.songwuyou;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

/**
 * 提现
 */
public class LawyerPresentationActivity extends BaseActivity {
    //banklogo
    private ImageView iv_bank_logo;
    //标题
    private RelativeLayout rl_header;
    //银行名称
    private TextView tv_bank_information;
    //银行余额
    private TextView tv_all_money;
    //全部提现
    private TextView tv_presentation_all;
    //金额输入框
    private EditText et_money;
    //提交
    private Button btn_submit;
    //提现日志
    private TextView tv_presentation_log;
    //清空
    private ImageView iv_clear;

    //总金额
    private double all_money;
    //最小提现金额
    private double min_money;
    //最大提现金额
    private double max_money;
    //银行卡号
    private String card_number;
    //银行名称
    private String band_name;
    //银行ID
    private String card_id;
    //银行logo图片地址
    private String band_logo;
    //到账时间
    private String withdrawalTime;

    //是否超过可提现金额
    private boolean is_over_upper;

    @Override
    public void initViews() {
        // Gives the header a top margin equal to the status bar height so it starts below the
        // status bar; the cast throws unless the header's parent is a LinearLayout.
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);

        tv_bank_information = (TextView) findViewById(R.id.tv_bank_information);
        tv_all_money = (TextView) findViewById(R.id.tv_all_money);
        tv_presentation_all = (TextView) findViewById(R.id.tv_presentation_all);
        et_money = (EditText) findViewById(R.id.et_money);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_presentation_log = (TextView) findViewById(R.id.tv_presentation_log);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_bank_logo = (ImageView) findViewById(R.id.iv_bank_logo);
        // Starts disabled; only the text watcher's in-range branch turns it on, and tapping it
        // turns it off again.
        btn_submit.setEnabled(false);
    }

    @Override
    public int setLayout() {
        // Status bar style is set here, before the layout id is handed back.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_lawyer_presentation;
    }

    /**
     * Closes this screen; the View parameter gives it the form a click handler needs.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        getBankCardData();
    }

    /**
     * Posts the current user id and reads the balance, limits, arrival time and card from the
     * reply's "entity" object.
     */
    private void getBankCardData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.lawyer-service.example/app/ptBankCardUser/byRefId", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On a network failure only the message is shown; the fields keep 0 and null, so
                // submit stays refused.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Dropped after the screen is destroyed (instance is then null), as the image
                // loader refuses a destroyed activity.
                if (instance == null) {
                    return;
                }
                String entity = DataUtils.getJsonObjectString(response, "entity");
                try {
                    JSONObject jsonObject = new JSONObject(entity);
                    all_money = jsonObject.getDouble("balance");
                    min_money = jsonObject.getDouble("minMoney");
                    max_money = jsonObject.getDouble("maxMoney");
                    // With a minimum of 100.0 and a maximum of 5000.0 the hint reads
                    // "100.0~5000.0", as doubles always print with a decimal part.
                    et_money.setHint(min_money + "~" + max_money);
                    withdrawalTime = jsonObject.getString("withdrawalTime");
                    // Only the first card in the list is used. An empty list throws JSONException,
                    // which is caught below after the balance and limits are already set; card_id
                    // then stays null and submit refuses to send.
                    JSONObject jsonObject1 = jsonObject.getJSONArray("list").getJSONObject(0);
                    card_number = jsonObject1.getString("bankCardUserNumber");
                    card_id = jsonObject1.getString("bankCardUserId");
                    band_name = jsonObject1.getString("bankCardName");
                    band_logo = jsonObject1.getString("bankCardImage");
                    // A card number of "12345678" shows as the bank name followed by "5678" in
                    // full-width parentheses; a number of four or fewer characters leaves the bank
                    // text as it was.
                    if (card_number.length() > 4) {
                        tv_bank_information.setText(band_name + "（" + card_number.substring(card_number.length() - 4)  + "）");
                    }
                    // Balance prints as a Java double, so 1200 shows as "余额1200.0元".
                    tv_all_money.setText("余额" + all_money + "元");
                    // A dark vertical gradient fills the logo view until the image has loaded.
                    Glide.with(instance).load(band_logo).placeholder(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.rgb(80, 80, 80), Color.rgb(48, 48, 48)})).into(iv_bank_logo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("未获取到银行卡信息！");
                }
            }
        });
    }

    @Override
    public void initActions() {
        tv_presentation_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the balance in the field, e.g. "1200.0". This fires the text watcher, so
                // the amount is still checked against the minimum and maximum before submit is
                // enabled.
                et_money.setText("" + all_money);
                Utils.setEditTextLastPosition(et_money);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // card_id is set only after a fetch that reached the card list, so this guards
                // submits made before that or after a failed fetch.
                if (card_id == null) {
                    Utils.toast("未获取到银行卡信息！");
                    return;
                }
                // Disabled until the reply, so a second tap sends no second withdrawal.
                btn_submit.setEnabled(false);
                submitData();
            }
        });

        tv_presentation_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the log on top of this screen without closing it.
                Utils.goActivity(instance, LawyerPresentationLogActivity.class);
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field runs the watcher's empty branch, which disables submit.
                et_money.setText("");
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and a lone point are tested first so that Double.valueOf is never
                // given them. Zero amounts restore the balance line and keep submit disabled.
                if (Utils.isEmpty(s.toString()) || s.toString().equals(".") || s.toString().equals("0.") || Double.valueOf(s.toString()) == 0) {
                    tv_all_money.setText("余额" + all_money + "元");
                    tv_all_money.setTextColor(getResources().getColor(R.color.black_text));
                    is_over_upper = false;
                    btn_submit.setEnabled(false);
                } else {
                    // Bounds are tested in order: balance, then minimum, then maximum, and the
                    // first failure sets the message. With balance 500, min 100 and max 5000, an
                    // entry of 800 reports over balance, 50 reports below minimum, and 300 enables
                    // submit. Only the balance branch sets is_over_upper.
                    if (Double.valueOf(s.toString()) > all_money) {
                        tv_all_money.setTextColor(getResources().getColor(R.color.over_presentation_tips));
                        tv_all_money.setText("金额已超过可提现余额");
                        is_over_upper = true;
                        btn_submit.setEnabled(false);
                    } else if (Double.valueOf(s.toString()) < min_money) {
                        tv_all_money.setTextColor(getResources().getColor(R.color.over_presentation_tips));
                        tv_all_money.setText("金额小于最低可提现金额");
                        btn_submit.setEnabled(false);
                    } else if (Double.valueOf(s.toString()) > max_money) {
                        tv_all_money.setTextColor(getResources().getColor(R.color.over_presentation_tips));
                        tv_all_money.setText("金额大于最高可提现金额");
                        btn_submit.setEnabled(false);
                    } else {
                        tv_all_money.setText("余额" + all_money + "元");
                        tv_all_money.setTextColor(getResources().getColor(R.color.black_text));
                        is_over_upper = false;
                        // Reached only when the amount is positive and within the balance, the
                        // minimum and the maximum.
                        btn_submit.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Sends the amount exactly as typed, not reformatted, together with the card id and user id.
     */
    private void submitData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        params.put("withdrawalMoney", et_money.getEditableText().toString());
        params.put("refBankCardUser", card_id);
        OkhttpUtil.okHttpPost("https://www.lawyer-service.example/app/LawyersWithdrawal/save", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
                // Turns submit back on after a network failure so the same amount can be sent
                // again.
                btn_submit.setEnabled(true);
            }

            @Override
            public void onResponse(String response) {
                // A refusal in the body shows the server's message and the screen stays; otherwise
                // success is shown and this screen is replaced with the log.
                if (DataUtils.toastIfFailed(response)) {
                    btn_submit.setEnabled(true);
                    return;
                }
                Utils.toast("提交成功！");
                // Not when the screen was already closed (instance is then null).
                if (instance != null) {
                    Utils.goActivityAndFinish(instance, LawyerPresentationLogActivity.class);
                }
            }
        });
    }


}
