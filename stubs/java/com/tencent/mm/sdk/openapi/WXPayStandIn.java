// Stand-in for the WeChat client's payment side. No WeChat app is here: sendReq(PayReq) answers,
// on the main looper, by starting <packageName>.wxapi.WXPayEntryActivity with the response in the
// intent; handleIntent(intent, handler) then hands a PayResp to handler.onResp. The answer is
// "user cancelled" (errCode -2) unless a test has set paid; then, as WeChat's server would, it first
// sends the payment notice (the prepay id) to the backend that lili.server names, at /control/pay/notify.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltebex.standin.GatewayNotice;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXPayStandIn {
    /** FOR TESTS ONLY: true makes the next payments answer paid (errCode 0). The app never sets it. */
    public static volatile boolean paid;

    static final String EXTRA_TYPE = "_wxstandin_command_type";
    static final String EXTRA_ERR_CODE = "_wxstandin_err_code";

    private WXPayStandIn() { }

    static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) { this.context = context; }

        @Override public boolean registerApp(String id) { return true; }

        @Override public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || !req.checkArgs()) return false;
            final boolean ok = paid;
            final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            final String pkg = app.getPackageName();
            final Intent it = new Intent();
            it.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            it.putExtra(EXTRA_ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            final String prepayId = ((PayReq) req).prepayId;
            new Thread(new Runnable() {
                @Override public void run() {
                    if (ok) notifyMerchant(prepayId);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() { app.startActivity(it); }
                    });
                }
            }).start();
            return true;
        }

        private static void notifyMerchant(String prepayId) {
            String server = System.getProperty("lili.server");
            if (server == null || server.isEmpty()) return;
            GatewayNotice.post(server + "/control/pay/notify", "prepay_id=" + prepayId + "&result_code=SUCCESS");
        }

        @Override public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) return false;
            if (intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
