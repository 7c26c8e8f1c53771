/*
 * Collects shipping details for an order and posts them to the server. The user picks a logistics
 * company on SelectExpressActivity and types a tracking number, and the submit button sends both
 * with the order id from the "order_id" extra. The company comes back through onActivityResult
 * under request code 0 and is kept in current_express, which submission requires. Two example
 * images open in ViewImageActivity, and a document link can be copied to the clipboard. When the
 * server accepts, the screen returns RESULT_OK to its caller and closes.
 */
package com.rennera.mit.songwuyou;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.ExpressCompany;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FillExpressInformationActivity extends BaseActivity {
    private RelativeLayout rl_header;
    private LinearLayout ll_select_express;
    private EditText et_express_number;
    private Button btn_submit_data;
    /**
     * Null until a company comes back from SelectExpressActivity; the submit handler refuses to
     * send while it is null.
     */
    private ExpressCompany current_express;
    /**
     * Sent as demandId with the submission.
     */
    private String demand_id;

    private TextView tv_express,tv_check_example,tv_check_example_two,tv_download;
    private ImageView iv_example;

    /**
     * Each click clears its list before adding, so every launch of ViewImageActivity gets a list
     * with exactly one URL.
     */
    private ArrayList<String> transPictures = new ArrayList<>(),// 传递的集合
            transPicturesTwo = new ArrayList<>();// 传递的集合

    @Override
    public void initViews() {
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // Moves the header below the status bar, because on API 21 and above setLayout lays
        // content out behind it.
        layoutParams.setMargins(0,Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(layoutParams);

        ll_select_express = findViewById(R.id.ll_select_express);
        tv_express = findViewById(R.id.tv_express);
        et_express_number = findViewById(R.id.et_express_number);
        btn_submit_data = findViewById(R.id.btn_submit_data);
        tv_check_example = findViewById(R.id.tv_check_example);
        tv_check_example_two = findViewById(R.id.tv_check_example_two);
        iv_example = findViewById(R.id.iv_example);
        tv_download = findViewById(R.id.tv_download);

        demand_id = getIntent().getStringExtra("order_id");
        // An empty order id closes the screen, since every submission sends it as demandId.
        if(Utils.isEmpty(demand_id))
        {
            instance.finish();
        }
    }

    @Override
    public void initDatas() {
        //此据请根据实际网络资源位置更改
        String url="http://www.parcel-app.example/example/de9778ff62e6c2e9677d71ad6712888.png";
        // Loads the example image into the preview at 60% of the view's size.
        Glide.with(instance)
                .load(url)
                .sizeMultiplier(0.6f)
                // 设置图片的缩放比例
                .into(iv_example);
    }

    public void iv_back(View view)
    {
        instance.finish();
    }

    @Override
    public void initActions() {
        // Tapping the preview opens ViewImageActivity on the same example URL, passed as a
        // one-item list under "param2" with 0 under "param3".
        iv_example.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPictures.clear();
                //此据请根据实际网络资源位置更改
                String url="http://www.parcel-app.example/example/de9778ff62e6c2e9677d71ad6712888.png";
                transPictures.add(url);
                Intent intent = new Intent(instance, ViewImageActivity.class);
                intent.putStringArrayListExtra("param2", transPictures);
                intent.putExtra("param3", 0);
                instance.startActivity(intent);              }
        });


        // Opens the second example image in the viewer, built the same way as the preview tap.
        tv_check_example_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPicturesTwo.clear();
                //此据请根据实际网络资源位置更改
                String url="http://www.parcel-app.example/example/ad70ba7ff88dd62500a06c484a9aae9.png";
                transPicturesTwo.add(url);
                Intent intent = new Intent(instance, ViewImageActivity.class);
                intent.putStringArrayListExtra("param2", transPicturesTwo);
                intent.putExtra("param3", 0);
                instance.startActivity(intent);
            }
        });

        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将文本内容放到系统剪贴板里。
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only copies the document link; the toast asks the user to open it in a browser.
                cm.setPrimaryClip(ClipData.newPlainText("下载链接","http://www.parcel-app.example/example/de9778ff62e6c2e9677d71512463547.docx"));
                Utils.toast("链接复制成功，请前往浏览器下载！");
            }
        });

        ll_select_express.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the case that onActivityResult handles to pick up the chosen
                // company.
                Utils.goActivityForResult(instance,SelectExpressActivity.class,0);
            }
        });

        btn_submit_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String express_number = et_express_number.getEditableText().toString();
                // The company is checked before the number, so with both missing only the company
                // toast appears. The number is sent as typed, without trimming.
                if (current_express == null) {
                    Utils.toast("请选择物流公司！");
                    return;
                }

                if (Utils.isEmpty(express_number)) {
                    Utils.toast("请填写快递单号！");
                    return;
                }
                submitExpressData(express_number);

            }
        });
    }

    private void submitExpressData(String express_number) {
        Map<String, String> params = new HashMap<>();
        params.put("demandId", demand_id);
        params.put("logisticsNumber", express_number);
        // current_express is non-null here because the submit handler checks it before calling.
        params.put("refLogisticsId",current_express.getLogisticsId());
        OkhttpUtil.okHttpPost("https://www.parcel-app.example/app/userDemandImproving/orders", params,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Utils.toast(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // A refusal shows the server's message and keeps the screen open.
                        if (DataUtils.toastIfFailed(response)) {
                            return;
                        }
                        Utils.toast("提交成功！");
                        // Tells the screen that started this one for a result that the shipping
                        // details were accepted.
                        setResult(RESULT_OK);
                        instance.finish();

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves any earlier selection in place.
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode) {
                case 0://跳转选择物流公司界面
                    current_express = (ExpressCompany) data.getSerializableExtra(SelectExpressActivity.TAG);
                    // tv_express is updated only when an ExpressCompany came back under
                    // SelectExpressActivity.TAG.
                    if (current_express != null) {//选择了物流公司
                        tv_express.setText(current_express.getLogisticsName());
                    }
            }
        }
    }

    @Override
    public int setLayout() {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar. On newer ones the translucent flag is cleared, content is laid out behind the
        // status bar, and the bar is drawn in state_blue.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//添加Flag把状态栏设为可绘制模式
            window.setStatusBarColor(getResources().getColor(R.color.state_blue));//设置状态栏颜色
        }

        return R.layout.activity_fill_express_information;
    }
}
