/*
 * Stand-in for the Alipay client SDK (billing that cannot be had here). payV2 takes no money and
 * answers unpaid (resultStatus "6001"); only a test's own call to setResultStatusForTest can make
 * it answer another status, such as "9000" for paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "6001";

    private static volatile String resultStatus = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the status every following payV2 answers ("9000" = paid, "6001" = unpaid). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * Answers at once with "resultStatus", "result" and "memo". The map is a HashMap, since the
     * app casts the answer to one.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored and nothing blocks, unlike the real SDK, which
        // opens Alipay's payment flow.
        String status = resultStatus;
        HashMap<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status)
                ? "stand-in: no payment is made here"
                : "stand-in: status set by a test");
        return result;
    }
}
