/*
 * Shows one delivery order to the signed-in user and drives that user's part of it: taking the
 * order, confirming the package arrived, and finishing it with up to three receipt photos. The
 * order comes in through the launching intent; getDemandDetail then fetches the full record and
 * picks which panels and buttons to show from three state numbers. Each action button posts to the
 * server and then updates the screen, either locally, by reloading the detail, or by closing.
 * Finishing runs in stages: a worker thread compresses the photos, mHandler hands the result to
 * the main thread, submitNetData uploads it with OkHttp, and mHandler again reports the outcome
 * and reloads.
 */
package com.rennera.mit.songwuyou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.Demand;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.sweetdialog.SweetAlertDialog;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.ProgressUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.cusoon.picselect.album.SelectPictureActivity;

public class DemandDetailActivity extends BaseActivity {
    private RelativeLayout rl_header;
    private ImageView iv_collection;
    private TextView btn_receive;
    private TextView btn_confirm;
    private TextView btn_finish;//完成订单
    private TextView tv_lawyer_service_fee;//跑腿费
    private TextView tv_user_name;
    private TextView tv_user_address;
    private TextView tv_user_phone;
    private TextView tv_deliver_money;//交费通知书金额
    private TextView tv_deliver_address;//递交警局地址
    private TextView tv_order_number;//订单号

    private TextView tv_time;//下单时间
    private TextView tv_express_company;//物流公司
    private TextView tv_express_number;//物流单号
    private LinearLayout ll_operate;//操作按钮
    private TextView tv_check_express;
    private LinearLayout ll_finish;//完成照片
    private LinearLayout ll_express;//物流公司信息
    private LinearLayout ll_user_information;//用户信息
    /**
     * Mirrors the server's favourite flag. It is set from demandStore when the detail loads and
     * flipped by doCollection, which uses it to pick the star icon.
     */
    private boolean isCollection;
    /**
     * The order passed in by the caller. Every request reads its id, so initDatas closes the
     * screen when it is missing.
     */
    private Demand current_demand;
    private ImageView iv_reback_one;
    private ImageView iv_reback_two;
    private ImageView iv_reback_three;
    private ImageView iv_delete_one;
    private ImageView iv_delete_two;
    private ImageView iv_delete_three;
    /**
     * Local path of the picked receipt photo for slot one; an empty string means the slot is
     * empty. The two fields below work the same way for slots two and three, and submitFinishData
     * uploads only the non-empty ones.
     */
    private String reback_path_one="";
    private String reback_path_two="";
    private String reback_path_three="";
    /**
     * Panel for the photos of a finished order; only the demandState 5 branch makes it visible.
     */
    private LinearLayout ll_picture;
    private ImageView iv_image_one;
    private ImageView iv_image_two;
    private ImageView iv_image_three;

    /**
     * Request codes for the picture picker. onActivityResult uses them to tell which receipt slot
     * the chosen photo fills.
     */
    private static final int PICK_REBACK_PHOTO_ONE=1;
    private static final int PICK_REBACK_PHOTO_TWO=2;
    private static final int PICK_REBACK_PHOTO_THREE=3;

