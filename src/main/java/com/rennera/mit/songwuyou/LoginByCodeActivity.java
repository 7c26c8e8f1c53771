/*
 * Logs a user in with a phone number and an SMS code. Sending a code records the send time in
 * App.lastGetMessageTimeForLogin and starts a TimeCount countdown that keeps the code button
 * disabled. On a later start, compareMessageTime uses that time to resume any remaining wait. The
 * login button checks both fields before submitLoginData posts them. A returned user then either
 * gets a dialog for a frozen or removed account, or has the login flag set, is sent to the main
 * screen for its type and is cached. isCountingDown, shared by the watcher, the send callback and
 * TimeCount, decides whether typing may re-enable the code button.
 */
package com.rennera.mit.songwuyou;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.bean.User;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.sweetdialog.SweetAlertDialog;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登陆页面
 */
public class LoginByCodeActivity extends BaseActivity {

    private TextView btn_register, btn_login_by_password, btn_forget_password, btn_get_message_code;
    private EditText et_phone, et_message_code;
    private Button btn_login;
    private ImageView btn_clear_phone;

    /**
     * Minimum wait in seconds between code requests. It is the length of the full countdown.
     */
    private int getMessageTimeInterval = 60;
    private TimeCount messageTimeCount;
    private boolean isCountingDown; // 倒计时进行中，按钮保持禁用


