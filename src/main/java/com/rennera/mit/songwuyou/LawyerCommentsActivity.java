/*
 * Lists the reviews left for the current lawyer. initViews attaches a CommentAdapter over
 * comment_datas to the list, and initDatas posts one request for this lawyer's reviews. The reply
 * sets the heading count and passes the parsed LawyerComment list to the adapter. Each row shows
 * the reviewer's avatar and name, the part of the creation time before the first space, the review
 * text, the order number and a star rating.
 */
package com.rennera.mit.songwuyou;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennera.mit.songwuyou.adapter.BaseListAdapter;
import com.rennera.mit.songwuyou.adapter.ViewHolder;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.LawyerComment;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.ratingView.RatingStarView;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerCommentsActivity extends BaseActivity {

    private List<LawyerComment> comment_datas = new ArrayList<>();
    private ListView lv_data;
    private CommentAdapter mAdapter;
    /**
     * Static, so every instance shares these values. Nothing here changes them, so each request
     * asks for page 1 with up to 100 reviews.
     */
    private static int page_size = 100;
    private static int current_page = 1;

    private RelativeLayout rl_header;

    private TextView tv_comment_count;

    @Override
    public void initViews() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // Same status-bar offset as the centre screen; setLayout makes this window draw under the
        // status bar.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        ll.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(ll);

        lv_data = (ListView) findViewById(R.id.lv_data);
        mAdapter = new CommentAdapter(instance, comment_datas, R.layout.item_comment);
        lv_data.setAdapter(mAdapter);
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
    }

    public void iv_back(View view) {
        instance.finish();
    }


    private class CommentAdapter extends BaseListAdapter<LawyerComment> {

        public CommentAdapter(Context context, List<LawyerComment> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void conver(ViewHolder holder, int position, LawyerComment bean) {
            holder.setImage(R.id.iv_avatar,bean.getHeadImg());
            holder.setText(R.id.tv_user_name,bean.getUserInfoName());
            // split(" ")[0] keeps only the text before the first space, dropping any time part. A
            // value without a space is shown whole, and a null creation time throws here.
            holder.setText(R.id.tv_date,bean.getEvaluateCreatetime().split(" ")[0]);
            holder.setText(R.id.tv_comment_content,bean.getEvaluateContect());
            holder.setText(R.id.tv_number, "单号：" + bean.getDemandNumber());
            RatingStarView rs_lawyer_score = holder.getView(R.id.rs_lawyer_score);
            rs_lawyer_score.setRating(Float.valueOf(bean.getEvaluateStars()));
        }
    }

    @Override
    public void initDatas() {
        // The reviews are loaded from here only; this screen has no onResume refresh.
        getCommentData();
    }

    private void getCommentData() {
        Map<String, String> params = new HashMap<>();
        params.put("refLawyerUserId", Utils.getCurrentUserId());
        params.put("currentPage", "" + current_page);
        params.put("pageSize", "" + page_size);
        OkhttpUtil.okHttpPost("https://www.lawapp.example/app/appPtEvaluateRef/lawyerUserId", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String data = DataUtils.getJsonObjectString(response, "entity");
                try {
                    JSONObject object = new JSONObject(data);
                    // The heading shows the server's total, so a count of 7 gives 用户评价（7）.
                    int count = object.getInt("userEvaluationCount");
                    tv_comment_count.setText("用户评价（" + count + "）");
                    String str = object.getJSONArray("list").toString();
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // so Gson builds LawyerComment objects instead of generic maps.
                    Type type = new TypeToken<LinkedList<LawyerComment>>() {
                    }.getType();
                    List<LawyerComment> comments = GsonUtils.getInstanct().fromJson(str, type);
                    // A null parse result leaves the adapter's current rows untouched.
                    if (comments != null)
                        mAdapter.updateDatas(comments);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initActions() {

    }

    @Override
    public int setLayout() {
        // From API 21 the translucent flag is swapped for a full-screen layout drawn behind a
        // status bar painted state_blue. Older versions keep the default window.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.state_blue));
        }
        return R.layout.activity_lawyer_comments;
    }
}
