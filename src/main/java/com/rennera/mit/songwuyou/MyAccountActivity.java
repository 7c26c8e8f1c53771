/*
 * Account screen that shows the user's avatar and masked phone number and offers logout, password
 * change and avatar change. The avatar change runs through several steps. The row opens a picture
 * picker limited to one image, and onActivityResult passes the chosen path to submitPhotos, which
 * uploads it. The upload callbacks post a Message to mHandler. On success it calls
 * submitAvatarDatas with the uploaded path, which posts that path with the user id and, if
 * accepted, reloads the avatar from the site host plus that path. The first avatar comes from the
 * "avatar_url" intent extra, and the phone number comes from preferences.
 */
package com.rennera.mit.songwuyou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.okhttp.UploadFileUtils;
import com.rennera.mit.songwuyou.okhttp.iOkhttpResult;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.sweetdialog.SweetAlertDialog;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import top.cusoon.picselect.album.SelectPictureActivity;

public class MyAccountActivity extends BaseActivity
{

    private RelativeLayout rl_header;
    private String avatar_url;
    private TextView tv_phone;
    private ImageView iv_avatar;
    private RelativeLayout rl_change_avatar;
    private RelativeLayout rl_change_password;
    private LinearLayout btn_logout;
    /**
     * Request code given to startActivityForResult when the picker opens.
     */
    private static final int PICK_AVATAR_PHOTO=1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            // what is 0 for an upload error carrying a message string, and 1 for success carrying
            // the uploaded path; submitPhotos sets both.
            switch (msg.what){
                //上传图片失败
                case 0:
                    String msgStr= (String) msg.obj;
                    Utils.toast(msgStr);
                    break;
                //上传图片成功
                case 1:
                    // This is the string the upload returned on success; it becomes the headImg
                    // value sent to the server.
                    String url= (String) msg.obj;
                    //上传头像到服务器
                    submitAvatarDatas(url);
                    break;
            }
        }
    };
    @Override
    public int setLayout()
    {
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_my_account;
    }
    @Override
    public void initViews()
    {
        rl_header= (RelativeLayout) findViewById(R.id.rl_header);
        // The cast needs rl_header's parent to be a LinearLayout. The top margin equal to the
        // status-bar height moves the header below the status bar.
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(params);

        btn_logout= (LinearLayout) findViewById(R.id.btn_logout);
        rl_change_password= (RelativeLayout) findViewById(R.id.rl_change_password);
        rl_change_avatar= (RelativeLayout) findViewById(R.id.rl_change_avatar);
        iv_avatar= (ImageView) findViewById(R.id.iv_avatar);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        // Read once here and used by initDatas for the first avatar load.
        avatar_url=getIntent().getStringExtra("avatar_url");

    }



    /**
     * Has the public (View) signature that an XML android:onClick handler needs; it closes this
     * screen.
     */
    public void iv_back(View view){
        instance.finish();
    }

    /**
     * Loads the avatar with a default placeholder and masks the stored phone number. The regex
     * needs 11 consecutive digits and keeps the first 3 and last 4, so 13812345678 becomes
     * 138****5678. A shorter string has no match and is shown unchanged.
     */
    @Override
    public void initDatas()
    {
        //显示头像
        Glide.with(instance)
                .load(avatar_url)
                .placeholder(R.mipmap.icon_avatar_default)
                .into(iv_avatar);
        // 手机号中间四位显示为 ****
        tv_phone.setText(PreferenceMap.getInstance(App.ctx).getStringData(Constant.USER_PHONE).replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
    }

    //初始化点击事件
    @Override
    public void initActions(){

        btn_logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmLoginOut();
            }
        });

        rl_change_password.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.goActivity(instance,ChangePasswordActivity.class);
            }
        });

        rl_change_avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelectPictureActivity.IntentBuilder builder = new SelectPictureActivity.IntentBuilder();
                builder.maxCount(1)         // 最大选择图片数量
                        .themeColor(R.color.colorPrimary);   // 主题色
                // Because maxCount is 1, the result list holds at most one path.
                instance.startActivityForResult(builder.build(instance), PICK_AVATAR_PHOTO);
            }
        });

    }

    private void confirmLoginOut()
    {
        new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("退出登录")
                .setContentText("确定退出当前账户？")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                        // The screen switch and the flag reset both happen before App.exit closes
                        // the other activities, so the next launch sees IS_LOGIN as false.
                        Utils.goActivityAndFinish(instance, LoginByPasswordActivity.class);
                        PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_LOGIN,false);
                        //杀掉之前所有的Activity
                        App.getInstance().exit();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismiss();
                    }
                })
                .showCancelButton(true)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, does nothing. An empty list
        // turns into an empty path, and that path is still passed to submitPhotos.
        if(resultCode == RESULT_OK){
            // "result_imgs" is the key under which the picker returns the selected file paths.
            ArrayList<String> images = data.getStringArrayListExtra("result_imgs");
            String photo=images.size()>0?images.get(0):"";
            submitPhotos(photo);
        }
    }

    /**
     * 提交数据
     */
    private void submitPhotos(String photo)
    {
        ArrayList<String> fileList = new ArrayList<>();

        // The upload helper takes a list, so the single path is wrapped in a one-element list.
        fileList.add(photo);

        //上传图片
        UploadFileUtils.getInstance(instance).submitFils(fileList, new iOkhttpResult()
        {
            @Override
            public void successResult(String obj)
            {
                // obtainMessage takes a Message from the shared pool and sets its target to this
                // handler.
                Message msg=mHandler.obtainMessage();
                msg.what=1;
                msg.obj=obj;
                mHandler.sendMessage(msg);
            }

            @Override
            public void errorResult(String obj)
            {
                Message msg=mHandler.obtainMessage();
                msg.what=0;
                msg.obj=obj;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts the uploaded path as the user's head image. url is final so the anonymous callback can
     * read it. On success the avatar is reloaded from the site host joined with url, so url has to
     * be a path that follows the host directly.
     */
    private void submitAvatarDatas(final String url)
    {
        /**
         * POST
         id
         headImg
         */
        String con_url="https://www.service.example/app/ptUserByHeadImg/url";
        HashMap<String,String> maps=new HashMap<String,String>();
        // The current user's id decides whose head image is changed.
        maps.put("id", Utils.getCurrentUserId());
        maps.put("headImg",url);

        OkhttpUtil.okHttpPost(con_url, maps, new CallBackUtil.CallBackString()
        {
            @Override
            public void onFailure(Call call, Exception e)
            {
                Utils.toast(e.getMessage());
            }

            // A reply with "success": false shows its message and keeps the old avatar.
            @Override
            public void onResponse(String response)
            {
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                //显示头像
                Glide.with(instance)
                        .load("https://www.service.example"+url)
                        .placeholder(R.mipmap.icon_avatar_default)
                        .into(iv_avatar);
            }
        });
    }

}
