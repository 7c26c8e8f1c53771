/*
 * Logs a user in with phone number and password, then sends them to a screen chosen from the
 * account the server returns. initViews binds the widgets that the listeners in initActions use.
 * The login button checks the fields locally and only then calls submitLoginData. That method
 * posts the two values and maps the reply's "entity" object to a User. A non-zero state opens a
 * warning dialog through tellUserState. State 0 sets the logged-in flag, saves the user and opens
 * a main screen by user type. canSeePassword is the only state kept between clicks, and only the
 * eye icon changes it.
 */
package com.rennera.mit.songwuyou;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class LoginByPasswordActivity extends BaseActivity
{
    private TextView btn_register;
    private TextView btn_login_by_code;
    private ImageView btn_clear_phone;
    private ImageView iv_can_see_password;
    private EditText et_phone;
    private EditText et_password;
    private Button btn_login;
    private TextView btn_forget_password;
    /**
     * Starts false, so the password begins masked; each eye-icon tap flips it, and the icon and
     * the transformation both follow the new value.
     */
    private boolean canSeePassword;

    @Override
    public int setLayout()
    {
        StatusBarUtil.setStatusBar(LoginByPasswordActivity.this,true,false);
        StatusBarUtil.setStatusTextColor(false,LoginByPasswordActivity.this);
        return R.layout.activity_login_by_password;
    }

    @Override
    public void initViews()
    {
        btn_register= (TextView) findViewById(R.id.btn_register);
        btn_login_by_code= (TextView) findViewById(R.id.btn_login_by_code);
        btn_clear_phone= (ImageView) findViewById(R.id.btn_clear_phone);
        iv_can_see_password= (ImageView) findViewById(R.id.iv_can_see_password);
        et_phone= (EditText) findViewById(R.id.et_phone);
        et_password= (EditText) findViewById(R.id.et_password);
        btn_login= (Button) findViewById(R.id.btn_login);
        btn_forget_password= (TextView) findViewById(R.id.btn_forget_password);
    }

    //初始化点击事件
    @Override
    public void initActions()
    {
        btn_register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.goActivityAndFinish(instance, SelectRoleActivity.class);
            }
        });

        btn_login_by_code.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.goActivityAndFinish(instance, LoginByCodeActivity.class);
            }
        });

        btn_clear_phone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                et_phone.setText("");
            }
        });

        iv_can_see_password.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canSeePassword=!canSeePassword;
                // The icon is picked from the value just flipped: the open-eye image while the
                // text is visible, the closed-eye image while it is masked.
                iv_can_see_password.setImageDrawable(canSeePassword?instance.getResources().getDrawable(R.mipmap.icon_register_see_password):instance.getResources().getDrawable(R.mipmap.icon_register_nosee_password));
                if(canSeePassword){
                    // HideReturnsTransformationMethod shows the characters as typed, while
                    // PasswordTransformationMethod replaces each with a dot.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                Utils.setEditTextLastPosition(et_password);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden before any check, so it closes even when a check fails
                // and returns early.
                Utils.hideSoftInputView(instance);
                // The phone is checked before the password, so each tap shows at most one toast;
                // with both fields empty, only the phone message appears.
                if(!Utils.isMobileNum(et_phone.getEditableText().toString())){
                    Utils.toast("手机号不符合规范！");
                    return;
                }
                if(Utils.isEmpty(et_password.getEditableText().toString())){
                    Utils.toast("请输入密码！");
                    return;
                }
                // Reached only after both checks pass, so each request carries a well-formed phone
                // and a non-empty password.
                submitLoginData();
            }
        });

        btn_forget_password.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.goActivity(instance,ForgetPasswordActivity.class);
            }
        });

    }

    /**
     * 密码方式登录
     */
    private void submitLoginData()
    {
        /**
         POST
         userInfoPhone
         userPwd
         */
        String url= "https://www.service.example/app/userAccount/login";
        // The form holds the phone and the password exactly as typed, with no trimming or hashing
        // here.
        HashMap<String,String> maps=new HashMap<String,String>();
        maps.put("userInfoPhone",et_phone.getEditableText().toString());
        maps.put("userPwd",et_password.getEditableText().toString());

        OkhttpUtil.okHttpPost(url, maps, new CallBackUtil.CallBackString()
        {
            @Override
            public void onFailure(Call call, Exception e)
            {
                // Only network-level failures reach here; a reply the server refuses still arrives
                // in onResponse.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response)
            {
                try
                {
                    // A body that is not JSON throws here and takes the same catch path as a
                    // missing entity.
                    JSONObject result=new JSONObject(response);
                    // getJSONObject throws if "entity" is absent or not an object. That lands in
                    // the catch below, which shows the server's message (e.g. a wrong password).
                    JSONObject entity=result.getJSONObject("entity");

                    User user = GsonUtils.getInstanct().fromJson(entity.toString(),User.class);

                    // Any non-zero state stops here, without setting IS_LOGIN or saving the user.
                    // With state 0 both happen whatever the type, but only types 1 and 2 open a
                    // screen; any other type leaves the user on this one.
                    if(user.getUserState()!=0){
                        tellUserState(user.getUserState());
                    }else{
                        //表示用户正常
                        PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_LOGIN,true);
                        // 1表示普通用户，2 表示律师
                        if(user.getUserType()==1){
                            //普通用户
                            Utils.goActivityAndFinish(instance, CommonUserMainActivity.class);
                        }else if(user.getUserType()==2){
                            //律师
                            Utils.goActivityAndFinish(instance, LawyerMainActivity.class);
                        }
                        //存储当前用户信息
                        DataUtils.saveCurrentUser(instance,user);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // Runs for every parse failure, so a refused login still shows the server's
                    // message rather than nothing.
                    DataUtils.toastIfFailed(response);
                }
            }
        });
    }
    /**
     * Picks a title and message for the blocked account state and shows them in a warning dialog.
     * Only states 1 and 2 set text. Any other non-zero state, for example 3, leaves both strings
     * empty, so the dialog appears with a blank title and body.
     */
    private void tellUserState(int state)
    {
        String title="";
        String msg="";
        // These are two separate ifs, not if/else, but since state cannot equal both 1 and 2, at
        // most one of them assigns.
        if(state==1){
            title="账户冻结";
            msg="本次登录账户被冻结，请联系客服！";
        }
        if(state==2){
            title="账户丢失";
            msg="本次登录账户被删除，请联系客服！";
        }

        new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(msg)
                .setConfirmText("知道了")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        // Confirming only closes the dialog; the user stays on this screen and can
                        // try again.
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Nothing to load: the screen works only from what the user types.
     */
    @Override
    public void initDatas()
    {

    }
}
