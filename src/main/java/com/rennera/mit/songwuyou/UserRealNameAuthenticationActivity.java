/*
 * Runs a three-step real-name authentication form for someone linked to a detained person. Step
 * one takes the detained person's name, a detention centre chosen in another activity and one
 * notice photo. Step two takes the user's name, relationship, ID number and both ID card photos.
 * Step three shows a waiting, failed or passed panel. Pickers report back through
 * onActivityResult, which stores paths and selections in fields. On submit, a worker thread
 * compresses the photos into cache files and posts a map to mHandler. mHandler starts the
 * multipart upload, whose callbacks post back to the same handler so the result is shown on the
 * main thread.
 */
package com.rennera.mit.songwuyou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.App;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.bean.DetentionCentre;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.utils.ProgressUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.cusoon.picselect.album.SelectPictureActivity;

public class UserRealNameAuthenticationActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult, which onActivityResult dispatches on. PICK_PHOTO
     * fills the step-one notice photo, and the two ID card codes fill the step-two photos. Any
     * other code that returns RESULT_OK goes to the ID card branch, reads the image list and
     * changes nothing.
     */
    private static final int PICK_PHOTO = 0;
    private static final int PICK_IDCARD_FRONTAGE_PHOTO = 1;
    private static final int PICK_IDCARD_REVERSE_PHOTO = 2;
    private static final int SELECT_DETENTION_CENTER = 5;

    private RelativeLayout rl_header;

    private ScrollView sv_step_one, sv_step_two;
    private LinearLayout ll_step_three;
    private TextView et_select_detention_centre;
    private LinearLayout ll_select_picture;
    private EditText et_user_name;
    private EditText et_my_name;
    private EditText et_id_number;
    /**
     * Static, like ll_parent and pop, so that the static showPopwindow and the popup's confirm
     * handler can reach it. initViews reassigns it each time the views are bound.
     */
    private static TextView tv_select_relationship;
    private Button btn_next_step;
    private Button btn_submit;
    private Button btn_cancel, btn_finish, btn_recheck;
    private LinearLayout ll_idcard_frontage, ll_idcard_reverse;
    private ImageView iv_idcard_frontage, iv_idcard_reverse;
    private ImageView iv_file;
    private LinearLayout ll_fail_check, ll_wait_check, ll_success_check;
    private View view_banner;
    private TextView tv_fail_reason;

    private TextView tv_relationship_one, tv_relationship_two, tv_relationship_three, tv_relationship_four,
            tv_cancel, tv_confirm;

    /**
     * ll_parent is the anchor that showPopwindow shows the popup against. pop is built in
     * initPopwindowView. Both must be set before showPopwindow runs, or it dereferences null.
     */
    private static LinearLayout ll_parent;
    private static PopupWindow pop;

    /**
     * Review status taken from the intent in initDatas. 100 is the default when no extra was
     * passed and leaves the form on step one.
     */
    private int check_status = 0;
    private String failReason;

    /**
     * Step-one inputs filled by onActivityResult. The next-step button requires
     * currentDetentionCentre to be non-null and current_residence_permit_url to pass the
     * Utils.isEmpty check.
     */
    public DetentionCentre currentDetentionCentre;
    public String current_residence_permit_url = "";
    /**
     * ID card photo paths set by onActivityResult. They start null, and an empty picker result
     * sets them to "". The submit button checks both with Utils.isEmpty before anything is
     * uploaded.
     */
    public static String current_idcard_frontage_url, current_idcard_reverse_url;

    /**
     * Text of the last tapped option in the popup. It is copied to tv_select_relationship only on
     * confirm, so tapping options and then cancelling leaves the shown relationship unchanged.
     */
    private String select_relationship;

    /**
     * Main-thread handler for every background result, keyed on arg1. A value of 1 carries the
     * parameter map from the compression thread and starts the upload. A value of 2 is any
     * failure: an unreadable photo, a network error or a non-success HTTP status. A value of 3
     * carries the response body. Each path except 1 dismisses the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                // For arg1 = 1, obj is always the HashMap built in submitAuthenticationData, so
                // this cast holds.
                submitNetData((HashMap<String, Object>) msg.obj);
            } else if (msg.arg1 == 2) {
                Utils.toast("上传材料失败，请稍后重试！");
                ProgressUtils.cancelProgress();
            } else if (msg.arg1 == 3) {
                try {
                    // The body must hold a "message" string and a "success" boolean. If either is
                    // missing, the submit is reported failed.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    String message = jsonObject.getString("message");
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Utils.toast("上传材料成功！");
                        ProgressUtils.cancelProgress();
                        // A successful submit moves to the waiting panel (go2stepThree code 1) and
                        // records in preferences that the information is complete.
                        go2stepThree(1);
                        PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_PERFECT_INFORMATION, true);
                    } else {
                        Utils.toast(message + ",请稍后重试！");
                        ProgressUtils.cancelProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("上传材料失败，请稍后重试！");
                    ProgressUtils.cancelProgress();
                }
            }
        }

    };

    @SuppressLint("WrongViewCast")
    @Override
    public void initViews() {
        ll_success_check = (LinearLayout) findViewById(R.id.ll_success_check);
        ll_fail_check = (LinearLayout) findViewById(R.id.ll_fail_check);
        ll_wait_check = (LinearLayout) findViewById(R.id.ll_wait_check);

        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_recheck = (Button) findViewById(R.id.btn_recheck);
        tv_fail_reason = (TextView) findViewById(R.id.tv_fail_reason);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        view_banner = findViewById(R.id.view_banner);

        sv_step_one = (ScrollView) findViewById(R.id.sv_step_one);
        sv_step_two = (ScrollView) findViewById(R.id.sv_step_two);
        ll_step_three = (LinearLayout) findViewById(R.id.ll_step_three);

        // setLayout lets content draw under the status bar (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN), so
        // this top margin of status-bar height keeps the header below the bar. The cast requires
        // rl_header's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);

        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        et_select_detention_centre = (TextView) findViewById(R.id.et_select_detention_centre);
        ll_select_picture = (LinearLayout) findViewById(R.id.ll_select_picture);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        iv_file = (ImageView) findViewById(R.id.iv_file);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        tv_select_relationship = (TextView) findViewById(R.id.tv_select_relationship);
        ll_idcard_frontage = (LinearLayout) findViewById(R.id.ll_idcard_frontage);
        ll_idcard_reverse = (LinearLayout) findViewById(R.id.ll_idcard_reverse);
        iv_idcard_frontage = (ImageView) findViewById(R.id.iv_idcard_frontage);
        iv_idcard_reverse = (ImageView) findViewById(R.id.iv_idcard_reverse);
        et_id_number = (EditText) findViewById(R.id.et_id_number);
        et_my_name = (EditText) findViewById(R.id.et_my_name);
    }

    @Override
    public void initDatas() {
        // Creates the popup's option views. initActions attaches listeners to them, so this must
        // run before initActions.
        initPopwindowView();

        // Any value other than the default 100 enters changeViews. There, 0 shows the waiting
        // panel and 1 shows the failed panel with failReason. Any other value only swaps the
        // banner, and step one stays visible.
        check_status = getIntent().getIntExtra("check_status", 100);
        failReason = getIntent().getStringExtra("failReason");
        if (check_status != 100) {
            changeViews();
        }
    }

    /**
     * Used when the screen opens with an existing review status. Note that the codes here (0
     * waiting, 1 failed) differ from the ones go2stepThree takes (1 waiting, 2 failed, 3 passed).
     */
    private void changeViews() {
        view_banner.setBackgroundResource(R.mipmap.bg_user_realname_three);
        if (check_status == 0) {//待审核
            sv_step_one.setVisibility(View.GONE);
            sv_step_two.setVisibility(View.GONE);
            ll_step_three.setVisibility(View.VISIBLE);
            ll_wait_check.setVisibility(View.VISIBLE);
        } else if (check_status == 1) {//审核失败
            sv_step_one.setVisibility(View.GONE);
            sv_step_two.setVisibility(View.GONE);
            ll_step_three.setVisibility(View.VISIBLE);
            ll_fail_check.setVisibility(View.VISIBLE);
            tv_fail_reason.setText(failReason);
        }
    }

    private void initPopwindowView() {
        View view = getLayoutInflater().inflate(R.layout.popwindow_select_relationship, null);
        tv_relationship_one = (TextView) view.findViewById(R.id.tv_relationship_one);
        tv_relationship_two = (TextView) view.findViewById(R.id.tv_relationship_two);
        tv_relationship_three = (TextView) view.findViewById(R.id.tv_relationship_three);
        tv_relationship_four = (TextView) view.findViewById(R.id.tv_relationship_four);

        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        // The popup is full screen and focusable. The transparent ColorDrawable gives it a
        // background, which PopupWindow needs on older Android versions to be dismissed by back or
        // outside touches.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
    }

    @Override
    public void initActions() {

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });

        // Goes back to step one and hides every result panel. No stored input is cleared, so a
        // centre or photo picked earlier still counts for the step-one checks.
        btn_recheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_banner.setBackgroundResource(R.mipmap.bg_user_realname_one);
                sv_step_one.setVisibility(View.VISIBLE);
                sv_step_two.setVisibility(View.GONE);
                ll_step_three.setVisibility(View.GONE);
                ll_wait_check.setVisibility(View.GONE);
                ll_fail_check.setVisibility(View.GONE);
                ll_success_check.setVisibility(View.GONE);

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });

        // Confirm writes select_relationship into the field even if no option was tapped in this
        // showing. In that case the previous choice is written again.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                tv_select_relationship.setText(select_relationship);
            }
        });
        // The four option handlers below keep exactly one option selected and remember its text
        // for confirm.
        tv_relationship_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_relationship_one.setSelected(true);
                tv_relationship_two.setSelected(false);
                tv_relationship_three.setSelected(false);
                tv_relationship_four.setSelected(false);
                select_relationship = tv_relationship_one.getText().toString();
            }
        });
        tv_relationship_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_relationship_one.setSelected(false);
                tv_relationship_two.setSelected(true);
                tv_relationship_three.setSelected(false);
                tv_relationship_four.setSelected(false);
                select_relationship = tv_relationship_two.getText().toString();
            }
        });
        tv_relationship_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_relationship_one.setSelected(false);
                tv_relationship_two.setSelected(false);
                tv_relationship_three.setSelected(true);
                tv_relationship_four.setSelected(false);
                select_relationship = tv_relationship_three.getText().toString();
            }
        });
        tv_relationship_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_relationship_one.setSelected(false);
                tv_relationship_two.setSelected(false);
                tv_relationship_three.setSelected(false);
                tv_relationship_four.setSelected(true);
                select_relationship = tv_relationship_four.getText().toString();
            }
        });

        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks step one in order: name, then centre, then notice photo. It toasts only
                // the first missing item and switches to step two only when all three are present.
                if (Utils.isEmpty(et_user_name.getEditableText().toString())) {
                    Utils.toast("请输入被羁押人员姓名！");
                } else if (currentDetentionCentre == null) {
                    Utils.toast("请选择被羁押人员所在看守所！");
                } else if (Utils.isEmpty(current_residence_permit_url)) {
                    Utils.toast("请上传拘留通知书或逮捕通知书！");
                } else {
                    sv_step_one.setVisibility(View.GONE);
                    sv_step_two.setVisibility(View.VISIBLE);
                    view_banner.setBackgroundResource(R.mipmap.bg_user_realname_two);
                }
            }
        });
        et_select_detention_centre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen centre comes back under SELECT_DETENTION_CENTER and is stored in
                // currentDetentionCentre.
                Intent intent = new Intent(instance, SelectDetentionCentreActivity.class);
                instance.startActivityForResult(intent, SELECT_DETENTION_CENTER);
            }
        });
        // Both ll_select_picture and iv_file open a single-image picker for the notice. After the
        // first pick, ll_select_picture is hidden and iv_file shown, so tapping the preview picks
        // again.
        ll_select_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(
                        new SelectPictureActivity.IntentBuilder()
                                .maxCount(1)
                                .themeColor(R.color.colorPrimary)
                                .build(instance),
                        PICK_PHOTO);
            }
        });
        iv_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(
                        new SelectPictureActivity.IntentBuilder()
                                .maxCount(1)
                                .themeColor(R.color.colorPrimary)
                                .build(instance),
                        PICK_PHOTO);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks step two in order: name, relationship, ID number present, ID number
                // format (Utils.isIdCard), front photo, then back photo. The first failure is
                // toasted. Otherwise the data is submitted.
                if (Utils.isEmpty(et_my_name.getEditableText().toString())) {
                    Utils.toast("请输入您的姓名！");
                } else if (Utils.isEmpty(tv_select_relationship.getText().toString())) {
                    Utils.toast("请选择您与被羁押人员的关系！");
                } else if (Utils.isEmpty(et_id_number.getEditableText().toString())) {
                    Utils.toast("请输入您的身份证号！");
                } else if (!Utils.isIdCard(et_id_number.getEditableText().toString())) {
                    Utils.toast("您输入的身份证号格式不正确！");
                } else if (Utils.isEmpty(current_idcard_frontage_url)) {
                    Utils.toast("请上传身份证正面照片！");
                } else if (Utils.isEmpty(current_idcard_reverse_url)) {
                    Utils.toast("请上传身份证反面照片！");
                } else {
                    submitAuthenticationData();
                }
            }
        });
        tv_select_relationship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not cover the popup, which is shown at the
                // bottom of the screen.
                Utils.hideSoftInputView(instance);
                showPopwindow();
            }
        });
        // The placeholder layout and the preview image for each ID card side open the same picker
        // with the same request code. Once a picture is chosen, the placeholder is hidden.
        ll_idcard_frontage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(
                        new SelectPictureActivity.IntentBuilder()
                                .maxCount(1)
                                .themeColor(R.color.colorPrimary)
                                .build(instance),
                        PICK_IDCARD_FRONTAGE_PHOTO);
            }
        });
        ll_idcard_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(
                        new SelectPictureActivity.IntentBuilder()
                                .maxCount(1)
                                .themeColor(R.color.colorPrimary)
                                .build(instance),
                        PICK_IDCARD_REVERSE_PHOTO);
            }
        });
        iv_idcard_frontage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(
                        new SelectPictureActivity.IntentBuilder()
                                .maxCount(1)
                                .themeColor(R.color.colorPrimary)
                                .build(instance),
                        PICK_IDCARD_FRONTAGE_PHOTO);
            }
        });
        iv_idcard_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(
                        new SelectPictureActivity.IntentBuilder()
                                .maxCount(1)
                                .themeColor(R.color.colorPrimary)
                                .build(instance),
                        PICK_IDCARD_REVERSE_PHOTO);
            }
        });
    }

    /**
     * Decoding and re-encoding three photos is slow, so it runs on a worker thread. The result
     * goes back to mHandler with arg1 = 1, so the upload starts from the main thread, or with
     * arg1 = 2 (failed) when a photo could not be read.
     */
    private void submitAuthenticationData() {
        ProgressUtils.showProgress(instance, "正在提交实名认证数据");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The keys are the form field names sent in the upload. Each compressFile call
                // returns a new cache File, or null if that photo could not be decoded or written.
                HashMap<String, Object> map = new HashMap<>();
                map.put("restraintManName", et_user_name.getEditableText().toString());
                // Reached only from step two, which the next-step check shows only after a centre
                // is set, so currentDetentionCentre is non-null here.
                map.put("refPoliceId", currentDetentionCentre.getPoliceId());
                map.put("imageone", compressFile(current_residence_permit_url));
                map.put("userInfoName", et_my_name.getEditableText().toString());
                map.put("userInfoRelation", tv_select_relationship.getText().toString());
                // Despite its key name, "userInfoCardImg" carries the typed ID number text, not an
                // image.
                map.put("userInfoCardImg", et_id_number.getEditableText().toString());
                map.put("imagetow", compressFile(current_idcard_frontage_url));
                map.put("imagethree", compressFile(current_idcard_reverse_url));
                map.put("id", Utils.getCurrentUserId());
                Message message = mHandler.obtainMessage();
                // A null from any compressFile call makes containsValue(null) true. In that case
                // mHandler reports failure instead of starting an upload.
                message.arg1 = map.containsValue(null) ? 2 : 1;
                message.obj = map;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    //对图片进行压缩
    private File compressFile(String path) {
        // Re-encodes the image as JPEG, dropping quality by 10 until the data is at most 300 KiB,
        // and writes it to a new file in the cache directory.
        // null when the file cannot be decoded or is gone.
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) {
            return null;
        }
        //实例化ByteArrayOutputStream对像
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and the loop below lowers it in steps of 10. That allows at most
        // ten re-encodes: 90, 80 and so on down to 0.
        int options = 100;
        //将bitmap 压缩后写入baos
        photo.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division, so the loop runs while the output is 308,224 bytes (301 * 1024) or
        // more. For example, 400,000 bytes gives 390, which is over 300, so it re-encodes. At
        // 300,000 bytes it gives 292, so it stops. It also stops after quality 0, the lowest.
        while (baos.toByteArray().length / 1024 > 300 && options > 0) {
            baos.reset();
            options -= 10;
            photo.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // A random UUID name gives each call a fresh file, so repeated submits never overwrite an
        // earlier compressed photo.
        String fileName = UUID.randomUUID().toString();
        File file = new File(getCacheDir(), fileName + ".png");
        // A file that could not be written is not returned (null), so it is not uploaded.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(baos.toByteArray());
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        // The compressed bytes are already written, so the decoded bitmap is recycled to free its
        // memory before returning.
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
        }
        return file;
    }

    /**
     * Public, with a single View parameter: the form a layout's android:onClick attribute
     * requires.
     */
    public void iv_back(View view) {
        instance.finish();
    }

    /**
     * Only shows the target panel and never hides the other two. Code 1 shows waiting, 2 failed
     * and 3 passed; this class only passes 1.
     */
    private void go2stepThree(int check_status) {
        sv_step_one.setVisibility(View.GONE);
        sv_step_two.setVisibility(View.GONE);
        ll_step_three.setVisibility(View.VISIBLE);
        view_banner.setBackgroundResource(R.mipmap.bg_user_realname_three);
        if (check_status == 1) {//待审核
            ll_wait_check.setVisibility(View.VISIBLE);
        } else if (check_status == 2) {//审核失败
            ll_fail_check.setVisibility(View.VISIBLE);
        } else if (check_status == 3) {//审核通过
            ll_success_check.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a multipart form. Non-File values become text parts through toString. File values
     * become file parts named after the file, with no media type. Called only for arg1 = 1, so no
     * value in params is null.
     */
    private void submitNetData(HashMap<String, Object> params) {
        try {
//    获得请求body对象
            MultipartBody.Builder builder = new MultipartBody.Builder();
//    设置类型
            builder.setType(MultipartBody.FORM);
//    拼接键值对
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (!(value instanceof File)) {
                    builder.addFormDataPart(key, value.toString());
                } else {
                    File file = (File) value;
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
                }
            }
//    获得RequestBody
            MultipartBody body = builder.build();
//    请求对象
            Request request = new Request.Builder()
                    .url("https://www.songwuyou.cn/app/tpUserAndRestraint/upt")
                    .post(body)
                    .build();
//    创建Okhttp
            OkHttpClient mOkHttpClient = OkhttpUtil.getOkHttpClient();
            // newBuilder derives a client from the shared one with the same settings, changing
            // only the write timeout to 15 seconds for the photo upload.
            mOkHttpClient = mOkHttpClient.newBuilder()
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            // enqueue runs the request off the main thread, and the callbacks also run there. That
            // is why they post messages to mHandler instead of touching views.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // obj holds the exception message here, but the arg1 = 2 branch of mHandler
                    // ignores obj and shows its own fixed toast.
                    Message message = mHandler.obtainMessage();
                    message.arg1 = 2;
                    message.obj = e.getMessage();
                    mHandler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a successful HTTP status posts arg1 = 3. Any other status posts
                    // arg1 = 2, as a failed request does.
                    if (response.isSuccessful()) {
                        // The body can be read only once, so it is kept in netResult and passed to
                        // the handler as a string.
                        String netResult = response.body().string();
                        Log.v("netResult", netResult);
                        Message message = mHandler.obtainMessage();
                        message.arg1 = 3;
                        message.obj = netResult;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.arg1 = 2;
                        message.obj = "服务器错误：" + response.code();
                        mHandler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog when the screen leaves the foreground. The enqueued
        // request is not cancelled, so mHandler can still act on its result later.
        ProgressUtils.cancelProgress();
    }

    @Override
    public int setLayout() {
        // On API 21 and above, the status bar gets colorPrimary and the layout extends beneath it.
        // initViews offsets the header to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        return R.layout.activity_user_authentication;
    }

    /**
     * Static, so it works only through the static pop and ll_parent. Clipping is turned off so the
     * popup may extend past the window bounds. It is anchored at the bottom with a y offset of
     * dip2px(0), which is 0.
     */
    public static void showPopwindow() {
        pop.setClippingEnabled(false);
        pop.showAtLocation(ll_parent, Gravity.BOTTOM, 0, Utils.dip2px(App.getInstance(), 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_DETENTION_CENTER) {
                // The centre comes back as a Serializable extra under
                // SelectDetentionCentreActivity.TAG, and its name is shown in the selector field.
                currentDetentionCentre = (DetentionCentre) data.getSerializableExtra(SelectDetentionCentreActivity.TAG);
                et_select_detention_centre.setText(currentDetentionCentre.getPoliceName());
            } else if (requestCode == PICK_PHOTO) {
                // The picker returns paths under "result_imgs". With maxCount(1), only the first
                // one is used. An empty list leaves the notice photo and views unchanged.
                List<String> listExtra = data.getStringArrayListExtra("result_imgs");
                if (listExtra.size() > 0) {
                    current_residence_permit_url = listExtra.get(0);
                    iv_file.setVisibility(View.VISIBLE);
                    ll_select_picture.setVisibility(View.GONE);
                    Glide.with(instance).load(current_residence_permit_url).sizeMultiplier(0.6f).into(iv_file);
                }
            } else {
                // Unlike the notice photo, an empty list here still sets the path to "" and swaps
                // in the preview. The submit checks then reject the empty path.
                List<String> listExtra = data.getStringArrayListExtra("result_imgs");
                String img_url = "";
                if (listExtra.size() > 0) {
                    img_url = listExtra.get(0);
                }
                if (requestCode == PICK_IDCARD_FRONTAGE_PHOTO) {
                    current_idcard_frontage_url = img_url;
                    iv_idcard_frontage.setVisibility(View.VISIBLE);
                    ll_idcard_frontage.setVisibility(View.GONE);
                    Glide.with(instance).load(current_idcard_frontage_url).sizeMultiplier(0.6f).into(iv_idcard_frontage);
                } else if (requestCode == PICK_IDCARD_REVERSE_PHOTO) {
                    current_idcard_reverse_url = img_url;
                    iv_idcard_reverse.setVisibility(View.VISIBLE);
                    ll_idcard_reverse.setVisibility(View.GONE);
                    Glide.with(instance).load(current_idcard_reverse_url).sizeMultiplier(0.6f).into(iv_idcard_reverse);
                }
            }
        }
    }

}
