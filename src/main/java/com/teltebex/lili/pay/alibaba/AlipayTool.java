package com.teltebex.lili.pay.alibaba;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import de.greenrobot.event.EventBus;

/**
 * Starts an Alipay payment for an order string signed by the server. PayTask.pay blocks, so it runs
 * on its own thread; its answer is posted as an AliPayResultEvent.
 */
public class AlipayTool {

    public static void pay(final Activity activity, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String raw = new PayTask(activity).pay(orderInfo, true);
                EventBus.getDefault().post(new AliPayResultEvent(raw));
            }
        }, "alipay").start();
    }
}
