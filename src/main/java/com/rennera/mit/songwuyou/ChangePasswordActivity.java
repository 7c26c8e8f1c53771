/*
 * Lets the signed-in user change the password. The submit click hides the keyboard and checks that
 * neither field is empty. It then posts both passwords with the current user id to
 * CHANGE_PASSWORD. A network failure toasts the exception message. A response that
 * DataUtils.toastIfFailed flags keeps the screen open, and any other response toasts success and
 * finishes. The fields are read again when the request is built, so the values sent are what the
 * boxes hold at that moment.
 */
package com.rennera.mit.songwuyou;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;


import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Change password, opened from the account screen. The old and new password are posted with the
 * current user's id; on success a toast is shown and the screen closes.
 */
public class ChangePasswordActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private EditText et_old_password;
    private EditText et_new_password;
    private Button btn_submit;

    @Override
    public int setLayout() {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_change_password;
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // Same header treatment as the other screens: the parent must be a LinearLayout, and the
        // top margin is the status-bar height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void initActions() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs before the checks, so the keyboard closes even when a field is empty
                // and the click stops early.
                Utils.hideSoftInputView(instance);
                // Old password first, then new; the first empty one stops with its toast.
                if (Utils.isEmpty(et_old_password.getEditableText().toString())) {
                    Utils.toast("请填写原密码！");
                    return;
                }
                if (Utils.isEmpty(et_new_password.getEditableText().toString())) {
                    Utils.toast("请填写新密码！");
                    return;
                }
                submitChangePassword();
            }
        });
    }

    /**
     * POST id oldPwd newPwd
     */
    private void submitChangePassword() {
        // Both passwords are sent exactly as typed. Nothing here trims them or compares the old
        // one with the new one.
        Map<String, String> params = new HashMap<>();
        params.put("id", Utils.getCurrentUserId());
        params.put("oldPwd", et_old_password.getEditableText().toString());
        params.put("newPwd", et_new_password.getEditableText().toString());

        OkhttpUtil.okHttpPost(Constant.CHANGE_PASSWORD, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The screen stays open after a network failure, so the user can press submit
                // again without retyping.
                Utils.toast(e.getMessage());
            }

            // Only an explicit "success": false (for example a wrong old password) keeps the
            // screen open and shows the server's message.
            @Override
            public void onResponse(String response) {
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                Utils.toast("密码修改成功！");
                // This is reached only when toastIfFailed returned false. Finishing then returns
                // to the screen that started this one.
                instance.finish();
            }
        });
    }

    /**
     * A click handler that takes a View; it closes the screen without sending anything.
     */
    public void iv_back(View view) {
        instance.finish();
    }
}
