/*
 * Drives the client's screens under Robolectric against the test server: each test signs in a
 * fresh user, starts a screen, taps and types through it, then checks toasts, dialogs, popups,
 * next-screen intents and the records the server kept. Picker screens are started separately with
 * the intent their caller fired, and their result intent is handed back through receiveResult,
 * which plays the system's part in the result round trip. State shared between steps lives in the
 * server's user and order records, which tests also edit directly to set up a case. The two
 * helpers at the end feed side-bar touches and fetch the latest popup.
 */
package com.rennera.mit.songwuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.rennera.mit.songwuyou.bean.City;
import com.rennera.mit.songwuyou.customView.SideBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;



/** Jobs 14-17 and 23: the client's real-name review, home and order, pay, center and the accepted-order reminder. */
public class ClientHomeJobsTest extends JobTestBase {

    /** Job 14: both steps with their checks, the centre list, the relationship popup, the upload and the pending panel. */
    @Test
    public void realNameReviewIsSubmittedAndPending() throws Exception {
        // Created with the three-argument form, which elsewhere in this class leaves the client
        // unapproved and so opens the review flow.
        String id = server.addUser("13800000014", "pw1234", 1);
        signIn(id);
        // The screen keeps the ID photo paths in static fields; start as a fresh process would.
        UserRealNameAuthenticationActivity.current_idcard_frontage_url = null;
        UserRealNameAuthenticationActivity.current_idcard_reverse_url = null;
        UserRealNameAuthenticationActivity auth = start(UserRealNameAuthenticationActivity.class);

        // Step one checks name, centre and notice photo in that order, each empty field stopping
        // at its own toast, so the fields are filled one at a time to reach every message.
        click(auth, R.id.btn_next_step);
        assertEquals("请输入被羁押人员姓名！", toast());
        type(auth, R.id.et_user_name, "张三");
        click(auth, R.id.btn_next_step);
        assertEquals("请选择被羁押人员所在看守所！", toast());

        click(auth, R.id.et_select_detention_centre);
        // The intent the screen fired is kept and later given to receiveResult, so the picker's
        // result lands on the request that asked for it.
        Intent pick = nextScreen(auth);
        SelectDetentionCentreActivity centres = start(SelectDetentionCentreActivity.class, pick);
        ListView list = centres.findViewById(R.id.lv_detention);
        // Eight centres unfiltered; the filter text 保定 keeps two, and the tap on position 1
        // chooses the second of them, whose name is then expected in the field.
        assertEquals(8, list.getAdapter().getCount());
        type(centres, R.id.et_filter, "保定");
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(centres).getResultCode());
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, shadowOf(centres).getResultIntent());
        assertEquals("保定市第二看守所", text(auth, R.id.et_select_detention_centre));

        click(auth, R.id.btn_next_step);
        assertEquals("请上传拘留通知书或逮捕通知书！", toast());
        // The notice thumbnail only becomes visible once a photo is picked, and only then does
        // next step switch to the step-two scroll view.
        pickPhoto(auth, R.id.ll_select_picture, "notice.png");
        assertEquals(View.VISIBLE, auth.findViewById(R.id.iv_file).getVisibility());
        click(auth, R.id.btn_next_step);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.sv_step_two).getVisibility());

        // Step two checks name, relationship, ID number, its format and then the two ID photos, in
        // that order.
        click(auth, R.id.btn_submit);
        assertEquals("请输入您的姓名！", toast());
        type(auth, R.id.et_my_name, "张父");
        click(auth, R.id.btn_submit);
        assertEquals("请选择您与被羁押人员的关系！", toast());
        click(auth, R.id.tv_select_relationship);
        // The relationship is picked in a popup: an option is tapped and then confirmed, and the
        // field's text is read only after confirm.
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_relationship_one).performClick();
        pop.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("父母", text(auth, R.id.tv_select_relationship));
        click(auth, R.id.btn_submit);
        assertEquals("请输入您的身份证号！", toast());
        // The two ID numbers differ only in the final check character; 7 is the one the standard
        // 18-digit checksum gives for the first seventeen digits, so only the second passes the
        // format check.
        type(auth, R.id.et_id_number, "110101199001011231");
        click(auth, R.id.btn_submit);
        assertEquals("您输入的身份证号格式不正确！", toast());
        type(auth, R.id.et_id_number, "110101199001011237");
        click(auth, R.id.btn_submit);
        assertEquals("请上传身份证正面照片！", toast());
        pickPhoto(auth, R.id.ll_idcard_frontage, "front.png");
        pickPhoto(auth, R.id.ll_idcard_reverse, "back.png");
        // A photo gone since it was picked (decoded as a device does), then a server error: each submit is reported failed.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new File(UserRealNameAuthenticationActivity.current_idcard_reverse_url).delete();
        click(auth, R.id.btn_submit);
        await(() -> "上传材料失败，请稍后重试！".equals(toast()));
        picture("back.png");
        // The toast shadow is cleared so the next await cannot be met by the toast left over from
        // the first failure.
        ShadowToast.reset();
        failNextCalls();
        click(auth, R.id.btn_submit);
        await(() -> "上传材料失败，请稍后重试！".equals(toast()));
        // The third submit runs with app.server set to the test server's URL, and it is the one
        // expected to succeed.
        System.setProperty("app.server", server.url());
        click(auth, R.id.btn_submit);

        // The upload runs in the background, so the pending panel is awaited before the success
        // toast and the server record are read.
        await(() -> auth.findViewById(R.id.ll_wait_check).getVisibility() == View.VISIBLE);
        assertEquals("上传材料成功！", toast());
        JsonObject user = server.user(id);
        // Both flags read 0 after a submit, the same values the later test writes to make a client
        // count as pending review.
        assertEquals(0, user.get("additStatus").getAsInt());
        assertEquals(0, user.get("userPerfect").getAsInt());
        // p4 is the id of the centre picked above; userInfoCardImg holds the typed ID number and
        // imagethree an upload path on the server.
        assertEquals("p4", user.get("refPoliceId").getAsString());
        assertEquals("张三", user.get("restraintManName").getAsString());
        assertEquals("父母", user.get("userInfoRelation").getAsString());
        assertEquals("110101199001011237", user.get("userInfoCardImg").getAsString());
        assertTrue(user.get("imagethree").getAsString().startsWith("/uploadImages/"));
    }

    /** Jobs 14 and 15 rules: a side-bar letter selects its first row; filter text narrows by name or pinyin. */
    @Test
    public void pinyinIndexAndFilter() {
        signIn(server.addUser("13800000023", "pw1234", 1));
        SelectCityActivity cities = start(SelectCityActivity.class);
        ListView cityList = cities.findViewById(R.id.lv_city);
        // Letters B (北京市, 保定市) and G (广州市, 贵阳市): the lower half of the bar is G.
        touch(cities.findViewById(R.id.sidrbar), 0.75f);
        assertEquals(2, cityList.getSelectedItemPosition());
        assertEquals("G", ((City) cityList.getAdapter().getItem(2)).getSortLetters());
        // A quarter of the way down lands on B, whose first row is index 0.
        touch(cities.findViewById(R.id.sidrbar), 0.25f);
        assertEquals(0, cityList.getSelectedItemPosition());
        // A pinyin query with no Chinese characters still matches, narrowing the four cities to
        // the one it spells.
        type(cities, R.id.et_filter, "guiyang");
        assertEquals(1, cityList.getAdapter().getCount());
        assertEquals("贵阳市", ((City) cityList.getAdapter().getItem(0)).getCityName());

        SelectDetentionCentreActivity centres = start(SelectDetentionCentreActivity.class);
        ListView centreList = centres.findViewById(R.id.lv_detention);
        // The centre list works the same way: the lower letter's first row is index 4 of the eight
        // centres.
        touch(centres.findViewById(R.id.sidrbar), 0.75f);
        assertEquals(4, centreList.getSelectedItemPosition());
        type(centres, R.id.et_filter, "北京");
        assertEquals(2, centreList.getAdapter().getCount());
        // Clearing the filter restores all eight rows, so an empty query means no filter at all.
        type(centres, R.id.et_filter, "");
        assertEquals(8, centreList.getAdapter().getCount());
    }

    /** Job 14: opened with check_status 0 the pending panel shows, with 1 the rejected panel and its reason. */
    @Test
    public void reviewScreenShowsPendingOrRejected() {
        signIn(server.addUser("13800000015", "pw1234", 1));
        // check_status chooses the panel at start-up: 0 shows pending and hides step one.
        Intent pending = new Intent(RuntimeEnvironment.getApplication(), UserRealNameAuthenticationActivity.class)
                .putExtra("check_status", 0);
        UserRealNameAuthenticationActivity a = start(UserRealNameAuthenticationActivity.class, pending);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_wait_check).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sv_step_one).getVisibility());

        // The copy constructor keeps the component and extras of the pending intent, so only
        // check_status and the reason change.
        Intent rejected = new Intent(pending).putExtra("check_status", 1).putExtra("failReason", "照片不清晰");
        UserRealNameAuthenticationActivity b = start(UserRealNameAuthenticationActivity.class, rejected);
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_fail_check).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.ll_wait_check).getVisibility());
        assertEquals("照片不清晰", text(b, R.id.tv_fail_reason));
        // Recheck leaves the rejected panel and returns the client to step one.
        click(b, R.id.btn_recheck);
        assertEquals(View.VISIBLE, b.findViewById(R.id.sv_step_one).getVisibility());
    }

    /** Job 15: city by location, another city from the list, its centre, amounts, fees, cost popup, place order. */
    @Test
    public void approvedClientPlacesOrder() {
        // A lawyer (type 2) is added first so the located city has one lawyer to count; the city
        // picked later counts none.
        server.addUser("13900000015", "pw1234", 2, true);
        String id = server.addUser("13800000016", "pw1234", 1, true);
        signIn(id);
        CommonUserMainActivity main = start(CommonUserMainActivity.class);
        assertEquals("北京市", text(main, R.id.tv_city));
        assertEquals("当前城市有1位律师为您服务", text(main, R.id.tv_lawyer_number));

        click(main, R.id.ll_select_city);
        Intent pickCity = nextScreen(main);
        SelectCityActivity cities = start(SelectCityActivity.class, pickCity);
        assertEquals("北京市", text(cities, R.id.tv_current_city));
        ListView cityList = cities.findViewById(R.id.lv_city);
        // Four cities in the list; filtering to 广州 leaves it alone at position 0, which is the one
        // tapped.
        assertEquals(4, cityList.getAdapter().getCount());
        type(cities, R.id.et_filter, "广州");
        cityList.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pickCity, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // settle lets the main screen finish its update for the new city before the city name and
        // lawyer count are read.
        settle();
        assertEquals("广州市", text(main, R.id.tv_city));
        assertEquals("当前城市有0位律师为您服务", text(main, R.id.tv_lawyer_number));

        click(main, R.id.rl_select_detention_centre);
        Intent pickCentre = nextScreen(main);
        SelectDetentionCentreByCityActivity centres = start(SelectDetentionCentreByCityActivity.class, pickCentre);
        // The centre list is scoped to the chosen city: its title names the city and it holds two
        // centres.
        assertEquals("广州市看守所列表", text(centres, R.id.tv_title));
        ListView centreList = centres.findViewById(R.id.lv_detention);
        assertEquals(2, centreList.getAdapter().getCount());
        centreList.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pickCentre, Activity.RESULT_OK, shadowOf(centres).getResultIntent());
        settle();
        assertEquals("广州市第一看守所", text(main, R.id.tv_detention_centre));
        // Choosing a centre fills in its maximum amount, its delivery days and a grid of four
        // amounts.
        assertEquals("8000", text(main, R.id.tv_max_money));
        assertEquals("3", text(main, R.id.tv_deliver_day));
        GridView grid = main.findViewById(R.id.gv_money);
        assertEquals(4, grid.getAdapter().getCount());
        // Beijing to Guangzhou is far: the lawyer fee is the seed's maximum 300 and the platform takes 10 %.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_fee_detail).getVisibility());
        // With no amount chosen the total is fees only, 300 + 30 = 330.00; tapping grid item 0, an
        // amount of 200, gives 530.00.
        assertEquals("330.00", text(main, R.id.tv_total_money));
        grid.performItemClick(null, 0, 0);
        assertEquals("530.00", text(main, R.id.tv_total_money));

        click(main, R.id.ll_cost_detail);
        PopupWindow cost = popup();
        assertTrue(cost.isShowing());
        // The popup prints the fees as plain doubles such as 300.0 after a ¥ sign, unlike the
        // two-decimal total.
        assertEquals("¥ 300.0", ((TextView) cost.getContentView().findViewById(R.id.tv_lvshi_fee)).getText().toString());
        assertEquals("¥ 30.0", ((TextView) cost.getContentView().findViewById(R.id.tv_pingtai_fee)).getText().toString());
        assertEquals("¥ 200.0", ((TextView) cost.getContentView().findViewById(R.id.tv_jisong_fee)).getText().toString());
        cost.dismiss();

        type(main, R.id.et_remarks, "衣物两件");
        // an order the server refuses (the account was frozen meanwhile) opens no payment
        server.user(id).addProperty("userState", 1);
        click(main, R.id.btn_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals("账户不可用", toast());
        assertNull(nextScreen(main));
        server.user(id).addProperty("userState", 0);
        click(main, R.id.btn_confirm);
        // Confirm opens a dialog first; the order is only sent when that dialog's tv_confirm is
        // tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_confirm).performClick();
        settle();
        Intent pay = nextScreen(main);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject order = server.order(pay.getStringExtra("order_number"));
        // A new order starts at demandState 7, the same code the client centre's unpaid shortcut
        // opens; p5 is the id of the centre picked.
        assertEquals(7, order.get("demandState").getAsInt());
        assertEquals("p5", order.get("refPoliceId").getAsString());
        assertEquals(200.0, order.get("demandMoney").getAsDouble(), 0);
        assertEquals("衣物两件", order.get("demandRemark").getAsString());
        // The payment screen receives the three parts separately and adds them up again to 530.00.
        assertEquals(300.0, pay.getDoubleExtra("lvshi_fee", 0), 0);
        assertEquals(30.0, pay.getDoubleExtra("pingtai_fee", 0), 0);
        assertEquals(200.0, pay.getDoubleExtra("current_money", 0), 0);
        // Compared with a 1e-9 tolerance, so the stored latitude has to match exactly.
        assertEquals(39.915, order.get("demandLat").getAsDouble(), 1e-9);
        assertEquals("530.00", text(start(PayActivity.class, pay), R.id.tv_total_money));
    }

    /** Job 15 rules: the total follows the amount (tap again clears it), the located city is taken from the list. */
    @Test
    public void totalFollowsAmountToggle() {
        String id = server.addUser("13800000017", "pw1234", 1, true);
        signIn(id);
        CommonUserMainActivity main = start(CommonUserMainActivity.class);
        click(main, R.id.ll_select_city);
        Intent pickCity = nextScreen(main);
        SelectCityActivity cities = start(SelectCityActivity.class, pickCity);
        // Tapping the located-city row returns a City object from the list, with its list id 131,
        // rather than only a name.
        click(cities, R.id.ll_location_city);
        assertEquals("131", ((City) shadowOf(cities).getResultIntent().getSerializableExtra("select_city")).getCityId());
        shadowOf(main).receiveResult(pickCity, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        settle();
        assertEquals("北京市", text(main, R.id.tv_city));

        click(main, R.id.rl_select_detention_centre);
        Intent pickCentre = nextScreen(main);
        SelectDetentionCentreByCityActivity centres = start(SelectDetentionCentreByCityActivity.class, pickCentre);
        ((ListView) centres.findViewById(R.id.lv_detention)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pickCentre, Activity.RESULT_OK, shadowOf(centres).getResultIntent());
        settle();
        // About 12 km from the centre: 30 + 2 started km beyond 10 at 2 = 34 for the lawyer, the platform minimum 5.
        assertEquals("39.00", text(main, R.id.tv_total_money));
        GridView grid = main.findViewById(R.id.gv_money);
        // Amounts replace each other rather than add up: item 0 gives 39 + 100 = 139, item 3 gives
        // 39 + 1000 = 1039, and tapping item 3 again clears it back to 39.
        grid.performItemClick(null, 0, 0);
        assertEquals("139.00", text(main, R.id.tv_total_money));
        grid.performItemClick(null, 3, 3);
        assertEquals("1039.00", text(main, R.id.tv_total_money));
        grid.performItemClick(null, 3, 3);
        assertEquals("39.00", text(main, R.id.tv_total_money));
        click(main, R.id.ll_cost_detail);
        // With no amount selected, the delivery row of the cost popup is hidden.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.rl_deliver_fee).getVisibility());
        popup().dismiss();

        // An amount chosen at one centre does not follow the client to the next one.
        grid.performItemClick(null, 0, 0);
        click(main, R.id.rl_select_detention_centre);
        pickCentre = nextScreen(main);
        centres = start(SelectDetentionCentreByCityActivity.class, pickCentre);
        ((ListView) centres.findViewById(R.id.lv_detention)).performItemClick(null, 1, 1);
        shadowOf(main).receiveResult(pickCentre, Activity.RESULT_OK, shadowOf(centres).getResultIntent());
        settle();
        assertEquals("37.00", text(main, R.id.tv_total_money));
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.rl_deliver_fee).getVisibility());
        click(main, R.id.btn_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        settle();
        Intent pay = nextScreen(main);
        // demandMoney 0 shows the dropped amount was not sent with the order either.
        assertEquals(0.0, server.order(pay.getStringExtra("order_number")).get("demandMoney").getAsDouble(), 0);
        assertEquals("37.00", text(start(PayActivity.class, pay), R.id.tv_total_money));
    }

    /** Job 15: without a location fix there is no city, so the centre and the order are refused. */
    @Test
    public void noCityRefusesCentre() {
        // Clearing the four location properties before the screen starts makes the location
        // attempt fail, so no city is ever set.
        for (String k : new String[]{"location.latitude", "location.longitude", "location.city", "location.cityCode"}) {
            System.clearProperty(k);
        }
        signIn(server.addUser("13800000018", "pw1234", 1, true));
        CommonUserMainActivity main = start(CommonUserMainActivity.class);
        assertEquals("定位失败", toast());
        // Both the centre picker and the order button check for a city first, each with its own
        // message.
        click(main, R.id.rl_select_detention_centre);
        assertEquals("请先选择目标城市！", toast());
        click(main, R.id.btn_confirm);
        assertEquals("请先获取当前城市信息！", toast());
    }

    /** Jobs 15 and 17: an unfinished client gets the prompt, a pending or rejected one the review screen. */
    @Test
    public void unapprovedClientIsSentToReview() {
        String id = server.addUser("13800000019", "pw1234", 1);
        signIn(id);
        CommonUserMainActivity main = start(CommonUserMainActivity.class);
        // A client with no review data gets the completion prompt at start; confirming it opens
        // the review screen.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("完善个人信息", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertEquals(UserRealNameAuthenticationActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        // Setting both flags to 0 marks the review pending; the order button then opens review
        // with check_status 0 instead of placing an order.
        server.user(id).addProperty("userPerfect", 0);
        server.user(id).addProperty("additStatus", 0);
        main = start(CommonUserMainActivity.class);
        click(main, R.id.btn_confirm);
        assertEquals(0, nextScreen(main).getIntExtra("check_status", -1));

        // After a rejection the client centre shows the unapproved badge, and tapping it passes
        // status 1 and the reason on to the review screen.
        server.rejectReview(id, "照片不清晰");
        UserCenterActivity center = start(UserCenterActivity.class);
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_unauth).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.tv_auth).getVisibility());
        click(center, R.id.tv_unauth);
        Intent review = nextScreen(center);
        assertEquals(1, review.getIntExtra("check_status", -1));
        assertEquals("照片不清晰", review.getStringExtra("failReason"));
    }

    /** Job 16: no method, Alipay unpaid then paid (success dialog to the orders), WeChat through its SDK. */
    @Test
    public void payByAlipayAndWechat() throws Exception {
        String id = server.addUser("13800000020", "pw1234", 1, true);
        signIn(id);
        // An order of 100 is added straight to the server; the intent supplies fees 30 and 5, so
        // the total shown is 100 + 30 + 5 = 135.00.
        String orderNo = server.addOrder(id, "p1", 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("order_number", orderNo).putExtra("lvshi_fee", 30.0)
                .putExtra("pingtai_fee", 5.0).putExtra("current_money", 100.0);
        PayActivity pay = start(PayActivity.class, intent);
        assertEquals("135.00", text(pay, R.id.tv_total_money));
        click(pay, R.id.btn_pay);
        assertEquals("请先选择支付方式！", toast());

        // Selecting Alipay records the pay channel on the order at the first pay tap, before any
        // payment result comes back.
        click(pay, R.id.iv_ali);
        click(pay, R.id.btn_pay);
        assertEquals("alipay", server.order(orderNo).get("payChannel").getAsString());
        // The sleep gives the background payment call time to return; under the result status in
        // force at this point no dialog appears.
        Thread.sleep(300);
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // With PayTask's test status set to 9000 the payment ends in the success dialog; finally
        // puts 6001 back so a failure inside the block leaves no success status behind for later
        // payments.
        PayTask.setResultStatusForTest("9000");
        try {
            click(pay, R.id.btn_pay);
            await(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            PayTask.setResultStatusForTest("6001");
        }
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("支付成功！", ((TextView) success.findViewById(R.id.tv_title)).getText().toString());
        // The success dialog's button opens the order list and finishes the pay screen.
        success.findViewById(R.id.btn_confirm).performClick();
        assertEquals(UserOrderActivity.class.getName(), nextScreen(pay).getComponent().getClassName());
        assertTrue(pay.isFinishing());

        // A new pay screen with the same intent switches the order's channel to weixin.
        PayActivity again = start(PayActivity.class, intent);
        click(again, R.id.iv_weixin);
        click(again, R.id.btn_pay);
        assertEquals("weixin", server.order(orderNo).get("payChannel").getAsString());
        boolean wechat = false;
        // The WeChat hand-off is checked through a broadcast receiver registered for the WeChat
        // refresh action.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            wechat |= w.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        }
        assertTrue(wechat);
    }

    /** Job 17: name, review badge and the four order shortcuts. */
    @Test
    public void clientCenterOpensOrderTabs() {
        signIn(server.addUser("13800000021", "pw1234", 1, true));
        UserCenterActivity center = start(UserCenterActivity.class);
        // The default display name ends with the last four digits of the account number.
        assertEquals("用户0021", text(center, R.id.tv_user_name));
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_auth).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.tv_unauth).getVisibility());
        int[] views = {R.id.ll_no_pay, R.id.ll_no_receive, R.id.ll_in_deal, R.id.ll_no_comment, R.id.tv_check_all_order};
        // The all-orders link passes 0; the unpaid shortcut passes 7, the same state a newly
        // placed order gets on the server.
        int[] states = {7, 1, 2, 5, 0};
        for (int i = 0; i < views.length; i++) {
            click(center, views[i]);
            Intent orders = nextScreen(center);
            assertEquals(UserOrderActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(states[i], orders.getIntExtra("order_type", -1));
        }
    }

    /** Job 23: an accepted order without logistics brings the reminder that opens that tab; once filled, none. */
    @Test
    public void acceptedOrderReminder() {
        String id = server.addUser("13800000022", "pw1234", 1, true);
        signIn(id);
        // demandState 2 is written straight onto the record, skipping payment, so the reminder
        // depends only on the state and the logistics flag.
        String orderNo = server.addOrder(id, "p1", 0);
        server.order(orderNo).addProperty("demandState", 2);
        CommonUserMainActivity main = start(CommonUserMainActivity.class);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("您的订单已被律师接单", ((TextView) reminder.findViewById(R.id.tv_title)).getText().toString());
        // Confirming closes the dialog and opens the order list on tab 2.
        reminder.findViewById(R.id.tv_confirm).performClick();
        assertFalse(reminder.isShowing());
        assertEquals(2, nextScreen(main).getIntExtra("order_type", -1));

        server.order(orderNo).addProperty("demandDeliverGoods", 1);
        // The dialog shadow is reset so getLatestDialog cannot return the first reminder; null
        // then proves the second start showed none.
        ShadowDialog.reset();
        start(CommonUserMainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ helpers

    /** A tap on the side bar at the given fraction of its height. */
    private static void touch(SideBar bar, float fraction) {
        // settle first so the bar has been laid out and has a height; at zero height every tap
        // would land at y 0.
        settle();
        float y = bar.getHeight() * fraction;
        // Down then up at x 5; fraction 0.75 on a 400 px bar, for example, sends y 300.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        settle();
    }

    /**
     * Robolectric records the most recently shown popup window on the application, so this returns
     * whichever popup the last tap opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
