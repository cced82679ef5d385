// Stand-in for the Alipay SDK's payment task. No Alipay client is here: pay answers at once in the
// SDK's result format, "user cancelled" (6001) unless a test has set AlipayStandIn.paid ("9000");
// then, as Alipay's server would, it first sends the payment notice to the order's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import com.teltebex.standin.GatewayNotice;

public class PayTask {
    public PayTask(Activity activity) { }

    /** Blocking in the real SDK, so callers run it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (AlipayStandIn.paid) {
            notifyMerchant(orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    private static String field(String orderInfo, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }

    private static void notifyMerchant(String orderInfo) {
        GatewayNotice.post(field(orderInfo, "notify_url"), "out_trade_no=" + field(orderInfo, "out_trade_no") + "&trade_status=TRADE_SUCCESS");
    }
}
