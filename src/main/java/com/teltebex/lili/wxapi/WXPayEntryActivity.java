/*
 * Receives WeChat's callback intents and hands them to wxApi.handleIntent, which calls back onReq
 * or onResp on this activity. A pay response toasts its outcome and posts PayOkEvent on success,
 * and any response closes the screen.
 */
package com.teltebex.lili.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.teltebex.lili.App;
import com.teltebex.lili.R;
import com.teltebex.lili.event.PayOkEvent;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.ui.BaseUI;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果页：支付成功时发布PayOkEvent
 */
public class WXPayEntryActivity extends BaseUI implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wxpay);
		((App) getApplicationContext()).wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer callback.
		setIntent(intent);
		((App) getApplicationContext()).wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Any other error code, cancel included, gets the same failure toast and no event.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				ToastUtils.showToast(this, "支付成功");
				EventBus.getDefault().post(new PayOkEvent(WXPayEntryActivity.class));
			} else {
				ToastUtils.showToast(this, "支付失败");
			}
		}
		// Runs for every response type.
		finish();
	}
}
