/*
 * Confirms the booking of one scheduled coach session and submits it. It expects "tinfo"
 * (MyTeacherInfo) and "plan" (CoachesPlanInfo) extras, and bindInput fills the coach, car,
 * subject, place and time views from them. The OK button calls confirm, which posts a booking
 * request built from both objects while a progress dialog shows. OrderConfirmListener parses the
 * reply. Code 0 opens PlaceUI with the same two extras and returns RESULT_OK. Code 6001 shows a
 * toast, posts Event_RetryStatus and closes the screen. Any other code shows an alert with the
 * message from ServiceCodeUtil.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.config.Constants;
import com.teltebex.lili.event.Event_RetryStatus;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.model.CoachesPlanInfo;
import com.teltebex.lili.model.MyTeacherInfo;
import com.teltebex.lili.model.OrderConfirmResult;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.CarUtil;
import com.teltebex.lili.tool.DateUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ServiceCodeUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.tool.UserData;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认订单
 * 
 */
public class OrderConfirmMeetUI extends BaseUI implements View.OnClickListener {

	private ImageView ci_coach_head;
	private TextView tv_coach;
	private RatingBar rb_coache;
	private ImageView img_call;
	private TextView tv_car_name;
	private ImageView img_cartype;
	private TextView tv_car_num;
	private TextView tv_subject;
	private TextView tv_plance;
	private TextView tv_time;
	/**
	 * The progress dialog that confirm shows; OrderConfirmListener dismisses it on a reply, and
	 * HttpErrorListener is handed it for the failure path.
	 */
	private DialogFragment dialog;
	private MyTeacherInfo tinfo;
	private CoachesPlanInfo plan;
	private Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_confirm_meet);
		initView();
		bindInput();
	}

	private void initView() {
		ci_coach_head = (ImageView) findViewById(R.id.ci_coach_head);
		tv_coach = (TextView) findViewById(R.id.tv_coach);
		rb_coache = (RatingBar) findViewById(R.id.rb_coache);
		img_call = (ImageView) findViewById(R.id.img_call);
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		img_cartype = (ImageView) findViewById(R.id.img_cartype);
		tv_car_num = (TextView) findViewById(R.id.tv_car_num);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_plance = (TextView) findViewById(R.id.tv_plance);
		tv_time = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("确认订单");
	}

	private void bindInput() {
		i = getIntent();
		// getExtras() is used directly, so the screen must be started with an extras bundle; a
		// missing key only yields null, which skips the binding below.
		tinfo = (MyTeacherInfo) i.getExtras().getSerializable("tinfo");
		plan = (CoachesPlanInfo) i.getExtras().getSerializable("plan");

		// The views are filled only when both objects arrived, but confirm reads fields of both,
		// so the screen relies on them being present.
		if (tinfo != null && plan != null) {
			tv_coach.setText(tinfo.name);
			if (!TextUtils.isEmpty(tinfo.headIcon)) {
				ImageUtil.getInstance().getImage(this, tinfo.headIcon, ci_coach_head, R.drawable.bg_jiaoliantouxiang,
						100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
			}
			// starLevel is divided by 20 for the rating bar; for example, 90 becomes 4.5 stars.
			rb_coache.setRating(tinfo.starLevel / 20f);
			img_call.setOnClickListener(new CallClickedListener(tinfo.phoneNum));
			tv_car_name.setText(plan.carName);
			tv_car_num.setText(plan.carNo);
			// A dltype of 1 picks the c1 badge, and every other value shows c2.
			tv_car_num.setCompoundDrawablesWithIntrinsicBounds(plan.dltype == 1 ? R.drawable.popup_idtype_c1
					: R.drawable.popup_idtype_c2, 0, 0, 0);
			if (plan.courseId != null) {
				tv_subject.setText(Constants.getLabelName(plan.courseId));
			}
			// cstart and cend are read as epoch milliseconds; the start shows month, day, hour and
			// minute, and the end only hour and minute.
			tv_time.setText(DateUtil.getMonthDayHourMinute(new Date(plan.cstart)) + "~"
					+ DateUtil.getHourMinute(new Date(plan.cend)));
			tv_plance.setText(plan.placeName);

			if (plan.carImg != null) {
				// carImg is kept as a string and parsed to the int that CarUtil.getCarIcon takes;
				// a non-numeric value throws NumberFormatException.
				img_cartype.setImageResource(CarUtil.getCarIcon(Integer.parseInt(plan.carImg)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			confirm();
			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void confirm() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("coachId", tinfo.coachId);
		param.put("userId", UserData.getUserId(OrderConfirmMeetUI.this));
		param.put("userType", "2");
		param.put("courseId", plan.courseId);
		param.put("ccid", plan.ccid);
		param.put("driveType", String.valueOf(plan.dltype));
		// A null price is sent as "0"; the other plan fields are sent as they are.
		param.put("price", plan.price == null ? "0" : plan.price);

		dialog = DialogUtil.getProgressDialog(this, "正在提交订单...");
		dialog.show(getSupportFragmentManager(), "");
		Log.d("order", "提交订单：" + param.toString());
		HttpClientUtil.post(this, "http://203.0.113.10:6666/httpaccess/v1/orders/book", param, new OrderConfirmListener(),
				new HttpErrorListener(this, dialog));
	}

	@Override
	public void onDestroy() {
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}

	/** 拨打电话 */
	class CallClickedListener implements View.OnClickListener {
		private String tel;

		public CallClickedListener(String tel) {
			this.tel = tel;
		}

		@Override
		public void onClick(View v) {
			// Dialing is passed to CallUtil with the phone number captured when the listener was
			// created in bindInput.
			CallUtil.Call(OrderConfirmMeetUI.this, tel);
		}
	}

	/** 下单成功后跳转到场地页面，失败时提示错误 */
	class OrderConfirmListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			// The dialog is dismissed first, so it closes whatever the parse outcome.
			dialog.dismiss();
			LogUtil.d("order", "订单返回：" + response);

			GsonUtil.parse(OrderConfirmMeetUI.this, response, OrderConfirmResult.class,
					new GsonUtil.ParseListener2<OrderConfirmResult>() {

						@Override
						public void parseComplete(OrderConfirmResult t) {
							if (t.code == 0) {
								// Both objects are checked again because they are forwarded to
								// PlaceUI; if either is null, a code-0 reply leaves this screen
								// open with no navigation.
								if (tinfo != null && plan != null) {
									Bundle extra = new Bundle();
									extra.putSerializable("tinfo", tinfo);
									extra.putSerializable("plan", plan);
									startActivity(new Intent(OrderConfirmMeetUI.this, PlaceUI.class).putExtras(extra));
									// Setting the result before finish lets a caller that used
									// startActivityForResult react to the successful booking.
									setResult(RESULT_OK);
									finish();
								}
							} else {
								if (t.code == 6001) {
									LogUtil.d("mystatus", "返回6001错误码，需要重新恢复状态");
									ToastUtils.showToast(OrderConfirmMeetUI.this, ServiceCodeUtil.findCodeMsg(t.code));

									// Subscribers to Event_RetryStatus on the default EventBus are
									// notified, and this screen then closes instead of showing an
									// alert.
									EventBus.getDefault().post(new Event_RetryStatus());
									finish();
								} else {
									// isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so
									// older devices fall back to isFinishing; either check stops
									// an alert from opening on an activity that is going away.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
										if (!isDestroyed()) {
											DialogUtil.alter(OrderConfirmMeetUI.this, ServiceCodeUtil.findCodeMsg(t.code));
										}
									} else {
										if (!isFinishing()) {
											DialogUtil.alter(OrderConfirmMeetUI.this, ServiceCodeUtil.findCodeMsg(t.code));
										}
									}
								}
							}
						}
					});
		}
	}
}
