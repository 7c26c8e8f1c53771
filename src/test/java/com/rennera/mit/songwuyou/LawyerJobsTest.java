/*
 * End-to-end tests of the lawyer's screens. Each test builds users and orders on the StubServer,
 * signs the lawyer in, starts a screen and drives it through the JobTestBase helpers. It then
 * checks both the views and the server's records. The order() helper moves an order into a later
 * state by editing its server JSON directly. fillExpress() and rate(), by contrast, act as the
 * client and go through the app's HTTP endpoints with a separate, synchronous OkHttp client.
 * choose() runs a picker screen and feeds its result back to the screen that opened it, because
 * Robolectric does not route results between activities by itself.
 */
package com.rennera.mit.songwuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennera.mit.songwuyou.bean.Bank;
import com.rennera.mit.songwuyou.bean.City;
import com.rennera.mit.songwuyou.bean.Demand;
import com.rennera.mit.songwuyou.bean.DetentionCentre;
import com.rennera.mit.songwuyou.db.PreferenceMap;
import com.rennera.mit.songwuyou.ratingView.RatingStarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 24-29: lawyer real-name review, home, order detail, center, services, ratings. */
public class LawyerJobsTest extends JobTestBase {

    /**
     * The Robolectric application, used to build intents and read the app's preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ------------------------------------------------------------------ 24 real-name review

    @Test
    public void realName_checksCard_uploadsPhotos_reviewPending() throws Exception {
        // Created without the trailing true that lawyer() passes, so this user starts with an
        // incomplete profile, which is what the real-name screen is for.
        String id = server.addUser("13900000001", "abc123", 2);
        signIn(id);
        // the picked paths are static (kept by the screen across instances): start as a fresh process would
        LawyerRealNameAuthenticationActivity.current_idcard_frontage_url = null;
        LawyerRealNameAuthenticationActivity.current_idcard_reverse_url = null;
        LawyerRealNameAuthenticationActivity.current_lawyer_card_url = null;
        LawyerRealNameAuthenticationActivity a = start(LawyerRealNameAuthenticationActivity.class);
        // Each submit reports the first missing field, so the fields are filled in the order the
        // screen checks them: name, then city, then bank card.
        click(a, R.id.btn_next_step);
        assertEquals("请输入您的真实姓名！", toast());
        type(a, R.id.et_user_name, "王律师");
        type(a, R.id.et_user_idcard, "11010519491231002X");
        click(a, R.id.btn_next_step);
        assertEquals("请选择您所在的城市！", toast());

        click(a, R.id.tv_select_city);
        // The tap starts SelectCityActivity; next(a) takes its intent, and choose() runs that
        // screen and returns the chosen city.
        choose(a, next(a), SelectCityActivity.class, R.id.lv_city, o -> "保定市".equals(((City) o).getCityName()));
        click(a, R.id.tv_select_bank);
        choose(a, next(a), SelectBankActivity.class, R.id.lv_bank, o -> "招商银行".equals(((Bank) o).getBankCardName()));
        assertEquals("保定市", text(a, R.id.tv_select_city));
        assertEquals("招商银行", text(a, R.id.tv_select_bank));
        click(a, R.id.btn_next_step);
        assertEquals("请输入您的银行卡号！", toast());
        // a card the server cannot verify keeps step one
        type(a, R.id.et_bank_number, "62258800");
        // The server rejects the short card number, so the screen stays on step one and the next
        // assertion proves it.
        click(a, R.id.btn_next_step);
        assertEquals("银行卡号不正确", toast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv_step_one).getVisibility());
        // A full-length number the server accepts moves the screen from step one to step two.
        type(a, R.id.et_bank_number, "6225880012345678");
        click(a, R.id.btn_next_step);
        assertEquals(View.GONE, a.findViewById(R.id.sv_step_one).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv_step_two).getVisibility());

        click(a, R.id.btn_submit);
        assertEquals("请上传身份证人面照片！", toast());
        // Both sides of the identity card are picked under different names, so each slot gets its
        // own file.
        pickPhoto(a, R.id.ll_idcard_frontage, "front.png");
        pickPhoto(a, R.id.ll_idcard_reverse, "back.png");
        click(a, R.id.btn_submit);
        assertEquals("请上传律师证照片！", toast());
        pickPhoto(a, R.id.ll_lawyer_card, "licence.png");
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_lawyer_card).getVisibility());
        // From here the app's calls get HTTP 500; the screen must show the error and submit
        // nothing.
        failNextCalls();
        click(a, R.id.btn_submit);
        // The upload runs off the app's OkHttp dispatcher, so settle() alone would not wait for
        // it.
        await(() -> "服务器错误：500,请稍后重试！".equals(toast()));
        // The error server keeps running until stopServer(); resetting the property sends the next
        // submit to the StubServer.
        System.setProperty("app.server", server.url());
        click(a, R.id.btn_submit);
        await(() -> "实名认证成功！".equals(toast()));

        // After success the app marks the profile complete and opens the center. The server holds
        // the entered data with additStatus 0, the pending-review state that the acceptance check
        // later refuses.
        assertTrue(PreferenceMap.getInstance(app).getBooleanData("is_perfect_information"));
        assertEquals(LawyerCenterActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(0, server.user(id).get("userPerfect").getAsInt());
        assertEquals(0, server.user(id).get("additStatus").getAsInt());
        assertEquals("王律师", server.user(id).get("lawyerName").getAsString());
        assertEquals("307", server.user(id).get("refCityId").getAsString());
        // The uploaded image is stored under "/uploadImages/", the same form order() uses for
        // receipt photos.
        assertTrue(server.user(id).get("imagefour").getAsString().startsWith("/uploadImages/"));
    }

    // ------------------------------------------------------------------ 25 lawyer home

    @Test
    public void home_incompleteProfile_getsDialog() {
        // A user created without the trailing true has an incomplete profile, so the home screen
        // shows the dialog as soon as it starts.
        signIn(server.addUser("13900000002", "abc123", 2));
        LawyerMainActivity a = start(LawyerMainActivity.class);
        // The dialog is read right after start() because it is shown while the screen is being set
        // up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("完善个人信息", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(LawyerRealNameAuthenticationActivity.class.getName(), next(a).getComponent().getClassName());
        // An incomplete profile gets no orders listed.
        assertEquals(0, rows(a, R.id.lv_data));
    }

    @Test
    public void home_listsOpenOrdersOfLocatedCity_filtersByCentreAndCity() {
        // With the location properties from the base class, two of the three paid orders fall in
        // the located city. The unpaid fourth order is never listed.
        lawyer();
        String client = client();
        paidOrder(client, "p1", 100);
        paidOrder(client, "p2", 200);
        paidOrder(client, "p3", 300);
        server.addOrder(client, "p1", 400); // unpaid: not open
        LawyerMainActivity a = start(LawyerMainActivity.class);
        assertEquals("北京市", text(a, R.id.tv_city));
        // The toast counts the same orders the list shows.
        assertEquals("当前看守所有2笔订单待处理！", toast());
        assertEquals(2, rows(a, R.id.lv_data));

        // Choosing one centre narrows the list to that centre's single order.
        click(a, R.id.ll_select_detention);
        choose(a, next(a), SelectDetentionCentreByCityActivity.class, R.id.lv_detention,
                o -> "北京市朝阳区看守所".equals(((DetentionCentre) o).getPoliceName()));
        assertEquals("北京市朝阳区看守所", text(a, R.id.tv_detention_centre));
        assertEquals(1, rows(a, R.id.lv_data));
        assertEquals("北京市朝阳区看守所", demand(a, 0).getPoliceName());

        // Changing the city resets the centre label to all centres and reloads the orders for the
        // new city.
        click(a, R.id.ll_select_city);
        choose(a, next(a), SelectCityActivity.class, R.id.lv_city, o -> "保定市".equals(((City) o).getCityName()));
        assertEquals("保定市", text(a, R.id.tv_city));
        assertEquals("所有看守所", text(a, R.id.tv_detention_centre));
        assertEquals("当前看守所有1笔订单待处理！", toast());
        assertEquals("保定市看守所", demand(a, 0).getPoliceName());

        // a city without open orders empties the list
        click(a, R.id.ll_select_city);
        choose(a, next(a), SelectCityActivity.class, R.id.lv_city, o -> "贵阳市".equals(((City) o).getCityName()));
        assertEquals("当前看守所有0笔订单待处理！", toast());
        assertEquals(0, rows(a, R.id.lv_data));
    }

    @Test
    public void home_withoutLocation_listsAll_andAsksForCityBeforeCentre() {
        // Without location properties the home screen has no city. The next test's @Before sets
        // them again, so nothing needs restoring here.
        System.clearProperty("location.city");
        System.clearProperty("location.cityCode");
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        lawyer();
        String client = client();
        paidOrder(client, "p1", 100);
        paidOrder(client, "p5", 200);
        LawyerMainActivity a = start(LawyerMainActivity.class);
        // With no city chosen, every open order is listed, whatever its centre.
        assertEquals(2, rows(a, R.id.lv_data));
        // The centre picker needs a city, so the tap only shows a prompt.
        click(a, R.id.ll_select_detention);
        assertEquals("请先选择目标城市！", toast());
    }

    // ------------------------------------------------------------------ 26 order detail for the lawyer

    @Test
    public void demandDetail_collect_accept_confirmReceipt_finishWithPhotos() throws Exception {
        // lawyer() passes the trailing true, so this lawyer's profile counts as complete.
        String lawyer = lawyer();
        String client = client();
        String first = paidOrder(client, "p1", 100);
        String taken = paidOrder(client, "p2", 200);
        LawyerMainActivity home = start(LawyerMainActivity.class);
        ((ListView) home.findViewById(R.id.lv_data)).performItemClick(null, 0, 0);
        Intent detail = next(home);
        // The detail is built from the intent the home screen sent; the same intent is reused
        // below to open fresh instances.
        DemandDetailActivity d = start(DemandDetailActivity.class, detail);
        assertEquals(taken, text(d, R.id.tv_order_number));
        // Before the order is accepted, the client's details stay hidden and only the accept
        // button is offered.
        assertEquals(View.GONE, d.findViewById(R.id.ll_user_information).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_receive).getVisibility());

        // The collection state lives on the server: a fresh instance built from the same intent
        // shows the same icon after each toggle.
        click(d, R.id.iv_collection);
        assertTrue(shows(d, R.id.iv_collection, R.mipmap.icon_collection_true));
        assertTrue(shows(start(DemandDetailActivity.class, detail), R.id.iv_collection, R.mipmap.icon_collection_true));
        click(d, R.id.iv_collection);
        assertTrue(shows(d, R.id.iv_collection, R.mipmap.icon_collection_false));
        assertTrue(shows(start(DemandDetailActivity.class, detail), R.id.iv_collection, R.mipmap.icon_collection_false));

        server.user(lawyer).addProperty("additStatus", 0); // refused while the review is pending
        click(d, R.id.btn_receive);
        assertEquals("实名认证审核通过后才能接单", toast());
        // A refused accept leaves the screen open so the lawyer can retry.
        assertFalse(d.isFinishing());
        server.user(lawyer).addProperty("additStatus", 2);
        click(d, R.id.btn_receive);
        assertEquals("接单成功，请前往我的服务菜单查看！", toast());
        // A successful accept closes the detail. The server now has the order in state 2, assigned
        // to this lawyer.
        assertTrue(d.isFinishing());
        assertEquals(2, server.order(taken).get("demandState").getAsInt());
        assertEquals(lawyer, server.order(taken).get("refLawyerUserId").getAsString());
        // The detail's result code is handed to the home screen by hand, which makes it reload;
        // only the first order is then still open.
        shadowOf(home).receiveResult(detail, shadowOf(d).getResultCode(), null);
        settle();
        assertEquals(1, rows(home, R.id.lv_data));
        assertEquals(server.order(first).get("demandId").getAsString(), demand(home, 0).getDemandId());

        // The client adds the express details through the app's endpoint, as on the client's own
        // screen.
        fillExpress(taken);
        // A new instance loads the order's current state, which now shows the client's details,
        // the express number and the confirm button.
        d = start(DemandDetailActivity.class, detail);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_user_information).getVisibility());
        assertEquals("SF1234567", text(d, R.id.tv_express_number));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_confirm).getVisibility());
        server.order(taken).addProperty("demandState", 8); // refusals while cancelled: nothing changes
        click(d, R.id.btn_confirm);
        assertEquals("订单不存在或不是您正在处理的订单", toast());
        // A refused confirm keeps the finish button hidden.
        assertEquals(View.GONE, d.findViewById(R.id.btn_finish).getVisibility());
        server.order(taken).addProperty("demandState", 2);
        click(d, R.id.btn_confirm);
        // Once the server accepts the confirm, receipt is recorded and the finish section appears
        // on the same screen.
        assertEquals(1, server.order(taken).get("demandReceivingGoods").getAsInt());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_finish).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_finish).getVisibility());

        // Submitting without photos is refused, and the second photo slot needs the first to be
        // filled.
        click(d, R.id.btn_finish);
        assertEquals("请添加回执单照片！", toast());
        click(d, R.id.iv_reback_two);
        assertEquals("请先添加第一张回执照片！", toast());
        // a photo that cannot be decoded (null, as on a device) is reported, not sent
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A valid PNG is picked under this name. The line after it then overwrites the same file
        // with three bytes, so the file is unreadable only by the time the screen reads it on
        // submit.
        pickPhoto(d, R.id.iv_reback_one, "bad.png");
        Files.write(picture("bad.png").toPath(), new byte[]{1, 2, 3});
        click(d, R.id.btn_finish);
        // Finishing asks for confirmation in a dialog; only its confirm button starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "回执照片处理失败，请重新选择！".equals(toast()));
        // Picking again replaces the broken photo in slot one with a readable one.
        pickPhoto(d, R.id.iv_reback_one, "receipt1.png");
        pickPhoto(d, R.id.iv_reback_two, "receipt2.png");
        // d is reassigned in this test, so the lambda below needs a variable that never changes.
        DemandDetailActivity shown = d;
        // Glide loads the image asynchronously, so this waits until slot two shows something other
        // than the add icon.
        await(() -> ((ImageView) shown.findViewById(R.id.iv_reback_two)).getDrawable() != null
                && !shows(shown, R.id.iv_reback_two, R.mipmap.icon_add_picture)); // Glide has drawn the photo
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_delete_two).getVisibility());
        // Deleting slot two restores the add icon, so only one receipt photo is sent; the server
        // later holds a single path.
        click(d, R.id.iv_delete_two);
        assertEquals(View.GONE, d.findViewById(R.id.iv_delete_two).getVisibility());
        assertTrue(shows(d, R.id.iv_reback_two, R.mipmap.icon_add_picture));

        // The error server makes the finish fail. This screen's toast reads "服务器错误：500" with no
        // suffix, unlike the real-name screen's.
        failNextCalls();
        click(d, R.id.btn_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "服务器错误：500".equals(toast()));
        System.setProperty("app.server", server.url());
        // A cancelled order makes the server refuse the finish with the "confirm receipt first"
        // message.
        server.order(taken).addProperty("demandState", 8);
        click(d, R.id.btn_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "确认收货后才能完成服务".equals(toast()));
        server.order(taken).addProperty("demandState", 2);
        click(d, R.id.btn_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "提交成功！".equals(toast()));
        // On success the order reaches state 5 and holds one photo path. The lawyer's balance
        // equals the order's delivery money, which credits it from a start of 0.
        assertEquals(5, server.order(taken).get("demandState").getAsInt());
        assertEquals(1, server.order(taken).get("demandBackImgLawyer").getAsString().split(",").length);
        assertEquals(server.order(taken).get("deliveryMoney").getAsDouble(), server.user(lawyer).get("balance").getAsDouble(), 0.001);
        // The finished view swaps the finish controls for the photo section, and tapping a photo
        // opens the viewer with the one path under "param2".
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_picture).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_finish).getVisibility());
        click(d, R.id.iv_image_one);
        Intent viewer = next(d);
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getStringArrayListExtra("param2").size());
    }

    @Test
    public void demandDetail_showsControlsByState() {
        String lawyer = lawyer();
        String client = client();
        // state, express filled, receipt confirmed -> visibility (V/G) of the views below
        int[] views = {R.id.ll_user_information, R.id.ll_operate, R.id.btn_receive, R.id.btn_confirm, R.id.btn_finish,
                R.id.ll_express, R.id.ll_finish, R.id.ll_picture};
        // Each case is state, delivered and received, followed by the expected letters for the
        // views array in order. For example, {2, 1, 0} gives "VVGVGVGG": client details, operate
        // bar, confirm button and express section visible, everything else gone.
        Object[][] cases = {
                {1, 0, 0, "GVVGGGGG"},  // open: only accept
                {2, 0, 0, "VGGGGGGG"},  // accepted, no express yet
                {2, 1, 0, "VVGVGVGG"},  // express filled: confirm receipt
                {2, 1, 1, "VVGGVVVG"},  // received: receipt photos and finish
                {5, 1, 1, "VGGGGVGV"},  // finished: its photos
        };
        for (Object[] c : cases) {
            // Every case gets its own new order, so earlier cases never affect it; state 1 is left
            // as paidOrder() makes it.
            String no = paidOrder(client, "p1", 100);
            if ((int) c[0] != 1) order(no, lawyer, (int) c[0], (int) c[1], (int) c[2]);
            // Only the id is passed; the detail screen loads the rest of the order from the
            // server.
            Demand demand = new Demand();
            demand.setDemandId(server.order(no).get("demandId").getAsString());
            DemandDetailActivity d = start(DemandDetailActivity.class,
                    new Intent(app, DemandDetailActivity.class).putExtra("current_demand", demand));
            StringBuilder shown = new StringBuilder();
            for (int id : views) shown.append(d.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G');
            // The failure message names the case, since all cases share one assertion.
            assertEquals("state " + Arrays.toString(c), c[3], shown.toString());
        }
    }

    // ------------------------------------------------------------------ 27 lawyer center

    @Test
    public void center_showsProfileCountsBalance_andOpensEntries() throws Exception {
        String lawyer = lawyer();
        String client = client();
        // One finished, rated order and one accepted order: the center counts 2 services and 1
        // rating.
        rate(order(paidOrder(client, "p1", 100), lawyer, 5, 1, 1), client, lawyer, "4", "很好");
        order(paidOrder(client, "p2", 100), lawyer, 2, 0, 0);
        // The balance is set directly on the server record and shown unchanged.
        server.user(lawyer).addProperty("balance", 88.5);
        LawyerCenterActivity a = start(LawyerCenterActivity.class);
        assertEquals("律师0009", text(a, R.id.tv_user_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_auth).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_unauth).getVisibility());
        assertEquals("2", text(a, R.id.tv_service));
        assertEquals("1", text(a, R.id.tv_comment));
        assertEquals("88.5", text(a, R.id.tv_balance));

        // Each row pairs a view with the screen its tap must open; help and law rules both open
        // CommonBrowser.
        Object[][] entries = {{R.id.ll_service, LawyerServicesActivity.class}, {R.id.ll_comment, LawyerCommentsActivity.class},
                {R.id.ll_money, LawyerMoneyDetailActivity.class}, {R.id.ll_my_account, MyAccountActivity.class},
                {R.id.rl_myinvite, MyInviteActivity.class}, {R.id.rl_about, AboutActivity.class},
                {R.id.rl_help, CommonBrowser.class}, {R.id.rl_law_rules, CommonBrowser.class}};
        for (Object[] e : entries) {
            click(a, (int) e[0]);
            // next(a) removes each intent as it is read, so every round sees the screen its own
            // tap started.
            assertEquals(((Class<?>) e[1]).getName(), next(a).getComponent().getClassName());
        }
        // A second center is built and torn down inside this block. settle() afterwards lets the
        // late profile answer reach the destroyed screen, and any exception thrown while handling
        // it on the main looper fails the test.
        synchronized (server) { // the profile arrives after the screen is closed
            Robolectric.buildActivity(LawyerCenterActivity.class).setup().pause().stop().destroy();
        }
        settle();
    }

    // ------------------------------------------------------------------ 28 lawyer services

    @Test
    public void services_tabsByState_confirmReceiptOnRow() {
        String lawyer = lawyer();
        String client = client();
        // Accepted with the parcel sent but not received: the only order that offers confirm
        // receipt on its row.
        String sent = order(paidOrder(client, "p2", 200), lawyer, 2, 1, 0);
        order(paidOrder(client, "p1", 300), lawyer, 2, 0, 0);
        paidOrder(client, "p1", 400); // open, not the lawyer's
        LawyerServicesActivity a = start(LawyerServicesActivity.class);
        // no finished order yet: that tab is empty, not the rows of the tab before
        click(a, R.id.tv_state_three);
        assertEquals(0, rows(a, R.id.lv_data));
        // The finished order is created after the screen has started, so the tab taps below must
        // reload from the server to show it.
        String finished = order(paidOrder(client, "p1", 100), lawyer, 5, 1, 1);
        click(a, R.id.tv_state_one);
        // The first tab lists all three of the lawyer's orders; the open order that belongs to no
        // lawyer is left out.
        assertEquals(3, rows(a, R.id.lv_data));
        click(a, R.id.tv_state_three);
        assertEquals(1, rows(a, R.id.lv_data));
        assertEquals("单号：" + finished, rowText(a, 0, R.id.tv_order_number));
        // The second tab holds the two accepted orders in progress, and tapping it marks it
        // selected.
        click(a, R.id.tv_state_two);
        assertTrue(a.findViewById(R.id.tv_state_two).isSelected());
        assertEquals(2, rows(a, R.id.lv_data));
        // newest first: row 1 is the order whose parcel was sent
        assertEquals("单号：" + sent, rowText(a, 1, R.id.tv_order_number));
        // The order with no express yet has no receive button on its row.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.btn_receive).getVisibility());
        View receive = row(a, 1).findViewById(R.id.btn_receive);
        assertEquals(View.VISIBLE, receive.getVisibility());
        // refused (the order was cancelled meanwhile): the row stays unconfirmed
        server.order(sent).addProperty("demandState", 8);
        // receive belongs to a row built by row(). Its listener acts on that row's order, so the
        // tap works even though this row is not the one on screen.
        receive.performClick();
        settle();
        assertEquals("订单不存在或不是您正在处理的订单", toast());
        // A fresh row still offers the button, showing the refusal changed nothing.
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.btn_receive).getVisibility());
        server.order(sent).addProperty("demandState", 2);
        receive.performClick();
        settle();
        assertEquals(1, server.order(sent).get("demandReceivingGoods").getAsInt());
        // After a successful confirm, the row rebuilt from the adapter hides its whole operate
        // bar.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.ll_operate).getVisibility());
    }

    // ------------------------------------------------------------------ 29 ratings

    @Test
    public void comments_showCountAndEachRating() throws Exception {
        String lawyer = lawyer();
        String client = client();
        String first = order(paidOrder(client, "p1", 100), lawyer, 5, 1, 1);
        String second = order(paidOrder(client, "p2", 100), lawyer, 5, 1, 1);
        // The second order is rated last, so it is the newest and appears as row 0 with 5 stars.
        rate(first, client, lawyer, "3", "送达及时");
        rate(second, client, lawyer, "5", "非常专业");
        LawyerCommentsActivity a = start(LawyerCommentsActivity.class);
        assertEquals("用户评价（2）", text(a, R.id.tv_comment_count));
        assertEquals(2, rows(a, R.id.lv_data));
        View newest = row(a, 0);
        assertEquals("非常专业", ((TextView) newest.findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("单号：" + second, ((TextView) newest.findViewById(R.id.tv_number)).getText().toString());
        // A rating carries the day it was made, shown as yyyy-MM-dd, which is today here.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) newest.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(5f, ((RatingStarView) newest.findViewById(R.id.rs_lawyer_score)).getRating(), 0.01);
        assertEquals(3f, ((RatingStarView) row(a, 1).findViewById(R.id.rs_lawyer_score)).getRating(), 0.01);
        assertEquals("用户0001", rowText(a, 1, R.id.tv_user_name));
    }

    // ------------------------------------------------------------------ helpers

    private String lawyer() {
        // The number is fixed; every test gets a fresh server, so it never clashes with an earlier
        // account.
        String id = server.addUser("13900000009", "abc123", 2, true);
        signIn(id);
        return id;
    }

    /**
     * The client is created with the same trailing true as the lawyer, but not signed in; the app
     * acts as the lawyer throughout.
     */
    private String client() {
        return server.addUser("13700000001", "abc123", 1, true);
    }

