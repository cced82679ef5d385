// Stand-in switch for the Alipay SDK's PayTask (billing): it answers unpaid unless a test says otherwise.
package com.alipay.sdk.app;

public final class AlipayStandIn {
    /** FOR TESTS ONLY: true makes PayTask.pay answer paid (resultStatus 9000). The app never sets it. */
    public static volatile boolean paid;

    private AlipayStandIn() { }
}
