// Billing stand-in for Alipay's PayTask (the Alipay SDK and service can't be had here): it answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the following payV2 calls answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Answers the order-info string (app_id=...&biz_content=...&sign=...) as Alipay's app would: here the user
     * never pays (6001, cancelled), unless a test set it paid (9000, with the order's out_trade_no and amount).
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Answers at once with no payment screen; Alipay's payV2 blocks until the user is done.
        Map<String, String> result = new HashMap<>();
        if (!paidForTest) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
            return result;
        }
        try {
            JSONObject biz = new JSONObject(Uri.parse("?" + orderInfo).getQueryParameter("biz_content"));
            JSONObject response = new JSONObject();
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("total_amount", biz.optString("total_amount"));
            JSONObject body = new JSONObject();
            body.put("alipay_trade_app_pay_response", response);
            result.put("resultStatus", "9000");
            result.put("result", body.toString());
            result.put("memo", "");
        } catch (Exception e) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "订单信息有误");
        }
        return result;
    }
}
