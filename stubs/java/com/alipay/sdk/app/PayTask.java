// Stand-in for the Alipay SDK's payment task. No Alipay client is here: pay answers at once in the
// SDK's result format, "user cancelled" (6001) unless a test has set AlipayStandIn.paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) { this.activity = activity; }

    /** Blocking in the real SDK, so callers run it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        AlipayStandIn.lastOrderInfo = orderInfo;
        if (AlipayStandIn.paid)
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    public String getVersion() { return "stand-in"; }
}
