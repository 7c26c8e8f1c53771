/*
 * Shows one order's details. The order arrives as a serialized extra and its demandId is posted to
 * the order info endpoint. The returned entity replaces current_order and feeds paraseOrder, which
 * uses the demand state to choose the fee labels, status background, action buttons, lawyer block,
 * progress tracker and result images. current_order is shared by every click handler, by
 * onActivityResult and by cancelOrder, and each of them changes it locally instead of reloading.
 * When the logistics form (request 0) or comment screen (request 1) returns OK, the local flags
 * are updated and the action bar is hidden; a successful cancel switches the view to the cancelled
 * background.
 */
package com.rennera.mit.songwuyou;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.bean.Order;
import com.rennera.mit.songwuyou.customView.RoundImageView;
import com.rennera.mit.songwuyou.okhttp.CallBackUtil;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.okhttp.OkhttpUtil;
import com.rennera.mit.songwuyou.ratingView.RatingStarView;
import com.rennera.mit.songwuyou.statusBar.StatusBarUtil;
import com.rennera.mit.songwuyou.sweetdialog.SweetAlertDialog;
import com.rennera.mit.songwuyou.utils.DataUtils;
import com.rennera.mit.songwuyou.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;

/**
 * @className: OrderDetailActivity
 * @classDescription: 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Header row; initViews gives it a top margin equal to the status bar height.
     */
    private RelativeLayout rl_header;

    /**
     * Links to the express detail screen. Each branch of paraseOrder that sets them leaves at most
     * one visible, depending on how far delivery has got.
     */
    private TextView tv_check_express_one;
    private TextView tv_check_express_two;
    private TextView tv_check_express_three;
    /**
     * The four dots and six connecting lines form the progress tracker. The selected state marks
     * reached steps: for example, delivered but not received selects three dots and four lines,
     * and state 5 selects all ten views.
     */
    private View view_dot_one;
    private View view_dot_two;
    private View view_dot_three;
    private View view_dot_four;
    private View view_line_one;
    private View view_line_two;
    private View view_line_three;
    private View view_line_four;
    private View view_line_five;
    private View view_line_six;

    private RoundImageView iv_avatar;
    private TextView tv_lawyer_name;
    private RatingStarView rs_lawyer_score;
    private ImageView btn_call;

    /**
     * Holds the status picture; paraseOrder and cancelOrder swap its background drawable by state.
     */
    private ImageView view_state;
    private TextView btn_cancel;
    private TextView btn_pay;
    private TextView btn_perfect_logistics;
    private TextView btn_comment;
    /**
     * Container for the cancel, pay, logistics and comment buttons; it is hidden as a whole once
     * no action remains.
     */
    private LinearLayout ll_operate;

    private TextView tv_pingtai_fee;
    private TextView tv_lawyer_fee;
    private TextView tv_total_fee;

    private TextView tv_deliver_money;
    private TextView tv_deliver_address;
    private TextView tv_order_number;
    private TextView tv_create_time;

    private ImageView iv_image_one;
    private ImageView iv_image_two;
    private ImageView iv_image_three;

    private LinearLayout ll_process;
    private LinearLayout ll_lawyer_information;
    private LinearLayout ll_picture;
    /**
     * One-element list holding the ID card image for the viewer. It is kept apart from
     * transPicturesOther so that opening the ID card never replaces the lawyer image list.
     */
    private ArrayList<String> transPictures = new ArrayList<>();
    /**
     * Lawyer result image URLs in the order of the comma-separated field, so index 0, 1 and 2
     * match iv_image_one, two and three and the indexes sent to the viewer.
     */
    private ArrayList<String> transPicturesOther = new ArrayList<>();

    /**
     * Starts as the intent extra, is replaced by the server entity in getDemandDetail, and is then
     * changed in place by onActivityResult and cancelOrder without a reload.
     */
    private Order current_order;
    private TextView tv_check_idcard;
    private TextView tv_lawyer_address;

    @Override
    public void initViews() {
        tv_check_express_one = (TextView) findViewById(R.id.tv_check_express_one);
        tv_check_express_two = (TextView) findViewById(R.id.tv_check_express_two);
        tv_check_express_three = (TextView) findViewById(R.id.tv_check_express_three);
        view_dot_one = findViewById(R.id.view_dot_one);
        view_dot_two = findViewById(R.id.view_dot_two);
        view_dot_three = findViewById(R.id.view_dot_three);
        view_dot_four = findViewById(R.id.view_dot_four);
        view_line_one = findViewById(R.id.view_line_one);
        view_line_two = findViewById(R.id.view_line_two);
        view_line_three = findViewById(R.id.view_line_three);
        view_line_four = findViewById(R.id.view_line_four);
        view_line_five = findViewById(R.id.view_line_five);
        view_line_six = findViewById(R.id.view_line_six);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        // The cast requires rl_header's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        // Pushes the header down by the status bar height, so its content sits below the status
        // bar that setLayout configures.
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);

        // The order must be passed under the key "current_order". finish() does not return from
        // this method, so the remaining views are still bound; initDatas checks isFinishing to
        // skip loading.
        current_order = (Order) getIntent().getSerializableExtra("current_order");
        if (current_order == null || current_order.getDemandId() == null) {
            instance.finish();
        }
        iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        tv_lawyer_name = (TextView) findViewById(R.id.tv_lawyer_name);
        tv_check_idcard = (TextView) findViewById(R.id.tv_check_idcard);
        tv_lawyer_address = (TextView) findViewById(R.id.tv_lawyer_address);
        rs_lawyer_score = (RatingStarView) findViewById(R.id.rs_lawyer_score);
        btn_call = (ImageView) findViewById(R.id.btn_call);
        tv_check_express_one = (TextView) findViewById(R.id.tv_check_express_one);
        tv_check_express_two = (TextView) findViewById(R.id.tv_check_express_two);
        tv_check_express_three = (TextView) findViewById(R.id.tv_check_express_three);
        view_state = (ImageView) findViewById(R.id.view_state);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_pay = (TextView) findViewById(R.id.btn_pay);
        btn_perfect_logistics = (TextView) findViewById(R.id.btn_perfect_logistics);
        btn_comment = (TextView) findViewById(R.id.btn_comment);
        ll_operate = (LinearLayout) findViewById(R.id.ll_operate);
        tv_pingtai_fee = (TextView) findViewById(R.id.tv_pingtai_fee);
        tv_lawyer_fee = (TextView) findViewById(R.id.tv_lawyer_fee);
        tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
        tv_deliver_money = (TextView) findViewById(R.id.tv_deliver_money);
        tv_deliver_address = (TextView) findViewById(R.id.tv_deliver_address);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        iv_image_one = (ImageView) findViewById(R.id.iv_image_one);
        iv_image_two = (ImageView) findViewById(R.id.iv_image_two);
        iv_image_three = (ImageView) findViewById(R.id.iv_image_three);
        ll_process = (LinearLayout) findViewById(R.id.ll_process);
        ll_lawyer_information = (LinearLayout) findViewById(R.id.ll_lawyer_information);
        ll_picture = (LinearLayout) findViewById(R.id.ll_picture);
        // All four action buttons start hidden. paraseOrder only switches on those its state
        // needs, so states 2 and 5 rely on cancel and pay staying hidden from here.
        btn_cancel.setVisibility(View.GONE);
        btn_pay.setVisibility(View.GONE);
        btn_perfect_logistics.setVisibility(View.GONE);
        btn_comment.setVisibility(View.GONE);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void iv_back(View view) {
        instance.finish();
    }

    @Override
    public void initDatas() {
        // Closed in initViews for want of an order: nothing to load.
        if (instance.isFinishing()) {
            return;
        }
        getDemandDetail();
    }

    /**
     * Posts the demandId and rebuilds the order from the reply. The detail view therefore shows
     * server data, not the possibly partial extra that started the screen.
     */
    private void getDemandDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("demandId", current_order.getDemandId());
        OkhttpUtil.okHttpPost("https://www.orderservice.example/app/appDemand/info", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }
            @Override
            public void onResponse(String response) {
                // Only the "entity" object is parsed. The reply's success flag is not checked
                // here, so a refusal without an entity reaches the null branch below.
                String entityString = DataUtils.getJsonObjectString(response, "entity");
                Order order = GsonUtils.getInstanct().fromJson(entityString, Order.class);
                // current_order is replaced before the null check. On a parse failure it becomes
                // null, but the screen finishes immediately after.
                current_order = order;
                if (order == null) {
                    Utils.toast("订单详情解析错误！");
                    instance.finish();
                    return;
                }
                paraseOrder(order);
            }
        });
    }

    private void paraseOrder(Order order) {
        // Platform fee shows chargeMoney, while the lawyer fee label shows deliveryMoney. The
        // total on the next line combines those same two fields, and the delivery money label
        // shows demandMoney.
        tv_pingtai_fee.setText(order.getChargeMoney() + "元");
        tv_lawyer_fee.setText(order.getDeliveryMoney() + "元");
        tv_total_fee.setText((order.getChargeMoney() + order.getDeliveryMoney()) + "元");
        tv_deliver_money.setText(order.getDemandMoney() + "元");
        tv_deliver_address.setText(order.getPoliceAddress());
        tv_order_number.setText(order.getDemandNumber());
        tv_create_time.setText(order.getDemandCreatetime());

        // State 7 shows cancel and pay together with the unpaid background. States 8, 1, 2 and 5
        // each have their own branch, and any other value leaves the views as initViews set them.
        if (order.getDemandState() == 7) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_pay.setVisibility(View.VISIBLE);
            btn_perfect_logistics.setVisibility(View.GONE);
            btn_comment.setVisibility(View.GONE);
            view_state.setBackground(getResources().getDrawable(R.mipmap.bg_order_detail_nopay));
        } else if (current_order.getDemandState() == 8) {
            // Cancelled orders offer no actions, so the whole button bar is hidden rather than its
            // single buttons.
            ll_operate.setVisibility(View.GONE);
            view_state.setBackground(getResources().getDrawable(R.mipmap.bg_order_detail_cancel));
        } else if (current_order.getDemandState() == 1) {
            // Waiting state: only cancel is offered, on the bar made visible here.
            ll_operate.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            view_state.setBackground(getResources().getDrawable(R.mipmap.bg_order_detail_wating));
        } else if (current_order.getDemandState() == 2) {
            // Processing state shows the lawyer card and the progress tracker and fills in avatar,
            // name, address and score. The score is converted with Float.valueOf for the star
            // view.
            ll_lawyer_information.setVisibility(View.VISIBLE);
            ll_process.setVisibility(View.VISIBLE);
            view_state.setBackground(getResources().getDrawable(R.mipmap.bg_order_detail_processing));
            Glide.with(instance).load(current_order.getHeadImg()).into(iv_avatar);
            tv_lawyer_name.setText(current_order.getLawyerName());
            tv_lawyer_address.setText(current_order.getLawyerAddress());
            rs_lawyer_score.setRating(Float.valueOf(current_order.getLawyerScore()));
            // Not yet delivered: the logistics button is offered, no express link is shown, and
            // the tracker marks two dots and two lines.
            if (current_order.getDemandDeliverGoods() == 0) {
                ll_operate.setVisibility(View.VISIBLE);
                btn_perfect_logistics.setVisibility(View.VISIBLE);
                tv_check_express_one.setVisibility(View.GONE);
                tv_check_express_two.setVisibility(View.GONE);
                tv_check_express_three.setVisibility(View.GONE);
                view_dot_one.setSelected(true);
                view_dot_two.setSelected(true);
                view_dot_three.setSelected(false);
                view_dot_four.setSelected(false);
                view_line_one.setSelected(true);
                view_line_two.setSelected(true);
                view_line_three.setSelected(false);
                view_line_four.setSelected(false);
                view_line_five.setSelected(false);
                view_line_six.setSelected(false);
            } else if (current_order.getDemandDeliverGoods() == 1) {
                ll_operate.setVisibility(View.GONE);
                // Not yet received keeps the two-dot tracker but shows the first express link. Any
                // other receiving value advances to three dots and four lines and shows the second
                // link.
                if (current_order.getDemandReceivingGoods() == 0) {
                    tv_check_express_one.setVisibility(View.VISIBLE);
                    tv_check_express_two.setVisibility(View.GONE);
                    tv_check_express_three.setVisibility(View.GONE);
                    view_dot_one.setSelected(true);
                    view_dot_two.setSelected(true);
                    view_dot_three.setSelected(false);
                    view_dot_four.setSelected(false);
                    view_line_one.setSelected(true);
                    view_line_two.setSelected(true);
                    view_line_three.setSelected(false);
                    view_line_four.setSelected(false);
                    view_line_five.setSelected(false);
                    view_line_six.setSelected(false);
                } else {
                    tv_check_express_one.setVisibility(View.GONE);
                    tv_check_express_two.setVisibility(View.VISIBLE);
                    tv_check_express_three.setVisibility(View.GONE);
                    view_dot_one.setSelected(true);
                    view_dot_two.setSelected(true);
                    view_dot_three.setSelected(true);
                    view_dot_four.setSelected(false);
                    view_line_one.setSelected(true);
                    view_line_two.setSelected(true);
                    view_line_three.setSelected(true);
                    view_line_four.setSelected(true);
                    view_line_five.setSelected(false);
                    view_line_six.setSelected(false);
                }
            }
        } else if (current_order.getDemandState() == 5) {
            // Finished state adds the result images to the lawyer card and tracker. The third
            // express link is shown and every dot and line is selected.
            ll_picture.setVisibility(View.VISIBLE);
            ll_lawyer_information.setVisibility(View.VISIBLE);
            ll_process.setVisibility(View.VISIBLE);
            view_state.setBackground(getResources().getDrawable(R.mipmap.bg_order_detail_finish));
            Glide.with(instance).load(current_order.getHeadImg()).into(iv_avatar);

            // The lawyer image field is split on commas. For example, "a,b" loads a into
            // iv_image_one and b into iv_image_two and stores [a, b]. With four or more entries
            // none of the three views is loaded, but the list still holds them all.
            if (!Utils.isEmpty(order.getDemandBackImgLawyer())) {
                String[] pictures = order.getDemandBackImgLawyer().split(",");
                transPicturesOther.clear();
                transPicturesOther.addAll(Arrays.asList(pictures));
                if (pictures.length == 1) {
                    Glide.with(instance).load(pictures[0]).into(iv_image_one);
                } else if (pictures.length == 2) {
                    Glide.with(instance).load(pictures[0]).into(iv_image_one);
                    Glide.with(instance).load(pictures[1]).into(iv_image_two);
                } else if (pictures.length == 3) {
                    Glide.with(instance).load(pictures[0]).into(iv_image_one);
                    Glide.with(instance).load(pictures[1]).into(iv_image_two);
                    Glide.with(instance).load(pictures[2]).into(iv_image_three);
                }
            }
            tv_lawyer_name.setText(current_order.getLawyerName());
            tv_lawyer_address.setText(current_order.getLawyerAddress());
            rs_lawyer_score.setRating(Float.valueOf(current_order.getLawyerScore()));
            tv_check_express_one.setVisibility(View.GONE);
            tv_check_express_two.setVisibility(View.GONE);
            tv_check_express_three.setVisibility(View.VISIBLE);
            view_dot_one.setSelected(true);
            view_dot_two.setSelected(true);
            view_dot_three.setSelected(true);
            view_dot_four.setSelected(true);
            view_line_one.setSelected(true);
            view_line_two.setSelected(true);
            view_line_three.setSelected(true);
            view_line_four.setSelected(true);
            view_line_five.setSelected(true);
            view_line_six.setSelected(true);
            // A comment flag of 0 offers the comment button. Any other value hides the bar, which
            // is the same result onActivityResult gives after a comment is saved.
            if (current_order.getDemandComment() == 0) {
                ll_operate.setVisibility(View.VISIBLE);
                btn_comment.setVisibility(View.VISIBLE);
            } else {
                ll_operate.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes anything, and only the local order and the button bar are
        // touched. The tracker and express links keep their state until the order is loaded again.
        if (RESULT_OK == resultCode) {
            // Request 0 comes from the logistics form. The order is marked delivered so that the
            // local order matches what the server now holds.
            if (requestCode == 0) {
                current_order.setDemandDeliverGoods(1);
                ll_operate.setVisibility(View.GONE);
            } else if (requestCode == 1) {
                current_order.setDemandComment(1);
                ll_operate.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initActions() {
        iv_image_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each image opens the viewer only if the list has an entry at that index. This
                // keeps a click on an empty slot from passing an index past the list.
                if (transPicturesOther.size() > 0) {
                    Intent intent = new Intent(instance, ViewImageActivity.class);
                    intent.putStringArrayListExtra("param2", transPicturesOther);
                    intent.putExtra("param3", 0);
                    instance.startActivity(intent);
                }
            }
        });
        iv_image_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transPicturesOther.size() > 1) {
                    Intent intent = new Intent(instance, ViewImageActivity.class);
                    intent.putStringArrayListExtra("param2", transPicturesOther);
                    intent.putExtra("param3", 1);
                    instance.startActivity(intent);
                }
            }
        });
        iv_image_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transPicturesOther.size() > 2) {
                    Intent intent = new Intent(instance, ViewImageActivity.class);
                    intent.putStringArrayListExtra("param2", transPicturesOther);
                    intent.putExtra("param3", 2);
                    instance.startActivity(intent);
                }
            }
        });

        // All three express links open the same screen with the demandId under "order_id"; they
        // differ only in which progress stage shows them.
        tv_check_express_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(instance, ExpressDetailActivity.class);
                intent.putExtra("order_id", current_order.getDemandId());
                instance.startActivityForResult(intent, 2);
            }
        });
        tv_check_express_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(instance, ExpressDetailActivity.class);
                intent.putExtra("order_id", current_order.getDemandId());
                instance.startActivityForResult(intent, 2);
            }
        });
        tv_check_express_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(instance, ExpressDetailActivity.class);
                intent.putExtra("order_id", current_order.getDemandId());
                instance.startActivityForResult(intent, 2);
            }
        });

        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started with request code 1, so a successful comment is noted by
                // onActivityResult.
                Intent intent = new Intent(instance, OrderCommentActivity.class);
                intent.putExtra("order_id", current_order.getDemandId());
                instance.startActivityForResult(intent, 1);
            }
        });
        btn_perfect_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started with request code 0, which onActivityResult treats as delivered.
                Intent intent = new Intent(instance, FillExpressInformationActivity.class);
                intent.putExtra("order_id", current_order.getDemandId());
                instance.startActivityForResult(intent, 0);
            }
        });

        tv_check_idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the viewer only when the order has an ID card image, sending a one-item
                // list at index 0.
                if (!Utils.isEmpty(current_order.getUserInfoMarryImg())) {
                    String idCardImage = current_order.getUserInfoMarryImg();
                    transPictures.clear();
                    transPictures.add(idCardImage);
                    Intent intent = new Intent(instance, ViewImageActivity.class);
                    intent.putStringArrayListExtra("param2", transPictures);
                    intent.putExtra("param3", 0);
                    instance.startActivity(intent);
                }
            }
        });

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number prefilled and places no call.
                // The number comes from the order's user phone field.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + current_order.getUserInfoPhone()));
                startActivity(intent);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dialogs call cancelOrder on confirm and only dismiss on back. State 7,
                // which is the only other state showing this button besides 1, gets its own
                // warning text.
                if (current_order.getDemandState() == 7) {
                    new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("取消订单")
                            .setContentText("订单取消后律师将看不到您的需求！")
                            .setCancelText("返回")
                            .setConfirmText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Dismissed before the request so the dialog does not stay
                                    // open while the refund call runs.
                                    sweetAlertDialog.dismiss();
                                    cancelOrder();
                                }
                            })
                            .showCancelButton(true)
                            .show();
                } else {
                    new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("取消订单")
                            .setContentText("订单取消后平台服务费用不会退还！")
                            .setCancelText("返回")
                            .setConfirmText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    cancelOrder();
                                }
                            })
                            .showCancelButton(true)
                            .show();
                }
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the order number and the three money fields to PayActivity. It is started
                // without a request code, so returning from payment does not refresh this screen.
                Intent intent = new Intent(instance, PayActivity.class);
                intent.putExtra("order_number", current_order.getDemandNumber());
                intent.putExtra("lvshi_fee", current_order.getDeliveryMoney());
                intent.putExtra("pingtai_fee", current_order.getChargeMoney());
                intent.putExtra("current_money", current_order.getDemandMoney());
                instance.startActivity(intent);
            }
        });
    }

    @Override
    public int setLayout() {
        // Status bar style is applied here, before the layout id is returned, so it is in place
        // when the views are inflated.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_order_detail;
    }

    /**
     * Cancels through the refund endpoint using the demandId. On a successful reply, the state is
     * set to 8 locally and the view is updated the same way as the 8 branch of paraseOrder, without
     * reloading the order; a refusal only shows the server's message.
     */
    private void cancelOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("demandId", current_order.getDemandId());
        OkhttpUtil.okHttpPost("https://www.orderservice.example/app/alipay/alipayRefound", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // A failed reply stops here after the toast, leaving current_order and the view
                // unchanged.
                if (DataUtils.toastIfFailed(response)) {
                    return;
                }
                // Setting state 8 locally means a later tap on any handler that reads the state
                // treats the order as cancelled without a reload.
                current_order.setDemandState(8);
                ll_operate.setVisibility(View.GONE);
                view_state.setBackground(getResources().getDrawable(R.mipmap.bg_order_detail_cancel));
            }
        });
    }
}
