// Stand-in (test code) for the Alipay SDK's com.alipay.sdk.app.PayTask, the billing service that is not rebuilt.
// The served SDK's payV2 gives no answer of its own under Robolectric: it waits about 20 s for Alipay's gateway (not
// a host the stand-in serves) and then fails with 4000 "系统繁忙". This class comes first on the test classpath.
// It answers unpaid ("6001", the user left the cashier) unless test code sets `answer`; PAID and FAILED are reported
// to the back-end stand-in (PointApi.billed), as Alipay's server notifies the shop.
package com.alipay.sdk.app;

import android.app.Activity;

import com.example.haoduofang.stub.PointApi;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public enum Answer { UNPAID, PAID, FAILED }

    /** What the next payments answer; only test code changes it. */
    public static volatile Answer answer = Answer.UNPAID;

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        switch (answer) {
            case PAID:
                PointApi.billed(orderInfo, true);
                result.put("resultStatus", "9000");
                result.put("memo", "");
                result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
                break;
            case FAILED:
                PointApi.billed(orderInfo, false);
                result.put("resultStatus", "4000");
                result.put("memo", "订单支付失败");
                result.put("result", "");
                break;
            default:
                result.put("resultStatus", "6001");
                result.put("memo", "用户中途取消");
                result.put("result", "");
        }
        return result;
    }
}
