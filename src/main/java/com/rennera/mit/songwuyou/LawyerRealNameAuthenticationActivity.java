/*
 * Runs a two-step identity check for a lawyer account. Step one collects name, ID number, city,
 * bank and card number and posts them for bank verification; only a reply that DataUtils does not
 * flag as failed reveals step two. Step two gathers three photos through a picture picker, keeps
 * their paths in static fields, and on submit compresses them into cache files on a worker thread.
 * The worker hands the resulting map to mHandler on the main thread, where arg1 picks the next
 * stage: 1 builds and enqueues a multipart upload, 2 shows a failure, and 3 parses the server's
 * JSON. Temporary files are deleted when compression fails and when the upload returns or fails,
 * and a success marks the profile complete and opens the lawyer center.
 */
package com.rennera.mit.songwuyou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.base.Constant;
import com.rennera.mit.songwuyou.bean.Bank;
import com.rennera.mit.songwuyou.bean.City;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.ProgressUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class LawyerRealNameAuthenticationActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; all five differ, so onActivityResult can route
     * each result to its own branch.
     */
    private static final int PICK_IDCARD_FRONTAGE_PHOTO = 1;
    private static final int PICK_IDCARD_REVERSE_PHOTO = 2;
    private static final int PICK_LAWYER_CARD_PHOTO = 3;
    private final int REQUEST_GET_CITY = 4;
    private final int REQUEST_GET_BANK = 5;

    /**
     * These are static, so a path chosen in one instance of this screen is still set when a later
     * instance opens, until a new pick overwrites it.
     */
    public static String current_idcard_frontage_url;             //身份证正面图片地址
    public static String current_idcard_reverse_url;              //身份证反面图片地址
    public static String current_lawyer_card_url;                 //律师证图片地址

    private RelativeLayout rl_header;
    private View view_banner;
    private EditText et_user_name;                                //用户名
    private EditText et_user_idcard;                              //用户身份证号码
    private EditText et_bank_number;                              //银行卡号
    private TextView tv_select_city;                              //选择城市
    private TextView tv_select_bank;                              //选择银行
    private Button btn_next_step;                                 //提交银行卡信息核对，并转到第二步
    private Button btn_submit;                                    //提交所有数据
    private TextView tv_check_example;                            //查看拍摄示例
    private ImageView iv_idcard_frontage;                         //上传身份证正面图片
    private ImageView iv_idcard_reverse;                          //上传身份证反面图片
    private ImageView iv_lawyer_card;                             //上传律师证图片
    private LinearLayout ll_idcard_frontage;                      //身份证正面照
    private LinearLayout ll_idcard_reverse;                       //身份证反面照
    private LinearLayout ll_lawyer_card;                          //律师资格证照片

    private ScrollView sv_step_one;
    private ScrollView sv_step_two;

    /**
     * Both stay null until the matching picker returns RESULT_OK with a non-null object; step one
     * will not advance while either is null, so step two can dereference them.
     */
    private City current_city;                                    //当前选中的城市
    private Bank current_bank;                                      //当前选中的银行

    /**
     * Reused for the example-image viewer; it is cleared before each use, so it always carries
     * exactly one URL.
     */
    private ArrayList<String> transPictures = new ArrayList<>();


    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper. Worker and OkHttp threads post here because views, toasts and the
     * progress dialog need that thread. arg1 is the stage code: 1 carries the file map, 2 a
     * failure text and 3 the server body.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
                // Passed on from the compression thread; every value is non-null here, because a
                // missing photo is switched to arg1 2 before the message is sent.
                submitNetData(dataMap);
            } else if (msg.arg1 == 2) {
                // msg.obj is either an exception message or a status text; the progress dialog
                // opened at submit is closed here.
                Utils.toast(msg.obj + ",请稍后重试！");
                ProgressUtils.cancelProgress();
            } else if (msg.arg1 == 3) {
                try {
                    // Both "message" and "success" are read before success is tested. A body
                    // without "message" gives empty tips; one that is not JSON goes to the catch.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    String tips = jsonObject.optString("message");
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Utils.toast("实名认证成功！");
                        ProgressUtils.cancelProgress();
                        // The completion flag is written before the screen changes to the lawyer
                        // center.
                        PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_PERFECT_INFORMATION, true);
                        Utils.goActivityAndFinish(instance, LawyerCenterActivity.class);
                    } else {
                        Utils.toast(tips + ",请稍后重试！");
                        ProgressUtils.cancelProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.toast("提交失败,请稍后重试！");
                    ProgressUtils.cancelProgress();
                }
            }
        }
    };

    @Override
    public int setLayout() {
        // Window flags change only on API 21 and up, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Content is now laid out beneath the status bar; initViews offsets the header by the
            // status bar height to compensate.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        return R.layout.activity_lawyer_authentication;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, so earlier selections stay.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GET_CITY) {
                // Each picker returns its object under its own TAG key; a null result leaves the
                // previous selection untouched.
                City city = (City) data.getSerializableExtra(SelectCityActivity.TAG);
                if (city != null) {
                    tv_select_city.setText(city.getCityName());
                    current_city = city;
                }
            } else if (requestCode == REQUEST_GET_BANK) {
                Bank bank = (Bank) data.getSerializableExtra(SelectBankActivity.TAG);
                if (bank != null) {
                    tv_select_bank.setText(bank.getBankCardName());
                    current_bank = bank;
                }
            } else if (requestCode == PICK_IDCARD_FRONTAGE_PHOTO) {
                // The picker was opened with maxCount(1), so only the first path is used. An empty
                // list stores an empty string, which the submit handler tests with Utils.isEmpty.
                ArrayList<String> path = data.getStringArrayListExtra("result_imgs");
                current_idcard_frontage_url = path.size() > 0 ? path.get(0) : "";
                // The placeholder is hidden and the preview shown; both carry click listeners that
                // reopen the same picker, so tapping the preview replaces the photo.
                iv_idcard_frontage.setVisibility(View.VISIBLE);
                ll_idcard_frontage.setVisibility(View.GONE);
                // sizeMultiplier(0.6f) loads the preview at 60% of the view's size, which is
                // enough for a thumbnail.
                Glide.with(instance).load(current_idcard_frontage_url).sizeMultiplier(0.6f).into(iv_idcard_frontage);
            } else if (requestCode == PICK_IDCARD_REVERSE_PHOTO) {
                ArrayList<String> path = data.getStringArrayListExtra("result_imgs");
                current_idcard_reverse_url = path.size() > 0 ? path.get(0) : "";
                iv_idcard_reverse.setVisibility(View.VISIBLE);
                ll_idcard_reverse.setVisibility(View.GONE);
                Glide.with(instance).load(current_idcard_reverse_url).sizeMultiplier(0.6f).into(iv_idcard_reverse);
            } else if (requestCode == PICK_LAWYER_CARD_PHOTO) {
                ArrayList<String> path = data.getStringArrayListExtra("result_imgs");
                current_lawyer_card_url = path.size() > 0 ? path.get(0) : "";
                iv_lawyer_card.setVisibility(View.VISIBLE);
                ll_lawyer_card.setVisibility(View.GONE);
                Glide.with(instance).load(current_lawyer_card_url).sizeMultiplier(0.6f).into(iv_lawyer_card);
            }
        }
    }

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        view_banner = findViewById(R.id.view_banner);
        sv_step_one = (ScrollView) findViewById(R.id.sv_step_one);
        sv_step_two = (ScrollView) findViewById(R.id.sv_step_two);
        // The cast requires rl_header's parent to be a LinearLayout. The top margin equals the
        // status bar height because setLayout lets content draw beneath the bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        layoutParams.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(layoutParams);

        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_user_idcard = (EditText) findViewById(R.id.et_user_idcard);
        et_bank_number = (EditText) findViewById(R.id.et_bank_number);
        tv_select_city = (TextView) findViewById(R.id.tv_select_city);
        tv_select_bank = (TextView) findViewById(R.id.tv_select_bank);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        ll_idcard_frontage = (LinearLayout) findViewById(R.id.ll_idcard_frontage);
        ll_idcard_reverse = (LinearLayout) findViewById(R.id.ll_idcard_reverse);
        ll_lawyer_card = (LinearLayout) findViewById(R.id.ll_lawyer_card);
        iv_idcard_frontage = (ImageView) findViewById(R.id.iv_idcard_frontage);
        iv_idcard_reverse = (ImageView) findViewById(R.id.iv_idcard_reverse);
        iv_lawyer_card = (ImageView) findViewById(R.id.iv_lawyer_card);
        tv_check_example = (TextView) findViewById(R.id.tv_check_example);
    }

    @Override
    public void initActions() {
        tv_check_example.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPictures.clear();
                transPictures.add("http://www.lawportal.example/example/fe95c0445d0dfb00b78bcfa2fc7f5e8.png");
                Intent intent = new Intent(instance, ViewImageActivity.class);
                intent.putStringArrayListExtra("param2", transPictures);
                intent.putExtra("param3", 0);
                instance.startActivity(intent);
            }
        });

        tv_select_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivityForResult(instance, SelectCityActivity.class, REQUEST_GET_CITY);
            }
        });

        tv_select_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goActivityForResult(instance, SelectBankActivity.class, REQUEST_GET_BANK);
            }
        });

        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first missing item is reported; bank
                // verification starts only once all five are present.
                if (Utils.isEmpty(et_user_name.getEditableText().toString())) {
                    Utils.toast("请输入您的真实姓名！");
                } else if (Utils.isEmpty(et_user_idcard.getEditableText().toString())) {
                    Utils.toast("请输入您的身份证号码！");
                } else if (current_city == null) {
                    Utils.toast("请选择您所在的城市！");
                } else if (current_bank == null) {
                    Utils.toast("请选择您的银行卡信息！");
                } else if (Utils.isEmpty(et_bank_number.getEditableText().toString())) {
                    Utils.toast("请输入您的银行卡号！");
                } else {
                    checkBankInformation();
                }
            }
        });

        ll_lawyer_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxCount(1) limits the picker to one photo; the request code decides which slot
                // onActivityResult fills.
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).
                        themeColor(R.color.colorPrimary).build(instance), PICK_LAWYER_CARD_PHOTO);
            }
        });

        iv_lawyer_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).
                        themeColor(R.color.colorPrimary).build(instance), PICK_LAWYER_CARD_PHOTO);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three photo paths must be present. The checks stop at the first missing one,
                // in front, back, lawyer-card order.
                if (Utils.isEmpty(current_idcard_frontage_url)) {
                    Utils.toast("请上传身份证人面照片！");
                } else if (Utils.isEmpty(current_idcard_reverse_url)) {
                    Utils.toast("请上传身份证国徽面照片！");
                } else if (Utils.isEmpty(current_lawyer_card_url)) {
                    Utils.toast("请上传律师证照片！");
                } else {
                    submitAuthenticationData();
                }
            }
        });

        ll_idcard_frontage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).
                        themeColor(R.color.colorPrimary).build(instance), PICK_IDCARD_FRONTAGE_PHOTO);
            }
        });

        ll_idcard_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).
                        themeColor(R.color.colorPrimary).build(instance), PICK_IDCARD_REVERSE_PHOTO);
            }
        });

        iv_idcard_frontage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).
                        themeColor(R.color.colorPrimary).build(instance), PICK_IDCARD_FRONTAGE_PHOTO);
            }
        });

        iv_idcard_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).
                        themeColor(R.color.colorPrimary).build(instance), PICK_IDCARD_REVERSE_PHOTO);
            }
        });
    }

    /**
     * Posts step one's entries to the bank verification endpoint. Nothing from the reply is
     * stored: passing only switches views, and step two later re-reads the same fields and
     * selections.
     */
    private void checkBankInformation() {

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userInfoName", et_user_name.getEditableText().toString());
        paramsMap.put("userInfoCardImg", et_user_idcard.getEditableText().toString());
        paramsMap.put("bankCardUserNumber", et_bank_number.getEditableText().toString());
        paramsMap.put("bankCardName", current_bank.getBankCardName());
        paramsMap.put("refLawyerUserId", Utils.getCurrentUserId());
        OkhttpUtil.okHttpPost("https://www.lawportal.example/app/verificationBankCard/info", paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure only toasts the exception text; step one stays visible so the
                // user can retry.
                Utils.toast(e.getMessage());
            }

            // A refusal in the body shows the server's message and leaves step one in place, as
            // onFailure does; otherwise the screen switches to step two and its banner.
            @Override
            public void onResponse(String response) {
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                //跳转到第二个页面
                sv_step_one.setVisibility(View.GONE);
                // Step two replaces step one in place, and the banner image changes to mark the
                // second step.
                sv_step_two.setVisibility(View.VISIBLE);
                view_banner.setBackgroundResource(R.mipmap.bg_lawyer_realname_two);
            }
        });
    }

    private void submitAuthenticationData() {
        // The dialog stays up through compression and upload; the handler's arg1 2 and 3 branches
        // and onPause close it.
        ProgressUtils.showProgress(instance, "正在提交实名认证数据");
        // Compression decodes and re-encodes full bitmaps, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //压缩照片并提交数据
                HashMap<String, Object> dataMap = new HashMap<>();
                // Non-file values are later sent as text through toString in submitNetData;
                // lawyerEducation goes as an empty field.
                dataMap.put("id", Utils.getCurrentUserId());
                dataMap.put("lawyerName", et_user_name.getEditableText().toString().trim());
                dataMap.put("userInfoCardImg", et_user_idcard.getEditableText().toString().trim());
                dataMap.put("bankCardUserNumber", et_bank_number.getEditableText().toString().trim());
                dataMap.put("refBankCardId", current_bank.getBankCardId());
                dataMap.put("refCityId", current_city.getCityId());
                dataMap.put("lawyerEducation", "");
                dataMap.put("imageone", compressFile(current_idcard_frontage_url));
                dataMap.put("imagetow", compressFile(current_idcard_reverse_url));
                dataMap.put("imagethree", compressFile(current_lawyer_card_url));
                dataMap.put("imagefour", compressFile(current_lawyer_card_url));
                Message message = mHandler.obtainMessage();
                message.arg1 = 1;
                message.obj = dataMap;
                // A photo that cannot be decoded is reported instead of uploaded.
                if (dataMap.containsValue(null)) {
                    deleteUploadFiles(dataMap);
                    message.arg1 = 2;
                    message.obj = "证件照片读取失败";
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * 压缩图片文件大小大约在300kb左右
     *
     * @param path 预压缩的图片本地路径
     * @return null when the photo cannot be decoded
     */
    private File compressFile(String path) {
        // Decodes at full resolution; a missing or unreadable path yields null, which the caller
        // treats as a failed photo.
        Bitmap bit = BitmapFactory.decodeFile(path);
        if (bit == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int option = 100;
        bit.compress(Bitmap.CompressFormat.JPEG, option, bos);
        // Lowers quality by 10 while the output exceeds 300 KB, measured with integer division, so
        // 307,000 bytes gives 299 and stops. Example: quality 100 gives 900 KB, 90 gives 500 KB
        // and 80 gives 280 KB, so 80 is kept. Quality never goes below 0, so at most ten
        // re-encodes run, and a very large image may stay above the limit.
        while (bos.toByteArray().length / 1024 > 300 && option > 0) {
            bos.reset();
            option -= 10;
            bit.compress(Bitmap.CompressFormat.JPEG, option, bos);
        }
        // A random name keeps concurrent or repeated submissions from overwriting each other's
        // files in the cache directory.
        String uuid = UUID.randomUUID().toString();
        File file = new File(getCacheDir(), uuid + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is freed once its encoded bytes are in bos, since only those bytes are needed
        // afterwards.
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        return file;
    }

    @Override
    public void initDatas() {

    }

    /**
     * Closes the screen directly. Text entered and the city and bank selections are dropped, but
     * the static photo paths stay set.
     */
    public void iv_back(View v) {
        instance.finish();
    }


    /**
     * 提交上传个人信息数据
     */
    private void submitNetData(final HashMap<String, Object> dataMap) {
        // Runs on the main thread from mHandler, and enqueue keeps the network call off it. Both
        // callbacks run on an OkHttp thread, so they report back through mHandler.
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (String key : dataMap.keySet()) {
                Object object = dataMap.get(key);
                // Non-file values become text parts. File values become file parts named after the
                // cache file, with no media type given to RequestBody.create.
                if (!(object instanceof File)) {
                    builder.addFormDataPart(key, object.toString());
                } else {
                    File file = (File) object;
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
                }
            }
            MultipartBody body = builder.build();
            Request request = new Request.Builder()
                    .url("https://www.lawportal.example/app/tpUserAndLawyer/upt")
                    .post(body)
                    .build();
            OkHttpClient okHttpClient = OkhttpUtil.getOkHttpClient();
            // newBuilder derives a client that shares the base client's pool and dispatcher but
            // allows 15 seconds per write for the photo upload.
            okHttpClient = okHttpClient.newBuilder()
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Files are removed before reporting, as in onResponse, so the cache does not
                    // keep the photos after this attempt.
                    deleteUploadFiles(dataMap);
                    Message message = mHandler.obtainMessage();
                    message.arg1 = 2;
                    message.obj = e.getMessage();
                    mHandler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    deleteUploadFiles(dataMap);
                    // A 2xx reply posts arg1 3 with the body string; any other status is closed
                    // and posted as a failure, arg1 2.
                    if (response.isSuccessful()) {
                        // body().string() reads the whole body and closes it; the string goes to
                        // the arg1 3 branch for JSON parsing.
                        String netResult = response.body().string();
                        Log.v("netResult", netResult);
                        Message message = mHandler.obtainMessage();
                        message.arg1 = 3;
                        message.obj = netResult;
                        mHandler.sendMessage(message);
                    } else {
                        // The body is never read on this path, so closing the response releases
                        // its connection.
                        response.close();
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

    /**
     * Deletes only File values and ignores the text values in the same map. It is called for both
     * upload outcomes and for a failed compression.
     */
    private void deleteUploadFiles(HashMap<String, Object> dataMap) {
        for (Object object : dataMap.values()) {
            if (object instanceof File) {
                ((File) object).delete();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog whenever the screen pauses, including when a picker opens
        // over it. Background work keeps running and still posts to mHandler.
        ProgressUtils.cancelProgress();
    }

}
