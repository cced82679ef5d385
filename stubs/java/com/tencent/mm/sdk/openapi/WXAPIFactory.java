// Stand-in for the old WeChat SDK's factory; returns the billing stand-in described in WXPayStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() { }

    /** The context is only kept: the app calls this from an Application field initializer. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXPayStandIn.Api(context);
    }
}
