/*
 * Shows one booked order and lets the student pay for it when its pay state allows. onCreate loads
 * the layout, binds the views, registers with EventBus and calls query, which sends a GET request
 * for the order id from the launching Intent while a progress dialog is shown. The OrderDetail
 * listener dismisses the dialog, parses the reply and passes its data to bind. bind fills the
 * views, keeps the order in mOrderDetailInfo and may enable the pay button, which opens
 * PayOrderDFM with that order. A PayOkEvent, or the back button, finishes the screen.
 */
package com.teltebex.lili.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.config.Constants;
import com.teltebex.lili.event.PayOkEvent;
import com.teltebex.lili.fragment.PayOrderDFM;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.model.OrderDetailInfo;
import com.teltebex.lili.model.OrderDetailResult;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.CarUtil;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UserData;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailForBookUI extends BaseUI implements View.OnClickListener {
	/**
	 * Set in query before the request is sent, and dismissed in OrderDetail.onResponse.
	 */
	private DialogFragment dialog;

	private TextView tv_status;
	private TextView tv_day_week;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_car_type;
	private TextView tv_car_license;
	private TextView tv_subject;
	private TextView tv_hours;
	private TextView tv_people_num;
	private TextView tv_money;
	private TextView tv_paied;

	private ImageView img_avatar;
	private ImageView img_car;

	/**
	 * 当前订单信息
	 */
	private OrderDetailInfo mOrderDetailInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_details_book);
		initView();
		// Registering before the request lets a PayOkEvent from the payment dialog close this
		// screen at any time after creation.
		EventBus.getDefault().register(this);
		query();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("订单详情");
		TextView back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_day_week = (TextView) findViewById(R.id.tv_day_week);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		tv_car_license = (TextView) findViewById(R.id.tv_car_license);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_hours = (TextView) findViewById(R.id.tv_hours);
		tv_people_num = (TextView) findViewById(R.id.tv_people_num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_paied = (TextView) findViewById(R.id.tv_paied);

		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_car = (ImageView) findViewById(R.id.img_car);
	}

	/**
	 * Called on the main thread for each posted PayOkEvent; finishing returns the student to the
	 * previous screen.
	 */
	public void onEventMainThread(PayOkEvent event) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The order travels to PayOrderDFM as a Serializable argument under the key "orderInfo",
		// which the dialog must read with that same key.
		case R.id.tv_paied:// 去支付
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderInfo", mOrderDetailInfo);
			PayOrderDFM payOrderDlg = new PayOrderDFM();
			payOrderDlg.setArguments(bundle);
			payOrderDlg.show(getSupportFragmentManager(), "PayOrderDFM");
			break;
		}
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when the Intent has no orderId, leaving the layout's default views and no pay
	 * listener.
	 */
	private void query() {
		String orderId = getIntent().getStringExtra("orderId");
		if (!TextUtils.isEmpty(orderId)) {
			String studentId = UserData.getUserId(this);
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", studentId);
			param.put("userType", "2");
			param.put("orderId", orderId);
			dialog = DialogUtil.getProgressDialog(this, "正在获取订单...");
			dialog.show(getSupportFragmentManager(), "");
			// Tagging the request with this activity is what lets onDestroy cancel it.
			HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/"
					+ studentId + "/orders/one", param, new OrderDetail(),
					new HttpErrorListener(this, dialog));
		}
	}

	private void bind(final OrderDetailInfo info) {
		// Saved before the views are filled, so the pay click can forward exactly the order that
		// is shown.
		mOrderDetailInfo = info;
		tv_status.setText(Constants.getOrderState(info.orderState));
		tv_day_week.setText(DateUtil.getMonthDay(new Date(info.pstart))
				+ DateUtil.getWeek(new Date(info.pstart)));
		tv_name.setText(info.coachName);
		tv_phone.setText(info.coachMobile);
		tv_car_type.setText(info.carName);
		tv_car_license.setText(info.carNo);
		tv_subject.setText(Constants.getLabelName(info.courseId));
		// Date plus time range, built from pstart and pend as epoch milliseconds, with the range
		// separated by a tilde.
		tv_hours.setText(DateUtil.getMonthDay(new Date(info.pstart)) + " "
				+ DateUtil.getHourMinute(new Date(info.pstart)) + "~"
				+ DateUtil.getHourMinute(new Date(info.pend)));
		tv_people_num.setText(info.clzNum + "人");
		// Divides hundredths by 100f, for example 8800 gives "88.0元".
		tv_money.setText(String.valueOf(info.price / 100f) + "元");
		img_car.setImageResource(CarUtil.getCarIcon(info.carImg));
		// Without a coach image URL no load is started, and img_avatar keeps its layout drawable.
		if (!TextUtils.isEmpty(info.coachImg)) {
			ImageUtil.getInstance().getImage(this, info.coachImg, img_avatar,
					R.drawable.bg_jiaoliantouxiang, 100, 100,
					ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
		}
		// The pay button responds only when payState is neither 1 nor 9; for those two values it
		// is left without a listener, so taps do nothing.
		if (info.payState != 1 && info.payState != 9) {
			tv_paied.setOnClickListener(this);
		}
		// This listener captures info, so it dials the number of the order that was bound.
		findViewById(R.id.tv_call).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CallUtil.Call(OrderDetailForBookUI.this, info.coachMobile);
					}
				});
	}

	@Override
	public void onDestroy() {
		// Cancelling before unregistering stops pending responses from touching views after the
		// activity ends.
		HttpClientUtil.cancle(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	class OrderDetail implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			// Safe to call on dialog, which query assigns before it creates this listener.
			dialog.dismiss();
			LogUtil.d("order", "预约订单详情：" + response);
			GsonUtil.parse(OrderDetailForBookUI.this, response,
					OrderDetailResult.class,
					new GsonUtil.ParseListener<OrderDetailResult>() {
						@Override
						public void operateSuccess(OrderDetailResult t) {
							// Null data skips bind, so the pay button stays inactive and
							// mOrderDetailInfo stays null.
							if (t.data != null) {
								bind(t.data);
							}
						}
					});
		}
	}
}
