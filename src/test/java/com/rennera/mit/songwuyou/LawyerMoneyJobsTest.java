/*
 * Tests the lawyer's money screens against a stub server: the balance and monthly flow list, the
 * withdrawal form with its amount limits, and the withdrawal record list. Each test signs in a
 * lawyer and seeds the server, either by editing its JSON user records directly or by posting to
 * the same endpoints the app uses through call(). It then optionally moves one record into last
 * month with backdate(), starts the screen and reads the rendered rows through group() and
 * child(). Seeding has to finish before the activity starts, because the screens load their data
 * when they open.
 */
package com.rennera.mit.songwuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.YearMonth;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/** Jobs 30-32: balance by month, withdrawal within limits, withdrawal records. */
public class LawyerMoneyJobsTest extends JobTestBase {

    /**
     * YearMonth.toString gives the seven-character year-month prefix, which is what backdate()
     * matches and swaps and what the group headers begin with.
     */
    private final String thisMonth = YearMonth.now().toString();
    private final String lastMonth = YearMonth.now().minusMonths(1).toString();

    // ------------------------------------------------------------------ 30 balance by month

    @Test
    public void moneyDetail_showsBalanceAndFlowsByMonth() throws Exception {
        // Net effect of the setup: two finished orders add +30.00 each, and the withdrawal takes
        // -20.00, leaving a balance of 40.00. Backdating flow 0, the first order fee, leaves this
        // month with +30 - 20 = 10.00 over two rows, and last month with 30.00 over one row.
        String lawyer = lawyer();
        String client = server.addUser("13700000001", "abc123", 1, true);
        finishOrder(lawyer, client, "p1");
        finishOrder(lawyer, client, "p2");
        withdraw(lawyer, "20");
        backdate("flows", 0);
        LawyerMoneyDetailActivity a = start(LawyerMoneyDetailActivity.class);
        assertEquals("40.00", text(a, R.id.tv_all_money));
        ExpandableListView list = a.findViewById(R.id.el_money_detail);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(thisMonth + "|合计：10.00", group(list, 0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Within a month the rows come newest first, so the withdrawal precedes the remaining
        // order fee.
        assertEquals("提现至中国工商银行|-20.00", child(list, 0, 0));
        assertEquals(lastMonth + "|合计：30.00", group(list, 1));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(child(list, 1, 0).matches("订单SWY\\d+跑腿费\\|\\+30.00"));

        click(a, R.id.btn_apply_presentation);
        assertEquals(LawyerPresentationActivity.class.getName(), next(a).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 31 withdrawal

    @Test
    public void withdrawal_allFillsBalance_submitLowersBalance_opensRecords() {
        String lawyer = lawyer();
        // Changing the user's JSON record is enough for the screen to read a balance of 100.0 when
        // it starts.
        server.user(lawyer).addProperty("balance", 100.0);
        LawyerPresentationActivity a = start(LawyerPresentationActivity.class);
        assertEquals("中国工商银行（0090）", text(a, R.id.tv_bank_information));
        assertEquals("10.0~5000.0", ((EditText) a.findViewById(R.id.et_money)).getHint().toString());
        assertEquals("余额100.0元", text(a, R.id.tv_all_money));
        // The field starts empty, so submit is disabled until a valid amount is entered.
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());

        // The "all" control copies the whole balance into the field, and 100.0 is within the 10.0
        // to 5000.0 range, so submit becomes enabled.
        click(a, R.id.tv_presentation_all);
        assertEquals("100.0", text(a, R.id.et_money));
        assertTrue(a.findViewById(R.id.btn_submit).isEnabled());
        type(a, R.id.et_money, "60");
        // refused (the balance fell meanwhile): the server's message, and the screen stays
        server.user(lawyer).addProperty("balance", 50.0);
        click(a, R.id.btn_submit);
        assertEquals("余额不足", toast());
        assertFalse(a.isFinishing());
        // a second tap before the reply sends nothing more
        server.user(lawyer).addProperty("balance", 130.0);
        tap(a.findViewById(R.id.btn_submit));
        tap(a.findViewById(R.id.btn_submit));
        settle();
        assertEquals("提交成功！", toast());
        assertEquals(70.0, server.user(lawyer).get("balance").getAsDouble(), 0.001);
        assertEquals(LawyerPresentationLogActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withdrawal_amountChecks() {
        String lawyer = lawyer();
        // A balance of 6000 sits above the 5000 maximum, so the over-maximum case (5500) can be
        // told apart from the over-balance case (6500).
        server.user(lawyer).addProperty("balance", 6000.0);
        LawyerPresentationActivity a = start(LawyerPresentationActivity.class);
        Button submit = a.findViewById(R.id.btn_submit);
        // amount -> message under the field, submit enabled
        Object[][] cases = {
                {"6500", "金额已超过可提现余额", false},
                {"5", "金额小于最低可提现金额", false},
                {"5500", "金额大于最高可提现金额", false},
                {"0", "余额6000.0元", false},
                {"50", "余额6000.0元", true},
                {"", "余额6000.0元", false},
                {".", "余额6000.0元", false},
                {"5000", "余额6000.0元", true},
                {"10", "余额6000.0元", true},
        };
        // In each case the message line and the enabled state are checked after typing. 6500
        // exceeds both the balance and the maximum, yet the balance message is shown, so that
        // check comes first. 0, empty and "." keep the plain balance text but leave submit
        // disabled. 10 and 5000 show that both limits are inclusive.
        for (Object[] c : cases) {
            type(a, R.id.et_money, (String) c[0]);
            assertEquals("amount " + c[0], c[1], text(a, R.id.tv_all_money));
            assertEquals("amount " + c[0], c[2], submit.isEnabled());
        }
        // An out-of-range amount turns the message line the warning colour, and clearing the field
        // restores black, empties the field and disables submit.
        int warn = a.getResources().getColor(R.color.over_presentation_tips);
        type(a, R.id.et_money, "5");
        assertEquals(warn, ((TextView) a.findViewById(R.id.tv_all_money)).getCurrentTextColor());
        click(a, R.id.iv_clear);
        assertEquals("", text(a, R.id.et_money));
        assertFalse(submit.isEnabled());
        assertEquals(a.getResources().getColor(R.color.black_text), ((TextView) a.findViewById(R.id.tv_all_money)).getCurrentTextColor());

        // a lawyer without a card is told so, and nothing is sent
        String other = server.addUser("13900000008", "abc123", 2);
        signIn(other);
        server.user(other).addProperty("balance", 100.0);
        LawyerPresentationActivity b = start(LawyerPresentationActivity.class);
        assertEquals("未获取到银行卡信息！", toast());
        type(b, R.id.et_money, "50");
        click(b, R.id.btn_submit);
        assertEquals("未获取到银行卡信息！", toast());
        assertFalse(b.isFinishing());
    }

    // ------------------------------------------------------------------ 32 withdrawal records

    @Test
    public void withdrawalRecords_groupedByMonth() throws Exception {
        String lawyer = lawyer();
        server.user(lawyer).addProperty("balance", 500.0);
        // Three withdrawals from a balance of 500. Backdating record 0, the 100 one, leaves 20 +
        // 30.5 = 50.50 this month, listed newest first, all still in the pending state.
        withdraw(lawyer, "100");
        withdraw(lawyer, "20");
        withdraw(lawyer, "30.5");
        backdate("withdrawals", 0);
        LawyerPresentationLogActivity a = start(LawyerPresentationLogActivity.class);
        ExpandableListView list = a.findViewById(R.id.el_money_detail);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(thisMonth + "|合计：50.50", group(list, 0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("提现（审核中）|-30.50", child(list, 0, 0));
        assertEquals("提现（审核中）|-20.00", child(list, 0, 1));
        assertEquals(lastMonth + "|合计：100.00", group(list, 1));
        assertEquals("提现（审核中）|-100.00", child(list, 1, 0));
    }

    // ------------------------------------------------------------------ helpers

    private String lawyer() {
        // Role 2 is the one used for lawyers throughout these tests. The trailing true gives the
        // user the card that withdraw() looks up.
        String id = server.addUser("13900000009", "abc123", 2, true);
        signIn(id);
        return id;
    }

    /** An order the lawyer accepted and received, finished with one receipt photo (the fee goes to the balance). */
    private void finishOrder(String lawyer, String client, String centre) throws Exception {
        // The order is given a lawyer, a state and both delivery flags before the End call, which
        // the test expects to succeed. The single image part is the receipt, and its bytes are
        // arbitrary.
        String no = server.addOrder(client, centre, 100);
        server.markPaid(no);
        JsonObject o = server.order(no);
        o.addProperty("refLawyerUserId", lawyer);
        o.addProperty("demandState", 2);
        o.addProperty("demandDeliverGoods", 1);
        o.addProperty("demandReceivingGoods", 1);
        call("/app/lawyerDemandOrder/End", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("demandId", o.get("demandId").getAsString())
                .addFormDataPart("demandBackFileLawyerIoOne", "r.png", RequestBody.create(MediaType.get("image/png"), new byte[]{1, 2, 3}))
                .build());
    }

    /** A withdrawal to the lawyer's first card, as the withdrawal screen sends it. */
    private void withdraw(String lawyer, String money) throws Exception {
        // Fetches the lawyer's cards and withdraws to the first one, so the user needs at least
        // one card.
        JsonObject info = call("/app/ptBankCardUser/byRefId", new FormBody.Builder().add("refLawyerUserId", lawyer).build());
        String card = info.getAsJsonObject("entity").getAsJsonArray("list").get(0).getAsJsonObject().get("bankCardUserId").getAsString();
        call("/app/LawyersWithdrawal/save", new FormBody.Builder().add("refLawyerUserId", lawyer)
                .add("withdrawalMoney", money).add("refBankCardUser", card).build());
    }

    private JsonObject call(String path, RequestBody body) throws Exception {
        // Every helper call uses a fresh client and a POST, and any reply without success true
        // fails the test with the full reply as its message.
        Request request = new Request.Builder().url(server.url() + path).post(body).build();
        // Try-with-resources closes the response after the body is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertTrue(reply.toString(), reply.get("success").getAsBoolean());
            return reply;
        }
    }

    /** Moves the server's record (flows or withdrawals, oldest first) to last month. */
    @SuppressWarnings("unchecked")
    private void backdate(String records, int index) throws Exception {
        // Reflection reaches the server's private record list by field name, so the argument must
        // match that field exactly.
        Field field = StubServer.class.getDeclaredField(records);
        field.setAccessible(true);
        JsonObject row = ((List<JsonObject>) field.get(server)).get(index);
        // Every field whose name ends in "time", in any case, and whose value begins with this
        // month gets the seven-character prefix swapped for last month while keeping the rest. For
        // example "<thisMonth>-15 10:00" becomes "<lastMonth>-15 10:00". Other fields are
        // untouched.
        for (String key : row.keySet()) {
            if (key.toLowerCase().endsWith("time") && row.get(key).getAsString().startsWith(thisMonth)) {
                row.addProperty(key, lastMonth + row.get(key).getAsString().substring(7));
            }
        }
    }

    /** A finger's tap: a disabled view takes none. */
    private static void tap(View v) {
        // A touch down and up at (1,1) goes through normal touch handling, so a disabled button
        // ignores it, unlike performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the click and any posted work before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String group(ExpandableListView list, int group) {
        // Builds a fresh row view from the adapter without a convertView and joins its month and
        // total texts with "|".
        View v = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) v.findViewById(R.id.tv_month)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_all_money)).getText();
    }

    private static String child(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Builds a child row the same way and joins its title and amount texts with "|", the
        // format the tests compare against.
        View v = adapter.getChildView(group, child, false, null, list);
        return ((TextView) v.findViewById(R.id.tv_title)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_money)).getText();
    }
}
