/*
 * Handles the server's reply to an order submission. It closes the progress dialog, parses the
 * body through GsonUtil's ParseListener2 and branches on t.code. Code 0 posts an OrderConfimEvent
 * with the order data, teacher and coordinates, then closes the screen. Code 6001 shows the mapped
 * message, posts Event_RetryStatus and closes the screen. Any other code shows an alert if the
 * activity is still alive. Each branch casts the context to Activity, so it must be one.
 */
package com.teltebex.lili.httplistener;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.DialogFragment;

import com.android.volley.Response;
import com.teltebex.lili.event.Event_RetryStatus;
import com.teltebex.lili.event.OrderConfimEvent;
import com.teltebex.lili.model.OrderConfirmResult;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ServiceCodeUtil;
import com.teltebex.lili.tool.ToastUtils;

import de.greenrobot.event.EventBus;

public class OrderConfirmListener implements Response.Listener<String> {

	private Context context;
	private DialogFragment dialog;
	private TeacherInfo tinfo;
	private String lat;
	private String lng;

	public OrderConfirmListener(Context context, DialogFragment dialog, TeacherInfo tinfo, String lat, String lng) {
		this.context = context;
		this.dialog = dialog;
		this.tinfo = tinfo;
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public void onResponse(String response) {
		// The dialog is dismissed before parsing, so it closes whichever branch runs below.
		dialog.dismiss();
		LogUtil.d("order", "订单返回：" + response);
		GsonUtil.parse(context, response, OrderConfirmResult.class, new GsonUtil.ParseListener2<OrderConfirmResult>() {

			@Override
			public void parseComplete(OrderConfirmResult t) {
				if (t.code == 0) {
					LogUtil.d("mystatus", "发布订单成功事件");
					// The event is posted before finish(), handing subscribers the constructor's
					// teacher and lat/lng along with the order data.
					EventBus.getDefault().post(new OrderConfimEvent(t.data, tinfo, lat, lng));
					((Activity) context).finish();
				} else if (t.code == 6001) {// 需要重新恢复状态
					LogUtil.d("mystatus", "返回6001错误码，需要重新恢复状态");
					ToastUtils.showToast(context, ServiceCodeUtil.findCodeMsg(t.code));
					EventBus.getDefault().post(new Event_RetryStatus());
					((Activity) context).finish();
				} else {
					// isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices
					// fall back to isFinishing(). Either check avoids showing a dialog on a window
					// that is gone.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (((Activity) context).isDestroyed() == false) {// isDestroyed() 需要 API 17+
							DialogUtil.alter(context, ServiceCodeUtil.findCodeMsg(t.code));
						}
					} else {
						if (((Activity) context).isFinishing() == false) {
							DialogUtil.alter(context, ServiceCodeUtil.findCodeMsg(t.code));
						}
					}
				}
			}
		});
	}
}
