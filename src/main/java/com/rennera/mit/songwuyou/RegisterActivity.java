/*
 * Collects a phone number, an SMS code, a password and an optional invitation code, checks them
 * locally, and posts them to the server, opening password login on success. Verification code
 * timing is shared by the phone field's watcher, getMessageCode's reply and TimeCount.onFinish,
 * which coordinate through isCountingDown and messageTimeCount. The time of the last request lives
 * in App.lastGetMessageTimeForRegister, so initDatas resumes a shorter countdown when the page is
 * reopened within the interval.
 */
package com.rennera.mit.songwuyou;

import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Registers an account for the role passed in under SelectRoleActivity.CURRENT_ROLE.
 * Verification code requests are limited to one per 60 seconds, even across visits to this page.
 */
public class RegisterActivity extends BaseActivity {
    private TextView btn_login;
    private TextView tv_service;
    private TextView tv_privacy;
    /**
     * Starts false, so submitting is refused until the treaty icon has been tapped an odd number
     * of times.
     */
    private boolean isAgreeTreaty;
    private ImageView btn_treaty;
    private EditText et_phone, et_password, et_message_code;
    private TextView btn_get_message_code;
    private ImageView iv_can_see_password;
    private boolean canSeePassword;
    /**
     * Always holds the timer the next code request will start: the full interval from initDatas
     * and onFinish, or the remainder from compareMessageTime.
     */
    private TimeCount messageTimeCount;
    private boolean isCountingDown;     // 倒计时进行中，按钮保持禁用
    private Button btn_submit_register_data;
    /**
     * The same value sets the timer length and the gap checked against the last request time.
     */
    private int getMessageTimeInterval = 60;         // 获取短信验证码的间隔，单位是秒
    private int current_role_id = 0;     // 当前用户身份，0表示未指定
    private ImageView iv_recommend;
    /**
     * Controls both whether the invitation section is visible and whether an empty invitation code
     * blocks submission.
     */
    private boolean isNeedRecommend;
    private EditText et_recommend_code;
    private LinearLayout ll_recommend;

    @Override
    public void initViews() {
        btn_login = (TextView) findViewById(R.id.btn_login);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        btn_treaty = (ImageView) findViewById(R.id.btn_treaty);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_message_code = (EditText) findViewById(R.id.et_message_code);
        btn_get_message_code = (TextView) findViewById(R.id.btn_get_message_code);
        iv_can_see_password = (ImageView) findViewById(R.id.iv_can_see_password);
        btn_submit_register_data = (Button) findViewById(R.id.btn_submit_register_data);

        iv_recommend = (ImageView) findViewById(R.id.iv_recommend);
        ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        et_recommend_code = (EditText) findViewById(R.id.et_recommend_code);
    }

    @Override
    public void initDatas() {
        // 未指定用户角色时关闭页面
        current_role_id = getIntent().getIntExtra(SelectRoleActivity.CURRENT_ROLE, 0);
        // A role of 0 means none was given; the page closes without setting up the timer.
        if (current_role_id == 0) {
            instance.finish();
            return;
        }
        // A countdown of 60 000 ms that ticks every 1 000 ms, used for the next code request.
        messageTimeCount = new TimeCount(getMessageTimeInterval * 1000, 1000);
        compareMessageTime();
    }

    // 比较获取短信验证码的时间差，判断是否启用倒计时
    private void compareMessageTime() {
        long currentTime = System.currentTimeMillis();
        long lastGetMessageTime = App.lastGetMessageTimeForRegister;
        // Example: the last code was sent 15 700 ms ago, so 15 700 / 1000 = 15 after truncation
        // and 60 - 15 = 45 seconds remain; at 60 or more seconds deltaTime is 0 or negative and no
        // countdown starts.
        int deltaTime = getMessageTimeInterval - (int) ((currentTime - lastGetMessageTime) / 1000);
        if (deltaTime > 0) {
            // This replaces the 60 s timer until it finishes; onFinish puts a 60 s one back.
            messageTimeCount = new TimeCount(deltaTime * 1000, 1000);
            messageTimeCount.start();
            isCountingDown = true;
        }
    }

