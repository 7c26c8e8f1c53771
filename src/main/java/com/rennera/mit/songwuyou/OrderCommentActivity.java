/*
 * Lets a user rate a finished order: the screen loads the assigned lawyer for the order passed in
 * the intent, shows that lawyer's header, then posts four star ratings, a text comment and an
 * anonymity choice. initViews must run before initDatas, because initDatas reads the order id that
 * initViews takes from the intent. The lawyer fetched in getLawyerInfo is stored in
 * current_lawyer, which both the submit click guard and comment() depend on. A successful post
 * hands RESULT_OK back to the caller and closes the screen.
 */
package com.rennera.mit.songwuyou;

import android.os.Build;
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
import com.rennera.mit.songwuyou.bean.Lawyer;
import com.rennera.mit.songwuyou.customView.RoundImageView;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.ratingView.RatingStarView;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.HashMap;

import okhttp3.Call;

public class OrderCommentActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private Button btn_submit;
    private RatingStarView rs_one;
    private RatingStarView rs_two;
    private RatingStarView rs_three;
    private RatingStarView rs_four;
    private EditText et_comment;
    private RoundImageView iv_avatar;
    private TextView tv_lawyer_name;
    private TextView tv_score;
    private TextView tv_company;
    private ImageView iv_is_anonymous_comment;

    private String order_id;
    private Lawyer current_lawyer;
    private boolean is_anonymous_comment;

    @Override public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // The top margin equals the status bar height because setLayout makes the content draw
        // behind the status bar; without it the header would sit under the bar.
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rs_one = (RatingStarView) findViewById(R.id.rs_one);
        rs_two = (RatingStarView) findViewById(R.id.rs_two);
        rs_three = (RatingStarView) findViewById(R.id.rs_three);
        rs_four = (RatingStarView) findViewById(R.id.rs_four);
        et_comment = (EditText) findViewById(R.id.et_comment);
        iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        tv_lawyer_name = (TextView) findViewById(R.id.tv_lawyer_name);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_company = (TextView) findViewById(R.id.tv_company);
        iv_is_anonymous_comment = (ImageView) findViewById(R.id.iv_is_anonymous_comment);

        // May be null when the caller sent no extra; initDatas closes the screen in that case.
        order_id = getIntent().getStringExtra("order_id");
    }

    @Override public void initDatas() {
        if (Utils.isEmpty(order_id)) {
            instance.finish();
            return;
        }
        // This is the only fetch of the lawyer, so after a failure submit stays inert until the
        // screen is opened again.
        getLawyerInfo();
    }

    private void getLawyerInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("demandId",order_id);
        OkhttpUtil.okHttpPost("https://www.lawservice.example/app/checkDemandByEvaluate/lawyer", params, new CallBackUtil.CallBackString() {
            @Override public void onFailure(Call call, Exception e) {
                // A failed request only shows the error; current_lawyer stays null.
                Utils.toast(e.getMessage());
            }

            @Override public void onResponse(String response) {
                String entity = DataUtils.getJsonObjectString(response, "entity");
                // Stays null when the reply has no usable entity, in which case the header keeps
                // its layout defaults and submitting does nothing.
                current_lawyer = GsonUtils.getInstanct().fromJson(entity,Lawyer.class);
                if (current_lawyer != null) {
                    // Glide ties the image request to this activity's lifecycle.
                    Glide.with(instance)
                         .load(current_lawyer.getHeadImg())
                         .into(iv_avatar);
                    tv_lawyer_name.setText(current_lawyer.getLawyerName());
                    tv_score.setText(current_lawyer.getLawyerScore());
                    tv_company.setText(current_lawyer.getLawyerMechanism());
                }
            }
        });
    }

    private void comment() {
        HashMap<String, String> params = new HashMap<>();
        // Relies on current_lawyer being non-null, which the submit click handler checks before
        // calling this method.
        params.put("refLawyerUserId",current_lawyer.getId());
        params.put("refUserId",Utils.getCurrentUserId());
        params.put("refDemandId",order_id);
        // "1" = anonymous, "2" = named
        params.put("evaluateAnonymous",is_anonymous_comment?"1":"2");
        // The four rating bars map in order to service, major, attitude and prescription scores.
        params.put("evaluateService",String.valueOf(rs_one.getRating()));
        params.put("evaluateMajor",String.valueOf(rs_two.getRating()));
        params.put("evaluateAttitude",String.valueOf(rs_three.getRating()));
        params.put("evaluatePrescription",String.valueOf(rs_four.getRating()));
        params.put("evaluateContect",et_comment.getEditableText().toString());
        OkhttpUtil.okHttpPost("https://www.lawservice.example/app/appPtEvaluateRef/insertAll", params, new CallBackUtil.CallBackString() {
            @Override public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            // A successful reply reports success, returns RESULT_OK to the caller and closes the
            // screen; a refusal only shows the server's message.
            @Override public void onResponse(String response) {
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                Utils.toast("评价成功！");
                // The result must be set before finish() so the calling screen receives RESULT_OK
                // and can react to the new rating.
                setResult(RESULT_OK);
                instance.finish();
            }
        });

    }

    @Override public void initActions() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The rating names the lawyer, so it waits for the lawyer info to load.
                if (current_lawyer == null) {
                    return;
                }
                comment();
            }
        });

        iv_is_anonymous_comment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each tap flips the flag and swaps the icon to match, so the icon always shows
                // the value that comment() will send.
                is_anonymous_comment = !is_anonymous_comment;
                iv_is_anonymous_comment.setImageResource(is_anonymous_comment?R.mipmap.icon_register_agree:R.mipmap.icon_register_disagree);
            }
        });
    }

    @Override public int setLayout() {
        // Lay out behind the status bar and tint it with the primary color
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the translucent status flag is cleared and
            // the system bar background flag is set, so both steps are needed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                  .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // On API levels below 21 only this layout id is returned, and the window keeps its default
        // status bar.
        return R.layout.activity_order_comment;
    }
}
