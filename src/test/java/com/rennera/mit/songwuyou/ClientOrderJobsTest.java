/*
 * Walks the client's order screens under Robolectric against the test server: the order list and
 * its tabs, the detail screen, filling in logistics, tracking and rating. Orders are brought to
 * each state by order(), which calls the server's HTTP endpoints in sequence so the server's own
 * transitions apply, while a few cases edit the server record directly to force a refusal. Screens
 * fired for a result are read through started(), which returns the intent and request code, and
 * results are fed back with receiveResult to check how the calling screen refreshes. List rows are
 * read by laying the list out at a fixed large size in row().
 */
package com.rennera.mit.songwuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennera.mit.songwuyou.bean.ExpressCompany;
import com.rennera.mit.songwuyou.bean.Order;
import com.rennera.mit.songwuyou.okhttp.GsonUtils;
import com.rennera.mit.songwuyou.ratingView.RatingStarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Jobs 18-22: my orders, order detail, fill express info, express tracking, rate an order. */
public class ClientOrderJobsTest extends JobTestBase {

    /**
     * Steps for order(), compared with >= so each step includes the ones before it; they are not
     * the server's demandState values, which use 8 for cancelled and are set and checked
     * separately.
     */
    private static final int UNPAID = 0, PAID = 1, ACCEPTED = 2, SHIPPED = 3, RECEIVED = 4, FINISHED = 5;
    /**
     * Ids returned by addUser, reused as form values in the lawyer and rating calls.
     */
    private String client, lawyer;

    @Before
    public void users() {
        // A fresh client and lawyer for every test; only the client is signed in, and the lawyer
        // acts only through direct server calls.
        client = server.addUser("13800000001", "abc12345", 1, true);
        lawyer = server.addUser("13900000002", "abc12345", 2, true);
        signIn(client);
    }

    // ------------------------------------------------------------------ 18 my orders