    @Override
    public void initActions() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginByPasswordActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btn_treaty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgreeTreaty = !isAgreeTreaty;
                btn_treaty.setImageDrawable(isAgreeTreaty ? instance.getResources().getDrawable(R.mipmap.icon_register_agree) : instance.getResources().getDrawable(R.mipmap.icon_register_disagree));
            }
        });
        iv_can_see_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canSeePassword = !canSeePassword;
                iv_can_see_password.setImageDrawable(canSeePassword ? instance.getResources().getDrawable(R.mipmap.icon_register_see_password) : instance.getResources().getDrawable(R.mipmap.icon_register_nosee_password));
                if (canSeePassword) {
                    // Shows the password as plain text; the other branch masks it again.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                Utils.setEditTextLastPosition(et_password);
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is only enabled for a valid mobile number, and not during the
                // countdown. The countdown's onFinish enables it again no matter what the field
                // holds.
                if (Utils.isMobileNum(s.toString()) && !isCountingDown) {
                    btn_get_message_code.setEnabled(true);
                } else {
                    btn_get_message_code.setEnabled(false);
                }
            }
        });
        btn_get_message_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageCode();
            }
        });
        btn_submit_register_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and the first failure shows its toast and stops, so
                // only one problem is reported per tap.
                Utils.hideSoftInputView(instance);
                if (!isAgreeTreaty) {
                    Utils.toast("请先阅读并同意相关协议条款！");
                    return;
                }
                if (!Utils.isMobileNum(et_phone.getEditableText().toString())) {
                    Utils.toast("手机号不符合规范！");
                    return;
                }
                if (Utils.isEmpty(et_message_code.getEditableText().toString())) {
                    Utils.toast("请填写短信验证码！");
                    return;
                }
                if (Utils.isEmpty(et_password.getEditableText().toString())) {
                    Utils.toast("请填写注册密码！");
                    return;
                }
                // The invitation code is required only while the section is switched on.
                if (isNeedRecommend && Utils.isEmpty(et_recommend_code.getEditableText().toString())) {
                    Utils.toast("请填写邀请码！");
                    return;
                }
                submitRegisterData();
            }
        });

        iv_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNeedRecommend = !isNeedRecommend;
                // Hiding the section does not clear the field, so text typed earlier stays there.
                iv_recommend.setImageDrawable(isNeedRecommend ? getResources().getDrawable(R.mipmap.icon_register_locak) : getResources().getDrawable(R.mipmap.icon_register_unlocak));
                ll_recommend.setVisibility(isNeedRecommend ? View.VISIBLE : View.GONE);
            }
        });

        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both policy links open in CommonBrowser with a title for the page.
                String url = "http://www.appserver.example/8b3d30085bd83239c2ba9fad7c09cb9b_2_8.html";
                CommonBrowser.go2Browser(instance, "服务协议", url);
            }
        });

        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.appserver.example/3d3816bfdde82d17248c060df3be0091_1_8.html";
                CommonBrowser.go2Browser(instance, "隐私条款", url);
            }
        });
    }

    // 提交注册信息
    private void submitRegisterData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userInfoPhone", et_phone.getEditableText().toString());
        params.put("code", et_message_code.getEditableText().toString());
        params.put("userPwd", et_password.getEditableText().toString());
        // The role id is sent as text, for example 2 becomes "2".
        params.put("userType", String.valueOf(current_role_id));
        // Always sent, even while the invitation section is hidden, so it can be empty or hold
        // text typed before the section was hidden.
        params.put("otherRecommendCode", et_recommend_code.getEditableText().toString());
        OkhttpUtil.okHttpPost("https://www.appserver.example/app/tpUser/save", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // A reply with "success": false shows its message and keeps the user on this page.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                Utils.toast("注册成功！");
                Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
            }
        });
    }

    // 获取短信验证码
    private void getMessageCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userInfoPhone", et_phone.getEditableText().toString());
        OkhttpUtil.okHttpPost("https://www.appserver.example/app/reg/send", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // The timestamp and countdown are set only after the server agreed to send. A
                // failed or refused request leaves the button enabled for another try.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                // Recording the time here lets compareMessageTime resume the remaining countdown
                // if this page is opened again within the interval.
                App.lastGetMessageTimeForRegister = System.currentTimeMillis();
                Utils.hideSoftInputView(instance);
                // 获取验证码之后禁用发送验证码按钮
                btn_get_message_code.setEnabled(false);
                // The button stays disabled during any countdown, so this runs only after onFinish
                // has put back a full-length timer or when no countdown has run yet.
                messageTimeCount.start();
                isCountingDown = true;
            }
        });
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Both arguments are in milliseconds: the total length and the gap between ticks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Clearing the flag first lets the phone watcher enable the button again on the next
            // edit.
            isCountingDown = false;
            // The next request counts the full interval again.
            messageTimeCount = new TimeCount(getMessageTimeInterval * 1000, 1000);
            btn_get_message_code.setEnabled(true);
            btn_get_message_code.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The remaining milliseconds are cut to whole seconds, for example 44 600 is shown as
            // "(44s)".
            btn_get_message_code.setText("获取验证码(" + millisUntilFinished / 1000 + "s)");
        }
    }

    @Override
    protected void onDestroy() {
        // A running countdown would keep this page and its views alive.
        if (messageTimeCount != null) {
            messageTimeCount.cancel();
        }
        // The timer is cancelled before the base class finishes tearing the page down.
        super.onDestroy();
    }

    @Override
    public int setLayout() {
        // The same status bar setup as the payment page, done before the layout id is returned.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_register;
    }
}