    @Override
    public void initViews() {
        rl_header=(RelativeLayout)findViewById(R.id.rl_header);
        // Pushes the header down by the status bar height, so it is not drawn under the bar. The
        // cast needs the header's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance),0,0);
        rl_header.setLayoutParams(params);

        iv_collection=(ImageView)findViewById(R.id.iv_collection);
        btn_receive=(TextView)findViewById(R.id.btn_receive);
        btn_confirm=(TextView)findViewById(R.id.btn_confirm);
        btn_finish=(TextView)findViewById(R.id.btn_finish);
        tv_lawyer_service_fee=(TextView)findViewById(R.id.tv_lawyer_service_fee);
        tv_user_name=(TextView)findViewById(R.id.tv_user_name);
        tv_user_address=(TextView)findViewById(R.id.tv_user_address);
        tv_user_phone=(TextView)findViewById(R.id.tv_user_phone);
        tv_deliver_money=(TextView)findViewById(R.id.tv_deliver_money);
        tv_deliver_address=(TextView)findViewById(R.id.tv_deliver_address);
        tv_order_number=(TextView)findViewById(R.id.tv_order_number);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_express_company=(TextView)findViewById(R.id.tv_express_company);
        tv_express_number=(TextView)findViewById(R.id.tv_express_number);
        ll_operate=(LinearLayout)findViewById(R.id.ll_operate);
        tv_check_express=(TextView)findViewById(R.id.tv_check_express);
        ll_finish=(LinearLayout)findViewById(R.id.ll_finish);
        ll_express=(LinearLayout)findViewById(R.id.ll_express);
        ll_user_information=(LinearLayout)findViewById(R.id.ll_user_information);
        iv_reback_one=(ImageView)findViewById(R.id.iv_reback_one);
        iv_reback_two=(ImageView)findViewById(R.id.iv_reback_two);
        iv_reback_three=(ImageView)findViewById(R.id.iv_reback_three);
        iv_delete_one=(ImageView)findViewById(R.id.iv_delete_one);
        iv_delete_two=(ImageView)findViewById(R.id.iv_delete_two);
        iv_delete_three=(ImageView)findViewById(R.id.iv_delete_three);
        ll_picture=(LinearLayout)findViewById(R.id.ll_picture);
        iv_image_one=(ImageView)findViewById(R.id.iv_image_one);
        iv_image_two=(ImageView)findViewById(R.id.iv_image_two);
        iv_image_three=(ImageView)findViewById(R.id.iv_image_three);
    }


    /**
     * Closes the screen. It takes a View so that it fits the shape of a click handler.
     */
    public void iv_back(View view){
        instance.finish();
    }

    @Override
    public void initDatas() {
        // The order must arrive as a Serializable extra under "current_demand". Without it the
        // screen finishes before any request is made.
        current_demand=(Demand)getIntent().getSerializableExtra("current_demand");
        if(current_demand==null){
            finish();
            return;
        }
        getDemandDetail();
    }