    private String paidOrder(String client, String centre, double money) {
        // The returned number is the key for server.order(); an order is open only once it is
        // marked paid.
        String no = server.addOrder(client, centre, money);
        server.markPaid(no);
        return no;
    }

    /** The client fills in the express company and number (as FillExpressInformationActivity sends them). */
    private void fillExpress(String orderNo) throws Exception {
        // The order's demandId is read from the server, because the endpoint takes it rather than
        // the order number.
        post("/app/userDemandImproving/orders", "demandId", server.order(orderNo).get("demandId").getAsString(),
                "refLogisticsId", "e1", "logisticsNumber", "SF1234567");
    }

    /**
     * params alternate name and value; an odd count throws when i + 1 runs past the end.
     */
    private String post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        // A separate client that runs synchronously, so the call is done when this returns and
        // settle() is not needed; try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            // The whole body is the failure message, so a refused call shows the server's reason.
            assertTrue(body, body.contains("\"success\":true"));
            return body;
        }
    }

    /** Puts an order in the lawyer's hands in the given state (as the earlier steps leave it). */
    private String order(String no, String lawyer, int state, int deliver, int received) {
        server.order(no).addProperty("refLawyerUserId", lawyer);
        server.order(no).addProperty("demandState", state);
        server.order(no).addProperty("demandDeliverGoods", deliver);
        server.order(no).addProperty("demandReceivingGoods", received);
        // Delivered orders also get the logistics id that fillExpress() sends, and finished ones
        // get two receipt paths, the state later steps would leave.
        if (deliver == 1) server.order(no).addProperty("refLogisticsId", "e1");
        if (state == 5) server.order(no).addProperty("demandBackImgLawyer", "/uploadImages/r1.png,/uploadImages/r2.png");
        return no;
    }

    /** The client rates the finished order with the same stars on all four points. */
    private void rate(String no, String client, String lawyer, String stars, String text) throws Exception {
        // The same star count goes into all four scores, so the shown rating equals the stars
        // given.
        post("/app/appPtEvaluateRef/insertAll", "refDemandId", server.order(no).get("demandId").getAsString(),
                "refUserId", client, "refLawyerUserId", lawyer, "evaluateService", stars, "evaluateMajor", stars,
                "evaluateAttitude", stars, "evaluatePrescription", stars, "evaluateAnonymous", "2", "evaluateContect", text);
    }

    private static View row(Activity a, int row) {
        ListView list = a.findViewById(R.id.lv_data);
        // With a null convertView, getView inflates a fresh row each call. It reflects the
        // adapter's current data, not whatever is on screen, and always reads lv_data.
        return list.getAdapter().getView(row, null, list);
    }

    private static String rowText(Activity a, int row, int id) {
        return ((TextView) row(a, row).findViewById(id)).getText().toString();
    }

    private static int rows(Activity a, int listId) {
        // Counts adapter items rather than child views, so rows off screen are counted too.
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    private static Demand demand(Activity a, int row) {
        // Reads the adapter's item at that position, which the tests cast to Demand.
        return (Demand) ((ListView) a.findViewById(R.id.lv_data)).getAdapter().getItem(row);
    }

    /** Runs the picker the caller started, taps the first row that matches, hands its result back. */
    private static void choose(Activity caller, Intent pickerIntent, Class<? extends Activity> picker, int listId, Predicate<Object> match) {
        // The intent must target the expected picker, or the test fails before the picker is
        // built.
        assertEquals(picker.getName(), pickerIntent.getComponent().getClassName());
        Activity p = start(picker, pickerIntent);
        ListView list = p.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (match.test(adapter.getItem(i))) {
                // Only the first matching row is tapped. If none matches, the picker never
                // finishes and the next assertion fails.
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(p.isFinishing());
        // The picker's own result intent is delivered to the caller, and settle() lets any reload
        // it triggers finish.
        shadowOf(caller).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        settle();
    }
}