    @Test
    public void myOrdersTabsAndButtons() {
        // Four orders in four states; the first tab lists all of them and each other tab exactly
        // one, in the order unpaid, paid, accepted, finished.
        String unpaid = order(UNPAID), paid = order(PAID), accepted = order(ACCEPTED), finished = order(FINISHED);
        UserOrderActivity a = start(UserOrderActivity.class, orders(0));
        ListView lv = a.findViewById(R.id.lv_data);
        assertTrue(a.findViewById(R.id.tv_state_one).isSelected());
        assertEquals(4, lv.getAdapter().getCount());
        int[] tabs = {R.id.tv_state_two, R.id.tv_state_three, R.id.tv_state_four, R.id.tv_state_five};
        String[] shown = {unpaid, paid, accepted, finished};
        for (int i = 0; i < tabs.length; i++) {
            click(a, tabs[i]);
            assertTrue(a.findViewById(tabs[i]).isSelected());
            assertFalse(a.findViewById(R.id.tv_state_one).isSelected());
            assertEquals(1, lv.getAdapter().getCount());
            assertEquals(shown[i], ((Order) lv.getAdapter().getItem(0)).getDemandNumber());
        }
        // finished: rate
        row(lv, 0).findViewById(R.id.btn_comment).performClick();
        IntentForResult rate = started(a);
        assertEquals(OrderCommentActivity.class.getName(), rate.intent.getComponent().getClassName());
        assertEquals(id(finished), rate.intent.getStringExtra("order_id"));
        assertEquals(20, rate.requestCode);
        // accepted: fill in logistics
        click(a, R.id.tv_state_four);
        row(lv, 0).findViewById(R.id.btn_perfect_logistics).performClick();
        IntentForResult logistics = started(a);
        assertEquals(FillExpressInformationActivity.class.getName(), logistics.intent.getComponent().getClassName());
        assertEquals(id(accepted), logistics.intent.getStringExtra("order_id"));
        assertEquals(10, logistics.requestCode);
        // Logistics are posted directly to the server before the result is delivered, so the
        // list's reload after RESULT_OK sees the shipped order and drops its buttons.
        post("/app/userDemandImproving/orders", "demandId", id(accepted), "refLogisticsId", "e1", "logisticsNumber", "SF1001");
        shadowOf(a).receiveResult(logistics.intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.ll_operate).getVisibility());
        // unpaid: pay, then cancel (first dialog)
        click(a, R.id.tv_state_two);
        row(lv, 0).findViewById(R.id.btn_pay).performClick();
        Intent pay = started(a).intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("order_number"));
        assertEquals(100.0, pay.getDoubleExtra("current_money", 0), 0.001);
        // Cancelling an unpaid and a paid order shows different warnings, and both end at state 8.
        cancel(lv, "订单取消后律师将看不到您的需求！");
        assertEquals(8, server.order(unpaid).get("demandState").getAsInt());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.ll_operate).getVisibility());
        // paid: cancel (second dialog)
        click(a, R.id.tv_state_three);
        cancel(lv, "订单取消后平台服务费用不会退还！");
        assertEquals(8, server.order(paid).get("demandState").getAsInt());
        // the emptied tab shows no row, not the rows of the tab before
        click(a, R.id.tv_state_five);
        click(a, R.id.tv_state_three);
        assertEquals(0, lv.getAdapter().getCount());
        // a paid order a lawyer took meanwhile: the refusal is shown and the row keeps its buttons
        String taken = order(PAID);
        click(a, R.id.tv_state_three);
        post("/app/lawyerDemandOrder/ById", "demandId", id(taken), "refLawyerUserId", lawyer);
        cancel(lv, "订单取消后平台服务费用不会退还！");
        assertEquals("当前订单状态不能取消", toast());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.ll_operate).getVisibility());
    }

    /** The row's buttons and state picture for each order state. */
    @Test
    public void orderRowByState() {
        // Seven orders made oldest first; index 5 is then rated through the server and index 6
        // refunded, which cancels it.
        String[] nos = {order(UNPAID), order(PAID), order(ACCEPTED), order(SHIPPED), order(FINISHED), order(FINISHED), order(UNPAID)};
        post("/app/appPtEvaluateRef/insertAll", "refDemandId", id(nos[5]), "refUserId", client, "refLawyerUserId", lawyer,
                "evaluateService", "5", "evaluateMajor", "5", "evaluateAttitude", "5", "evaluatePrescription", "5");
        post("/app/alipay/alipayRefound", "demandId", id(nos[6]));
        UserOrderActivity a = start(UserOrderActivity.class, orders(0));
        ListView lv = a.findViewById(R.id.lv_data);
        // newest first: cancelled, rated, finished, shipped, accepted, paid, unpaid
        Object[][] rows = {
                {R.mipmap.icon_order_state_cancel, ""},
                {R.mipmap.icon_order_state_finish, ""},
                {R.mipmap.icon_order_state_finish, "comment"},
                {R.mipmap.icon_order_state_processing, ""},
                {R.mipmap.icon_order_state_processing, "logistics"},
                {R.mipmap.icon_order_state_waiting, "cancel"},
                {R.mipmap.icon_order_state_nopay, "cancel pay"},
        };
        // Each row is checked for its state picture, its visible buttons as a space-joined list,
        // and whether the button bar shows at all, which must match an empty list.
        assertEquals(rows.length, lv.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = row(lv, i);
            assertEquals("row " + i, (int) rows[i][0], resId(((ImageView) row.findViewById(R.id.iv_state)).getDrawable()));
            assertEquals("row " + i, rows[i][1], buttons(row));
            assertEquals("row " + i, rows[i][1].equals("") ? View.GONE : View.VISIBLE, row.findViewById(R.id.ll_operate).getVisibility());
        }
    }

    // ------------------------------------------------------------------ 19 order detail

    @Test
    public void orderDetailFromList() {
        String no = order(ACCEPTED);
        // orders(2) opens the accepted tab, so its single row is the order just made.
        UserOrderActivity list = start(UserOrderActivity.class, orders(2));
        ListView lv = list.findViewById(R.id.lv_data);
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent intent = started(list).intent;
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        OrderDetailActivity a = start(OrderDetailActivity.class, intent);
        // Fees are read back from the server, so the expected texts follow whatever the server
        // charged, and the total shown is their sum.
        double charge = server.order(no).get("chargeMoney").getAsDouble(), delivery = server.order(no).get("deliveryMoney").getAsDouble();
        assertEquals(no, text(a, R.id.tv_order_number));
        assertEquals("100.0元", text(a, R.id.tv_deliver_money));
        assertEquals(charge + "元", text(a, R.id.tv_pingtai_fee));
        assertEquals(delivery + "元", text(a, R.id.tv_lawyer_fee));
        assertEquals((charge + delivery) + "元", text(a, R.id.tv_total_fee));
        assertEquals("北京市丰台区示例路1号", text(a, R.id.tv_deliver_address));
        assertEquals("律师0002", text(a, R.id.tv_lawyer_name));
        assertEquals("北京市", text(a, R.id.tv_lawyer_address));
        click(a, R.id.btn_perfect_logistics);
        IntentForResult fill = started(a);
        assertEquals(FillExpressInformationActivity.class.getName(), fill.intent.getComponent().getClassName());
        // From the detail screen the logistics screen uses request code 0, unlike the list's 10; a
        // RESULT_OK back hides the button bar.
        assertEquals(0, fill.requestCode);
        shadowOf(a).receiveResult(fill.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, a.findViewById(R.id.ll_operate).getVisibility());
        click(a, R.id.btn_call);
        Intent dial = started(a).intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the lawyer's account number.
        assertEquals("tel:13900000002", dial.getDataString());
        // opened without an order, the screen closes
        assertTrue(start(OrderDetailActivity.class).isFinishing());
    }

    /** The state picture, buttons, lawyer block and progress for each state. */
    @Test
    public void orderDetailByState() {
        // state, picture, buttons, lawyer block and progress shown, dots lit, express link shown (1-3 or 0)
        Object[][] cases = {
                {UNPAID, R.mipmap.bg_order_detail_nopay, "cancel pay", false, 0, 0},
                {PAID, R.mipmap.bg_order_detail_wating, "cancel", false, 0, 0},
                {ACCEPTED, R.mipmap.bg_order_detail_processing, "logistics", true, 2, 0},
                {SHIPPED, R.mipmap.bg_order_detail_processing, "", true, 2, 1},
                {RECEIVED, R.mipmap.bg_order_detail_processing, "", true, 3, 2},
                {FINISHED, R.mipmap.bg_order_detail_finish, "comment", true, 4, 3},
                {8, R.mipmap.bg_order_detail_cancel, "", false, 0, 0},
        };
        // The dots light from the left, as many as column five gives; column six names the express
        // link from 1, and 0 means none is shown.
        int[] dots = {R.id.view_dot_one, R.id.view_dot_two, R.id.view_dot_three, R.id.view_dot_four};
        int[] links = {R.id.tv_check_express_one, R.id.tv_check_express_two, R.id.tv_check_express_three};
        for (Object[] c : cases) {
            // Cancelled is made by refunding an unpaid order, as in the row test.
            String no = order((int) c[0] == 8 ? UNPAID : (int) c[0]);
            if ((int) c[0] == 8) post("/app/alipay/alipayRefound", "demandId", id(no));
            OrderDetailActivity a = detail(no);
            String at = "case " + c[0];
            assertEquals(at, (int) c[1], resId(a.findViewById(R.id.view_state).getBackground()));
            boolean bar = a.findViewById(R.id.ll_operate).getVisibility() == View.VISIBLE;
            // A hidden bar counts as no buttons, whatever its children's own visibility.
            assertEquals(at, c[2], bar ? buttons(a.getWindow().getDecorView()) : "");
            int lawyerShown = (boolean) c[3] ? View.VISIBLE : View.GONE;
            assertEquals(at, lawyerShown, a.findViewById(R.id.ll_lawyer_information).getVisibility());
            assertEquals(at, lawyerShown, a.findViewById(R.id.ll_process).getVisibility());
            for (int i = 0; i < dots.length; i++) assertEquals(at, i < (int) c[4], a.findViewById(dots[i]).isSelected());
            for (int i = 0; i < links.length; i++) {
                assertEquals(at, i + 1 == (int) c[5] ? View.VISIBLE : View.GONE, a.findViewById(links[i]).getVisibility());
            }
            // A finished order carries the one picture order() uploaded, so the viewer gets a list
            // of one.
            if ((int) c[0] == FINISHED) {
                assertEquals(View.VISIBLE, a.findViewById(R.id.ll_picture).getVisibility());
                click(a, R.id.iv_image_one);
                Intent view = started(a).intent;
                assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
                assertEquals(1, view.getStringArrayListExtra("param2").size());
            }
        }
    }

    // ------------------------------------------------------------------ 20 fill express info

    @Test
    public void fillExpressInformation() {
        String no = order(ACCEPTED);
        FillExpressInformationActivity a = start(FillExpressInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FillExpressInformationActivity.class).putExtra("order_id", id(no)));
        // Submit checks the company before the number.
        click(a, R.id.btn_submit_data);
        assertEquals("请选择物流公司！", toast());
        click(a, R.id.ll_select_express);
        IntentForResult pick = started(a);
        assertEquals(SelectExpressActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectExpressActivity s = start(SelectExpressActivity.class, pick.intent);
        ListView lv = s.findViewById(R.id.lv_detention);
        // Companies are listed by initial letter, S, Y, Z, and each row shows its section letter.
        assertEquals("顺丰速运 圆通速递 中通快递", names(lv));
        assertEquals("S", ((TextView) row(lv, 0).findViewById(R.id.tv_letter)).getText().toString());
        // the side bar's last letter (Z) scrolls to 中通快递
        View bar = s.findViewById(R.id.sidrbar);
        // A touch at the bar's last pixel row picks its last letter.
        touch(bar, bar.getWidth() / 2f, bar.getHeight() - 1, MotionEvent.ACTION_DOWN);
        touch(bar, bar.getWidth() / 2f, bar.getHeight() - 1, MotionEvent.ACTION_UP);
        // The list is laid out only 50 px tall so that the scroll to the chosen section can show
        // in getFirstVisiblePosition.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 50);
        assertEquals(2, lv.getFirstVisiblePosition());
        // The filter matches pinyin as well as Chinese.
        type(s, R.id.et_filter, "yuan");
        assertEquals("圆通速递", names(lv));
        type(s, R.id.et_filter, "中通");
        assertEquals("中通快递", names(lv));
        lv.performItemClick(row(lv, 0), 0, 0);
        assertTrue(s.isFinishing());
        // The picker's own result code and intent are passed back, so the name shown comes from
        // what the picker actually returned.
        shadowOf(a).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("中通快递", text(a, R.id.tv_express));
        click(a, R.id.btn_submit_data);
        assertEquals("请填写快递单号！", toast());
        type(a, R.id.et_express_number, "ZT20240001");
        // a refusal (the order was cancelled meanwhile) is shown and the screen stays
        server.order(no).addProperty("demandState", 8);
        click(a, R.id.btn_submit_data);
        assertEquals("律师接单后才能填写物流信息", toast());
        assertFalse(a.isFinishing());
        server.order(no).addProperty("demandState", 2);
        click(a, R.id.btn_submit_data);
        assertEquals("提交成功！", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // e2 is the server id of the company chosen; demandDeliverGoods 1 is the same flag that
        // stops the accepted-order reminder in the other test.
        assertEquals("e2", server.order(no).get("refLogisticsId").getAsString());
        assertEquals("ZT20240001", server.order(no).get("logisticsNumber").getAsString());
        assertEquals(1, server.order(no).get("demandDeliverGoods").getAsInt());
    }

    // ------------------------------------------------------------------ 21 express tracking

    @Test
    public void expressTracking() throws IOException {
        // A RECEIVED order shows the second express link, as the state table above requires.
        String no = order(RECEIVED);
        OrderDetailActivity d = detail(no);
        click(d, R.id.tv_check_express_two);
        Intent intent = started(d).intent;
        ExpressDetailActivity a = start(ExpressDetailActivity.class, intent);
        assertEquals("顺丰速运", text(a, R.id.tv_company));
        assertEquals("95338", text(a, R.id.tv_phone));
        assertEquals("SF1001", text(a, R.id.tv_number));
        assertEquals("已签收", text(a, R.id.tv_state));
        ListView lv = a.findViewById(R.id.lv_data);
        // Two tracking events: the newest, first, begins with the signed-for message, the first
        // row shows its top part and the last row its bottom part.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(((TextView) row(lv, 0).findViewById(R.id.tv_detail)).getText().toString().startsWith("快件已签收"));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.rl_top).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.rl_bottom).getVisibility());
        click(a, R.id.iv_copy_number);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("快递单号复制成功！", toast());
        click(a, R.id.tv_phone);
        Intent dial = started(a).intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95338", dial.getDataString());
        // before the tracking has loaded (here the request failed) copy and dial do nothing
        failNextCalls();
        ExpressDetailActivity b = start(ExpressDetailActivity.class, intent);
        click(b, R.id.iv_copy_number);
        click(b, R.id.tv_phone);
        // Only the dial leaves something to check; null means no screen was started.
        assertNull(next(b));
    }

    /** The label and colour for each delivery status code. */
    @Test
    public void expressStateLabelsAndColours() {
        // Labels for codes 0 to 6; code 7 has none, and then the text shown must be none of them.
        String[] labels = {"快递收件(揽件)", "在途中", "正在派件", "已签收", "派送失败", "疑难件", "退件签收"};
        int[] colours = {R.color.deep_black_text, R.color.deep_black_text, R.color.deep_black_text,
                R.color.success_stroke_color, R.color.error_stroke_color, R.color.error_stroke_color, R.color.error_stroke_color};
        String no = order(SHIPPED);
        // Each pass appends one track with the code and restarts the screen; the order starts with
        // one track, so the row count is code + 1.
        for (int code = 0; code <= 7; code++) {
            if (code > 0) {
                JsonObject t = new JsonObject();
                t.addProperty("deliverystatus", code);
                t.addProperty("status", "event " + code);
                t.addProperty("time", "2024-01-0" + code + " 10:00:00");
                server.order(no).getAsJsonArray("tracks").add(t);
            }
            ExpressDetailActivity a = start(ExpressDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ExpressDetailActivity.class).putExtra("order_id", id(no)));
            TextView state = a.findViewById(R.id.tv_state);
            if (code <= 6) {
                assertEquals(labels[code], state.getText().toString());
                // Colour groups: codes 0-2 the plain text colour, 3 success, 4-6 error.
                assertEquals(a.getResources().getColor(colours[code]), state.getCurrentTextColor());
            } else {
                assertFalse(Arrays.asList(labels).contains(state.getText().toString()));
            }
            assertEquals(code + 1, ((ListView) a.findViewById(R.id.lv_data)).getAdapter().getCount());
        }
    }

    // ------------------------------------------------------------------ 22 rate an order

    @Test
    public void rateOrder() throws IOException {
        String no = order(FINISHED);
        OrderDetailActivity d = detail(no);
        click(d, R.id.btn_comment);
        IntentForResult rate = started(d);
        // From the detail screen rating uses request code 1, unlike the list's 20.
        assertEquals(1, rate.requestCode);
        failNextCalls();
        // submit before the lawyer has loaded (here the request failed) does nothing
        OrderCommentActivity early = start(OrderCommentActivity.class, rate.intent);
        click(early, R.id.btn_submit);
        assertFalse(early.isFinishing());
        System.setProperty("app.server", server.url());
        OrderCommentActivity a = start(OrderCommentActivity.class, rate.intent);
        assertEquals("律师0002", text(a, R.id.tv_lawyer_name));
        // Before this rating the lawyer's score shows 0.0.
        assertEquals("0.0", text(a, R.id.tv_score));
        assertEquals("示例律师事务所", text(a, R.id.tv_company));
        // Ratings 5, 4, 4, 3 average (5 + 4 + 4 + 3) / 4 = 4.0, the lawyerScore the server stores
        // afterwards.
        tapStar(a.findViewById(R.id.rs_one), 5);
        tapStar(a.findViewById(R.id.rs_two), 4);
        tapStar(a.findViewById(R.id.rs_three), 4);
        tapStar(a.findViewById(R.id.rs_four), 3);
        assertEquals(4f, ((RatingStarView) a.findViewById(R.id.rs_two)).getRating(), 0.001);
        type(a, R.id.et_comment, "送达及时");
        // The anonymous toggle switches its picture to the checked icon.
        click(a, R.id.iv_is_anonymous_comment);
        assertEquals(R.mipmap.icon_register_agree, shadowOf(((ImageView) a.findViewById(R.id.iv_is_anonymous_comment)).getDrawable()).getCreatedFromResId());
        click(a, R.id.btn_submit);
        assertEquals("评价成功！", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // demandComment 1 marks the order rated, which is why the second screen's submit is
        // refused.
        assertEquals(1, server.order(no).get("demandComment").getAsInt());
        assertEquals("4.0", server.user(lawyer).get("lawyerScore").getAsString());
        // a second rating of the same order is refused and the screen stays
        OrderCommentActivity again = start(OrderCommentActivity.class, rate.intent);
        click(again, R.id.btn_submit);
        assertEquals("该订单已评价", toast());
        assertFalse(again.isFinishing());
        // Feeding RESULT_OK back to the detail screen hides its button bar.
        shadowOf(d).receiveResult(rate.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, d.findViewById(R.id.ll_operate).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** An order of the signed-in client moved to the given step through the server's own paths. */
    private String order(int step) {
        // Every order starts unpaid with amount 100 for centre p1; markPaid is a server shortcut,
        // while the later steps go through the same endpoints the apps call, each required to
        // succeed by send.
        String no = server.addOrder(client, "p1", 100);
        String id = id(no);
        if (step >= PAID) server.markPaid(no);
        if (step >= ACCEPTED) post("/app/lawyerDemandOrder/ById", "demandId", id, "refLawyerUserId", lawyer);
        if (step >= SHIPPED) post("/app/userDemandImproving/orders", "demandId", id, "refLogisticsId", "e1", "logisticsNumber", "SF1001");
        if (step >= RECEIVED) post("/app/userExpressDelivery/balance", "demandId", id, "refLawyerUserId", lawyer);
        if (step >= FINISHED) {
            // Finishing takes a multipart upload; a three-byte image part is enough to record one
            // return picture.
            send("/app/lawyerDemandOrder/End", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("demandId", id).addFormDataPart("refLawyerUserId", lawyer)
                    .addFormDataPart("demandBackFileLawyerIoOne", "r.png", RequestBody.create(MediaType.get("image/png"), new byte[]{1, 2, 3}))
                    .build());
        }
        return no;
    }

    /**
     * Screens show the order number, but most endpoints and extras take demandId, read here from
     * the server record.
     */
    private String id(String no) {
        return server.order(no).get("demandId").getAsString();
    }

    /**
     * kv alternates names and values; an odd count throws on the last name.
     */
    private void post(String path, String... kv) {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        send(path, b.build());
    }

    private void send(String path, RequestBody body) {
        // A new synchronous client for each call, with the response closed by try-with-resources;
        // the body must contain success true and serves as the failure message, so a refusal shows
        // its reason.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(body).build()).execute()) {
            String answer = r.body().string();
            assertTrue(answer, answer.contains("\"success\":true"));
        } catch (IOException e) {
            // Wrapped unchecked so the helpers' callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * order_type picks the starting tab; 0 is the tab with every order.
     */
    private static Intent orders(int state) {
        return new Intent(RuntimeEnvironment.getApplication(), UserOrderActivity.class).putExtra("order_type", state);
    }

    private OrderDetailActivity detail(String no) {
        // Only demandId is set on the Order, so the detail screen has to fetch everything else;
        // the app's own Gson builds it so the field mapping matches.
        Order order = GsonUtils.getInstanct().fromJson("{\"demandId\":\"" + id(no) + "\"}", Order.class);
        return start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("current_order", order));
    }

    /** The row view the list shows at a position. */
    private static View row(ListView lv, int position) {
        // Laid out 10000 px tall so every row exists as a child; getChildAt counts from the first
        // visible row, hence the subtraction.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 10000);
        View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
        assertNotNull(v);
        return v;
    }

    /** The visible action buttons: cancel, pay, logistics, comment. */
    private static String buttons(View root) {
        StringBuilder b = new StringBuilder();
        int[] ids = {R.id.btn_cancel, R.id.btn_pay, R.id.btn_perfect_logistics, R.id.btn_comment};
        String[] names = {"cancel", "pay", "logistics", "comment"};
        for (int i = 0; i < ids.length; i++) {
            // Names are joined in the fixed id order, not the on-screen order, for example "cancel
            // pay"; none visible gives the empty string.
            if (root.findViewById(ids[i]).getVisibility() == View.VISIBLE) b.append(b.length() > 0 ? " " : "").append(names[i]);
        }
        return b.toString();
    }

    private static String names(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Names joined with single spaces in adapter order, the form the expected strings use.
            b.append(i > 0 ? " " : "").append(((ExpressCompany) lv.getAdapter().getItem(i)).getLogisticsName());
        }
        return b.toString();
    }

    private static int resId(Drawable d) {
        // Robolectric records the resource a drawable was created from; the state pictures are
        // compared on that id.
        return shadowOf(d).getCreatedFromResId();
    }

    private static void cancel(ListView lv, String message) {
        row(lv, 0).findViewById(R.id.btn_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text tells which of the two cancel warnings opened.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // settle lets the cancel call and the list refresh finish before the dialog is checked
        // closed.
        settle();
        assertFalse(dialog.isShowing());
    }

    private static void touch(View v, float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        // A fresh event at the current uptime, recycled after dispatch since obtain takes it from
        // a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the middle of the n-th star. */
    private static void tapStar(View stars, int n) {
        // Middle of star n in a five-star row: for width 500 and n 4, x = 500 × 3.5 / 5 = 350.
        float x = stars.getWidth() * (n - 0.5f) / 5, y = stars.getHeight() / 2f;
        touch(stars, x, y, MotionEvent.ACTION_DOWN);
        touch(stars, x, y, MotionEvent.ACTION_UP);
    }

    /** The last screen started (for a result or not), with its request code. */
    private static IntentForResult started(Activity a) {
        // Drains the for-result queue keeping the last entry, then empties the plain queue so a
        // later read by another helper starts after this screen.
        IntentForResult r, last = null;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) last = r;
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Fails when nothing was started.
        assertNotNull(last);
        return last;
    }
}
