/*
 * Resets a forgotten password by SMS. The user requests a code for a valid phone number, then
 * submits phone, code and new password, and on success moves to LoginByPasswordActivity. A
 * CountDownTimer blocks repeat code requests for 60 seconds. The time of the last accepted request
 * is stored in App.lastGetMessageTimeForRegister, so reopening the screen resumes the remaining
 * wait. messageTimeCount and isCountingDown are shared by the request callback, the phone-field
 * watcher and the timer's onFinish, and together these decide when the code button is enabled.
 */
package com.rennera.mit.songwuyou;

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
import android.widget.TextView;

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

public class ForgetPasswordActivity extends BaseActivity {
    private ImageView iv_back;
    private EditText et_phone, et_password, et_message_code;
    private TextView btn_get_message_code;
    private ImageView iv_can_see_password;
    private Button btn_reset_password;
    /**
     * Flipped on each tap of the eye icon; false means the password is masked.
     */
    private boolean canSeePassword;
    private int getMessageTimeInterval = 60;// 获取短信验证码间隔时间（秒）
    /**
     * Replaced rather than reused: compareMessageTime may swap in a shorter timer, and onFinish
     * swaps a full one back. getMessageCode starts whichever timer this field holds at that
     * moment.
     */
    private TimeCount messageTimeCount;
    /**
     * Read by the phone watcher, so editing the number cannot re-enable the button while a
     * countdown runs.
     */
    private boolean isCountingDown;// 倒计时进行中，按钮保持禁用

    @Override
    public void initViews() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_message_code = (EditText) findViewById(R.id.et_message_code);
        btn_get_message_code = (TextView) findViewById(R.id.btn_get_message_code);
        iv_can_see_password = (ImageView) findViewById(R.id.iv_can_see_password);
        btn_reset_password = (Button) findViewById(R.id.btn_reset_password);
        iv_back = (ImageView) findViewById(R.id.iv_back);

    }


    @Override
    public void initDatas() {
        // 60 * 1000 = 60000 ms in total, ticking every 1000 ms. This is the timer getMessageCode
        // starts unless compareMessageTime replaces it; onFinish then puts a full one back.
        messageTimeCount = new TimeCount(getMessageTimeInterval * 1000, 1000);// 构造CountDownTimer对象
        compareMessageTime();
    }

    /**
     * 比对获取短信时间
     */
    private void compareMessageTime() {
        // Resumes a wait left from an earlier request, with elapsed seconds truncated. If the last
        // request was 20.9 s ago, disparityTimeSecond is 20 and a 40-second timer starts. If 60 s
        // or more have passed, countDownTime is zero or less and the full timer from initDatas
        // stays unstarted.
        long currentTime = System.currentTimeMillis();
        long lastGetMessageTime = App.lastGetMessageTimeForRegister;
        long disparityTime = currentTime - lastGetMessageTime;
        int disparityTimeSecond = (int) (disparityTime / 1000);
        int countDownTime = getMessageTimeInterval - disparityTimeSecond;
        if (countDownTime > 0) {
            messageTimeCount = new TimeCount(
                    countDownTime * 1000, 1000);// 构造CountDownTimer对象
            messageTimeCount.start();
            isCountingDown = true;
        }
    }


    @Override
    public void initActions() {
        iv_can_see_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canSeePassword = !canSeePassword;
                iv_can_see_password.setImageDrawable(canSeePassword ? instance.getResources().getDrawable(R.mipmap.icon_register_see_password) : instance.getResources()
                        .getDrawable(R.mipmap.icon_register_nosee_password));
                if (canSeePassword) {
                    // 显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    // 隐藏密码
                    et_password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                Utils.setEditTextLastPosition(et_password);
            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code button is enabled only while the phone field passes Utils.isMobileNum
                // and no countdown runs.
                boolean isMobileNum = Utils.isMobileNum(editable.toString());
                if (isMobileNum && !isCountingDown) {// 满足手机号码规则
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

        btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInputView(instance);

                // Checks run in the order phone, code, password. Only the first failure's toast is
                // shown, and nothing is sent until all three pass.
                if (!Utils.isMobileNum(et_phone.getEditableText().toString()))
                {
                    Utils.toast("手机号不符合规范！");
                    return;
                }

                if (Utils.isEmpty(et_message_code.getEditableText().toString()))
                {
                    Utils.toast("请填写短信验证码！");
                    return;
                }

                if (Utils.isEmpty(et_password.getEditableText().toString()))
                {
                    Utils.toast("请填写新密码！");
                    return;
                }

                submitResetPasswordData();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * 提交密码重置
     */
    private void submitResetPasswordData() {
        Map<String, String> params = new HashMap<>();
        // The values are sent as typed, without trimming.
        params.put("userInfoPhone", et_phone.getEditableText().toString());
        params.put("code", et_message_code.getEditableText().toString());
        params.put("userPwd", et_password.getEditableText().toString());

        OkhttpUtil.okHttpPost("https://www.parcel-app.example/app/tpUserForgetPassword/uli", params,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Utils.toast(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // A refused reset (e.g. a wrong code) shows the server's message and stays.
                        if (DataUtils.toastIfFailed(response)) {
                            return;
                        }
                        Utils.toast("密码重置成功！");
                        Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
                    }
                });
    }

    /**
     * Posts the current phone text as userInfoPhone; the countdown starts in the reply handler,
     * not here.
     */
    private void getMessageCode() {
        Map<String, String> params = new HashMap<>();
        params.put("userInfoPhone", et_phone.getEditableText().toString());
        OkhttpUtil.okHttpPost("https://www.parcel-app.example/app/regPwd/send", params,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Utils.toast(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // The time is recorded only after the server agreed to send. A failure or
                        // refusal leaves the timestamp and button untouched, so the user can retry.
                        if (DataUtils.toastIfFailed(response)) {
                            return;
                        }
                        // Stored on App rather than on this screen, so compareMessageTime sees it
                        // the next time the screen opens.
                        App.lastGetMessageTimeForRegister = System.currentTimeMillis();
                        Utils.hideSoftInputView(instance);
                        btn_get_message_code.setEnabled(false);
                        messageTimeCount.start();
                        isCountingDown = true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A running countdown would keep this screen and its views alive.
        messageTimeCount.cancel();
        super.onDestroy();
    }

    @Override
    public int setLayout() {
        // 设置状态栏颜色透明并且是字体颜色为黑色
        StatusBarUtil.setStatusBar(this, true, false);
        // 设置状态栏字体颜色为黑色
        StatusBarUtil.setStatusTextColor(false, this);

        return R.layout.activity_forget_password;
    }

    /**
     * Drives the code button during the wait: each tick rewrites its label with the seconds left,
     * and onFinish re-enables it and restores the plain label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Cleared so that the phone watcher can enable the button again on the next edit.
            isCountingDown = false;
            // The next request counts the full interval again.
            messageTimeCount = new TimeCount(getMessageTimeInterval * 1000, 1000);
            btn_get_message_code.setEnabled(true);
            btn_get_message_code.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            // Shows whole seconds rounded down; for example, 59400 ms left displays as 59s.
            btn_get_message_code.setText("获取验证码(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