    /**
     * Loads the full order for the current user and fills the screen. It is called once on start
     * and again after a successful finish upload, so every branch below must set the visibility of
     * the views it depends on.
     */
    private void getDemandDetail() {
        HashMap<String,String> params=new HashMap<>();
        params.put("demandId",current_demand.getDemandId());
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        // Sends the order id and the current user id. Network errors only show a toast; the screen
        // keeps whatever it showed before.
        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/demandByIdLawyerStore/store", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // Dropped after the screen is destroyed (instance is then null), as the image
                // loader refuses a destroyed activity.
                if(instance==null){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Every field comes from the "entity" object. getString and getInt throw when
                    // a key is missing, so parsing stops at the first absent key and leaves the
                    // fields before it already filled.
                    JSONObject result=jsonObject.getJSONObject("entity");
                    // A value of 1 means the user has this order in favourites; any other value
                    // shows the empty star.
                    int collectionType=result.getInt("demandStore");
                    iv_collection.setImageResource(collectionType==1?R.mipmap.icon_collection_true:R.mipmap.icon_collection_false);
                    isCollection=collectionType==1;
                    tv_user_name.setText(result.getString("userName"));
                    tv_user_address.setText(result.getString("demandAddress"));
                    tv_user_phone.setText(result.getString("userInfoPhone"));
                    // The two amounts are shown as received from the server, with the currency
                    // suffix added.
                    tv_deliver_money.setText(result.getString("demandMoney")+"元");
                    tv_lawyer_service_fee.setText(result.getString("deliveryMoney")+"元");
                    tv_deliver_address.setText(result.getString("policeAddress"));
                    tv_order_number.setText(result.getString("demandNumber"));
                    tv_time.setText(result.getString("demandCreatetime"));
                    tv_express_company.setText(result.getString("logisticsName"));
                    tv_express_number.setText(result.getString("logisticsNumber"));
                    // The three state numbers pick the layout. Views a branch does not touch keep
                    // their current visibility.
                    int demandState=result.getInt("demandState");//订单状态
                    int demandDeliverGoods=result.getInt("demandDeliverGoods");//物流状态
                    int demandReceivingGoods=result.getInt("demandReceivingGoods");//用户签收状态
                    // State 1 is an open order: customer details stay hidden and only the
                    // take-order button shows.
                    if(demandState==1){
                        ll_user_information.setVisibility(View.GONE);
                        ll_operate.setVisibility(View.VISIBLE);
                        btn_receive.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.GONE);
                        btn_finish.setVisibility(View.GONE);
                    }else if(demandState==2){
                        ll_user_information.setVisibility(View.VISIBLE);
                        // Not yet shipped, so there is nothing to act on and the whole button row
                        // is hidden.
                        if(demandDeliverGoods==0){
                            ll_operate.setVisibility(View.GONE);
                            btn_receive.setVisibility(View.GONE);
                            btn_confirm.setVisibility(View.GONE);
                            btn_finish.setVisibility(View.GONE);
                        }else if(demandDeliverGoods==1){
                            //到了物流状态 显示物流信息
                            ll_express.setVisibility(View.VISIBLE);
                            // Shipped but not yet signed for: only the confirm-receipt button
                            // shows. Once signed, the finish button and the receipt photo slots
                            // show in its place.
                            if(demandReceivingGoods==0){
                                ll_operate.setVisibility(View.VISIBLE);
                                btn_receive.setVisibility(View.GONE);
                                btn_confirm.setVisibility(View.VISIBLE);
                                btn_finish.setVisibility(View.GONE);
                                ll_finish.setVisibility(View.GONE);
                            }else{
                                ll_operate.setVisibility(View.VISIBLE);
                                btn_receive.setVisibility(View.GONE);
                                btn_confirm.setVisibility(View.GONE);
                                btn_finish.setVisibility(View.VISIBLE);
                                ll_finish.setVisibility(View.VISIBLE);
                            }
                        }else if(demandDeliverGoods==5){
                            ll_express.setVisibility(View.VISIBLE);
                            ll_operate.setVisibility(View.GONE);
                            ll_finish.setVisibility(View.VISIBLE);
                        }
                    }else if(demandState==5){
                        ll_user_information.setVisibility(View.VISIBLE);
                        ll_operate.setVisibility(View.GONE);
                        ll_picture.setVisibility(View.VISIBLE);
                        ll_express.setVisibility(View.VISIBLE);
                        ll_finish.setVisibility(View.GONE);
                        //图片
                        String fileUrls=result.getString("demandBackImgLawyer");
                        // The photo URLs come as one comma-separated string. For example, "a,b"
                        // gives two entries, loaded into the first two image views.
                        String[] paths=fileUrls.split(",");
                        // Cleared first so that a reload after finishing does not append the URLs
                        // a second time.
                        transPictures.clear();
                        transPictures.addAll(Arrays.asList(paths));
                        // Only one, two or three entries are loaded into the fixed set of three
                        // views.
                        if(paths.length==1){
                            Glide.with(instance).load(paths[0]).into(iv_image_one);
                        }else if(paths.length==2){
                            Glide.with(instance).load(paths[0]).into(iv_image_one);
                            Glide.with(instance).load(paths[1]).into(iv_image_two);
                        }else if(paths.length==3){
                            Glide.with(instance).load(paths[0]).into(iv_image_one);
                            Glide.with(instance).load(paths[1]).into(iv_image_two);
                            Glide.with(instance).load(paths[2]).into(iv_image_three);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * URLs of the finished order's photos. They are filled by getDemandDetail and passed whole to
     * the image viewer when one of the three thumbnails is tapped.
     */
    private ArrayList<String> transPictures=new ArrayList<>();
    @Override
    public void initActions() {

        iv_image_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check makes sure the tapped position exists in the list before the
                // viewer opens. With two photos, for example, tapping the third view does nothing.
                if(transPictures.size()>0){
                    Intent intent=new Intent(instance,ViewImageActivity.class);
                    intent.putStringArrayListExtra("param2",transPictures);
                    // The viewer gets the full list plus the tapped index, so it can open on that
                    // photo.
                    intent.putExtra("param3",0);
                    instance.startActivity(intent);
                }
            }
        });
        iv_image_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(transPictures.size()>1){
                    Intent intent=new Intent(instance,ViewImageActivity.class);
                    intent.putStringArrayListExtra("param2",transPictures);
                    intent.putExtra("param3",1);
                    instance.startActivity(intent);
                }
            }
        });
        iv_image_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(transPictures.size()>2){
                    Intent intent=new Intent(instance,ViewImageActivity.class);
                    intent.putStringArrayListExtra("param2",transPictures);
                    intent.putExtra("param3",2);
                    instance.startActivity(intent);
                }
            }
        });
        iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollection();
            }
        });
        btn_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveDemand();
            }
        });
        // Opens the tracking screen for this order, keyed by the order id.
        tv_check_express.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(instance,ExpressDetailActivity.class);
                intent.putExtra("order_id",current_demand.getDemandId());
                instance.startActivity(intent);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceiveGoods();
            }
        });
        // Each slot opens the picker limited to one photo, and its request code tells
        // onActivityResult which slot the photo fills.
        iv_reback_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加图片
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).themeColor(R.color.colorPrimary).build(instance),PICK_REBACK_PHOTO_ONE);
            }
        });
        iv_reback_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots fill in order: slot two needs slot one, and slot three needs slot two.
                if(Utils.isEmpty(reback_path_one)){
                    Utils.toast("请先添加第一张回执照片！");
                    return;
                }
                //添加图片
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).themeColor(R.color.colorPrimary).build(instance),PICK_REBACK_PHOTO_TWO);
            }
        });
        iv_reback_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isEmpty(reback_path_two)){
                    Utils.toast("请先添加第二张回执照片！");
                    return;
                }
                //添加图片
                instance.startActivityForResult(new SelectPictureActivity.IntentBuilder().maxCount(1).themeColor(R.color.colorPrimary).build(instance),PICK_REBACK_PHOTO_THREE);
            }
        });
        // Delete empties the path, restores the add icon and hides its own button. It does nothing
        // when the slot is already empty.
        iv_delete_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isEmpty(reback_path_one)){
                    reback_path_one="";
                    iv_reback_one.setImageResource(R.mipmap.icon_add_picture);
                    v.setVisibility(View.GONE);
                }
            }
        });
        iv_delete_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isEmpty(reback_path_two)){
                    reback_path_two="";
                    iv_reback_two.setImageResource(R.mipmap.icon_add_picture);
                    v.setVisibility(View.GONE);
                }
            }
        });
        iv_delete_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isEmpty(reback_path_three)){
                    reback_path_three="";
                    iv_reback_three.setImageResource(R.mipmap.icon_add_picture);
                    v.setVisibility(View.GONE);
                }
            }
        });
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing needs at least one receipt photo in any slot.
                if(Utils.isEmpty(reback_path_one)&&Utils.isEmpty(reback_path_two)&&Utils.isEmpty(reback_path_three)){
                    Utils.toast("请添加回执单照片！");
                    return;
                }
                // The user must confirm before the upload starts; cancel only closes the dialog.
                new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("完成订单")
                        .setContentText("确定完成本次服务物品寄送？")
                        .setConfirmText("确定")
                        .setCancelText("取消")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                //进行提交
                                submitFinishData();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .showCancelButton(true)
                        .show();
            }
        });
    }

    //压缩图片; null when the photo cannot be decoded or the file cannot be written
    private File compressFile(String path){
        // Decoding returns null for a missing or unreadable image, and the method then reports
        // failure with null.
        Bitmap bitmap= BitmapFactory.decodeFile(path);
        if(bitmap==null){
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // The first encode is at full quality; the loop below lowers the quality only if this
        // result is still too large.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size check uses whole kilobytes, so the loop stops once length/1024 is 300 or less.
        // Up to 308,223 bytes (300 × 1024 + 1023) still counts as 300 and passes. The first pass
        // in the loop re-encodes at quality 90, the next at 80, and so on, each from the same
        // decoded bitmap. Quality 0 is the last pass.
        while (baos.toByteArray().length/1024>300&&options>0) {	//循环判断如果压缩后图片是否大于300kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        // A random UUID name keeps uploads from overwriting each other in the external storage
        // root.
        String filename = UUID.randomUUID().toString();
        File file = new File(Environment.getExternalStorageDirectory(), filename+".png");//将要保存图片的路径
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        // The bitmap is no longer needed once its bytes are in the buffer, so its memory is freed
        // before the method returns.
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        return file;
    }

    /**
     * 上传服务器文件names
     *
     * @param params 参数
     */
    private void submitNetData(HashMap<String, Object> params) {
        try {

            // Builds a form-data body from the mixed map that submitFinishData prepared.
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (String key : params.keySet()) {
                Object object = params.get(key);
                // Values that are not File objects go as text fields via toString, such as the
                // order id. Each File becomes a file part named by its key, carrying the file name
                // and no media type.
                if (!(object instanceof File)) {
                    builder.addFormDataPart(key, object.toString());
                } else {
                    File file = (File) object;
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(null,file));
                }
            }

            //创建RequestBody
            RequestBody body = builder.build();
            //创建Request
            final Request request = new Request.Builder().url("https://www.delivery-service.example/app/lawyerDemandOrder/End").post(body).build();
            // The upload uses a client derived from the shared one, with a 15-second write timeout
            // for the photo parts.
            final Call call = OkhttpUtil.getOkHttpClient()
                    .newBuilder()
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build()
                    .newCall(request);
            // OkHttp runs these callbacks on a background thread, so each result is posted to
            // mHandler instead of touching views here.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Code 2 carries a message for the toast, and the handler also closes the
                    // progress dialog.
                    Message message=mHandler.obtainMessage();
                    message.arg1=2;
                    message.obj=e.getMessage();
                    mHandler.sendMessage(message);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A successful HTTP status posts code 3. Any other status is closed and posted
                    // as a failure, code 2.
                    if (response.isSuccessful()) {
                        // Reading the body as a string consumes and closes it; the raw text is
                        // forwarded for the handler to check.
                        final String string = response.body().string();
                        Log.v("netResult", string);
                        Message message=mHandler.obtainMessage();
                        message.arg1=3;
                        message.obj=string;
                        mHandler.sendMessage(message);
                    }else{
                        response.close();
                        Message message=mHandler.obtainMessage();
                        message.arg1=2;
                        message.obj="服务器错误："+response.code();
                        mHandler.sendMessage(message);
                    }
                }
            });
        }catch (Exception e){

        }

    }
    /**
     * Closes the progress dialog when the screen leaves the foreground. A pending upload still
     * posts its result later.
     */
    @Override
    protected void onPause() {
        ProgressUtils.cancelProgress();
        super.onPause();
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Step 1 arrives from submitFinishData's worker thread once the photos are compressed.
            if(msg.arg1==1){
                //提交数据
                HashMap<String,Object> params=(HashMap<String, Object>)msg.obj;
                submitNetData(params);
            }else if(msg.arg1==2){
                // Failure from compression, the network or an HTTP error status.
                Utils.toast((String)msg.obj);
                ProgressUtils.cancelProgress();
            }else if(msg.arg1==3){
                ProgressUtils.cancelProgress();
                // A refusal in the body shows the server's message instead of success.
                if(DataUtils.toastIfFailed((String)msg.obj)){
                    return;
                }
                Utils.toast("提交成功！");
                // On success the detail is reloaded, so the screen moves to whatever state the
                // server now reports.
                getDemandDetail();
            }
        }
    };
    /**
     * Shows the progress dialog, then compresses the photos off the main thread, since decoding
     * and re-encoding large images is slow.
     */
    private void submitFinishData() {
        ProgressUtils.showProgress(instance,"正在提交数据...");
        // The worker reads the three path fields at the moment it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("demandId", current_demand.getDemandId());
                if(!Utils.isEmpty(reback_path_one)){
                    // Each non-empty slot maps to its own part name; a failed compression stores
                    // null under that key.
                    File file_one=compressFile(reback_path_one);
                    params.put("demandBackFileLawyerIoOne",file_one);
                }
                if(!Utils.isEmpty(reback_path_two)){
                    File file_two=compressFile(reback_path_two);
                    params.put("demandBackFileLawyerIoTwo",file_two);
                }
                if(!Utils.isEmpty(reback_path_three)){
                    File file_three=compressFile(reback_path_three);
                    params.put("demandBackFileLawyerIoThree",file_three);
                }
                // The message starts as step 1, carrying the map for upload.
                Message message=mHandler.obtainMessage();
                message.arg1=1;
                message.obj=params;
                // A photo that could not be compressed is reported instead of uploaded.
                if(params.containsValue(null)){
                    message.arg1=2;
                    message.obj="回执照片处理失败，请重新选择！";
                }
                // Either way the result goes to the main thread, which uploads the map or shows
                // the error and closes the dialog.
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Receives the photo picked for a receipt slot. Cancelled pickers return another result code
     * and change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 图片获取路径
            List<String> mResults = data.getStringArrayListExtra("result_imgs");
            String image_path="";
            // An empty list leaves the path empty, so the slot still counts as empty.
            if(mResults.size()>0){
                image_path=mResults.get(0);
            }
            //获取图片
            if(requestCode==PICK_REBACK_PHOTO_ONE){
                //回执图片
                File file=new File(image_path);
                // Shows a preview, stores the path that marks the slot as filled, and reveals the
                // slot's delete button.
                Glide.with(instance).load(file).into(iv_reback_one);
                reback_path_one=file.getPath();
                iv_delete_one.setVisibility(View.VISIBLE);
            }else if(requestCode==PICK_REBACK_PHOTO_TWO){
                File file=new File(image_path);
                Glide.with(instance).load(file).into(iv_reback_two);
                reback_path_two=image_path;
                iv_delete_two.setVisibility(View.VISIBLE);
            }else if(requestCode==PICK_REBACK_PHOTO_THREE){
                File file=new File(image_path);
                Glide.with(instance).load(file).into(iv_reback_three);
                reback_path_three=image_path;
                iv_delete_three.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Tells the server the package has arrived, then switches the button row to the finish step
     * without reloading.
     */
    private void confirmReceiveGoods() {
        HashMap<String,String> params=new HashMap<>();
        params.put("demandId",current_demand.getDemandId());
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        //提交数据
        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/userExpressDelivery/balance", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }
            @Override
            public void onResponse(String response) {
                // A refusal shows the server's message and leaves the buttons as they are.
                if(DataUtils.toastIfFailed(response)){
                    return;
                }
                // The same layout the detail shows when the shipped order is signed for: only
                // finish and the photo slots show.
                btn_receive.setVisibility(View.GONE);
                btn_confirm.setVisibility(View.GONE);
                btn_finish.setVisibility(View.VISIBLE);
                ll_finish.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes the open order for the current user.
     */
    private void receiveDemand() {
        HashMap<String,String> params=new HashMap<>();
        params.put("demandId",current_demand.getDemandId());
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        //提交数据
        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/lawyerDemandOrder/ById", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }
            @Override
            public void onResponse(String response) {
                // A refusal (e.g. the order was taken, or the review is not passed) shows the
                // server's message and the screen stays.
                if(DataUtils.toastIfFailed(response)){
                    return;
                }
                Utils.toast("接单成功，请前往我的服务菜单查看！");
                // Reports success to the caller and closes, so the caller can refresh its list.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Sends the favourite request for this order and the current user.
     */
    private void doCollection() {
        HashMap<String,String> params=new HashMap<>();
        params.put("demandId",current_demand.getDemandId());
        params.put("lawyerId", Utils.getCurrentUserId());
        //提交数据
        OkhttpUtil.okHttpPost("https://www.delivery-service.example/app/demandCollectionByLawyer/del", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // The flag flips for any reply that arrives, without reading the body, and the
                // star icon follows it. A network failure leaves both unchanged.
                isCollection=!isCollection;
                iv_collection.setImageResource(isCollection?R.mipmap.icon_collection_true:R.mipmap.icon_collection_false);
            }
        });
    }

    @Override
    public int setLayout() {
        // Sets the status bar style, then returns the layout resource for this screen.
        StatusBarUtil.setStatusBar(this,true,false);
        StatusBarUtil.setStatusTextColor(false,this);
        return R.layout.activity_demand_detail;
    }
}