    @Override
    public void initViews() {
        btn_register = (TextView) findViewById(R.id.btn_register);
        btn_login_by_password = (TextView) findViewById(R.id.btn_login_by_password);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_message_code = (EditText) findViewById(R.id.et_message_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_forget_password = (TextView) findViewById(R.id.btn_forget_password);
        btn_clear_phone = (ImageView) findViewById(R.id.btn_clear_phone);
        btn_get_message_code = (TextView) findViewById(R.id.btn_get_message_code);
    }

    @Override
    public void initDatas() {
        // Full-length timer, which getMessageCode starts after a code is sent. compareMessageTime
        // may replace it until that countdown ends; onFinish then puts a full one back.
        messageTimeCount = new TimeCount(getMessageTimeInterval * 1000, 1000);
        compareMessageTime();
    }

    /**
     * Resumes a countdown that was started before this screen was opened. For example, with a last
     * send 25 s ago, difference is 25 and second is 35, so a 35-second timer starts. When the wait
     * is over (second <= 0), nothing changes and the full timer from initDatas stays unstarted.
     */
    private void compareMessageTime() {
        long currentTime = System.currentTimeMillis();
        long lastGetMessageTime = App.lastGetMessageTimeForLogin;
        // Milliseconds are turned into whole seconds with truncation, so 25.9 s counts as 25 s.
        int difference = (int) ((currentTime - lastGetMessageTime) / 1000);
        int second = getMessageTimeInterval - difference;
        if (second > 0) {
            //重新开启倒计时，剩下的时间
            messageTimeCount = new TimeCount(second * 1000, 1000);
            messageTimeCount.start();
            isCountingDown = true;
        }
    }

    @Override
    public void initActions() {
        btn_clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("");
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转注册
                Utils.goActivityAndFinish(instance, SelectRoleActivity.class);
            }
        });
        btn_login_by_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //密码登陆
                Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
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
                // The code button is enabled only while the text is a valid mobile number and no
                // countdown runs.
                if (Utils.isMobileNum(s.toString()) && !isCountingDown) {
                    btn_get_message_code.setEnabled(true);
                } else {
                    btn_get_message_code.setEnabled(false);
                }
            }
        });
        //获取短信验证码
        btn_get_message_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInputView(instance);
                getMessageCode();

            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInputView(instance);
                // The phone number is checked before the code, so a bad number is reported even
                // when the code field is empty too.
                if (!Utils.isMobileNum(et_phone.getEditableText().toString())) {
                    Utils.toast("手机号不符合规范！");
                } else if (Utils.isEmpty(et_message_code.getEditableText().toString())) {
                    Utils.toast("请输入短信验证码！");
                } else {
                    submitLoginData();
                }
            }
        });
        btn_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivity(instance, ForgetPasswordActivity.class);
            }
        });
    }

    //请求登录数据
    private void submitLoginData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userInfoPhone", et_phone.getEditableText().toString());
        params.put("code", et_message_code.getEditableText().toString());

        OkhttpUtil.okHttpPost("https://www.app-server.example/app/userInfoPhone/login", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The response must hold an "entity" object. Without one (e.g. a wrong code)
                    // the server's message is shown and the user stays on this screen.
                    JSONObject obj = new JSONObject(response).getJSONObject("entity");
                    // The entity object is mapped straight onto User with Gson; its state and type
                    // fields drive the branches below.
                    User currentUser = GsonUtils.getInstanct().fromJson(obj.toString(), User.class);
                    //0 是启用  1是冻结	2 失效
                    if (currentUser.getUserState() != 0) {
                        tellUserState(currentUser.getUserState());
                    } else {
                        // The login flag is stored only for an account in state 0.
                        PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_LOGIN, true);
                        // Type 1 opens the ordinary user home and type 2 opens the lawyer home.
                        // Any other type still sets the flag and caches the user, but stays on
                        // this screen.
                        if (currentUser.getUserType() == 1) {
                            Utils.goActivityAndFinish(instance, CommonUserMainActivity.class);
                        } else if (currentUser.getUserType() == 2) {
                            Utils.goActivityAndFinish(instance, LawyerMainActivity.class);
                        }
                        //缓存当前用户信息
                        DataUtils.saveCurrentUser(instance, currentUser);
                    }
                } catch (JSONException e) {
                    // This branch also runs when the body is not JSON at all; toastIfFailed then
                    // shows whatever failure message it finds.
                    e.printStackTrace();
                    DataUtils.toastIfFailed(response);
                }
            }
        });
    }

    //提示用户的状态
    private void tellUserState(int state) {
        // Called only for states other than 0. Any state other than 1 or 2 leaves the title and
        // message empty, so the warning dialog appears blank.
        String title = "";
        String message = "";
        if (state == 1) {
            title = "账户冻结";
            message = "本次登录账户被冻结，请联系客服！";
        }
        if (state == 2) {
            title = "账户丢失";
            message = "本次登录账户被删除，请联系客服！";
        }
        new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("知道了")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends the typed phone number. The countdown and the stored send time change only after the
     * server accepts the request, so a failed send can be retried at once.
     */
    private void getMessageCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userInfoPhone", et_phone.getEditableText().toString());

        OkhttpUtil.okHttpPost("https://www.app-server.example/app/regLogin/send", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // A refused request (e.g. an unregistered phone) shows its message, no countdown.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                //记录点击时间
                App.lastGetMessageTimeForLogin = System.currentTimeMillis();
                Utils.hideSoftInputView(instance);
                // Disabled here as well as by the watcher, because the watcher only runs when the
                // phone text changes.
                btn_get_message_code.setEnabled(false);
                // Starts the current timer: the full-length one from initDatas or onFinish.
                // compareMessageTime replaces it only while a wait is still running, and the
                // button is disabled then.
                messageTimeCount.start();
                isCountingDown = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A running countdown would keep this screen and its views alive.
        messageTimeCount.cancel();
        // Cancelled before the base teardown so no tick touches the button after this screen is
        // destroyed.
        super.onDestroy();
    }

    @Override
    public int setLayout() {
        // Sets a see-through status bar with dark text; it runs here because setLayout is called
        // before the layout is inflated.
        StatusBarUtil.setStatusBar(this, true, false);//沉浸式状态栏
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_login_by_code;
    }

    // 计时器
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,间隔（ms）
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are left, truncated; for example, 59999 ms shows as 59 s.
            btn_get_message_code.setText("获取验证码(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // The button is re-enabled when the countdown ends, without checking the phone field
            // again. The next request counts the full interval again.
            isCountingDown = false;
            messageTimeCount = new TimeCount(getMessageTimeInterval * 1000, 1000);
            btn_get_message_code.setEnabled(true);
            btn_get_message_code.setText("获取验证码");
        }
    }
}
