/*
 * Confirms and submits an hourly lesson order with a chosen coach. bindInput reads the coach
 * ("tinfo"), the course id, and the pickup address and coordinates from the intent. The plus and
 * minus buttons change the hour count and recompute the fee shown. Tapping the address opens
 * SearchDFM, and a SearchPosEvent delivered through EventBus replaces the pickup point. confirm
 * posts the order with the current hours, total price and pickup point and hands the reply to
 * OrderConfirmListener. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so events reach it only while it is alive.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.config.Constants;
import com.teltebex.lili.event.SearchPosEvent;
import com.teltebex.lili.fragment.SearchDFM;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.OrderConfirmListener;
import com.teltebex.lili.model.TeacherInfo;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.CarUtil;
import com.teltebex.lili.tool.DecimalUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.tool.UserData;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认订单
 * 
 */
public class OrderConfirmUI extends BaseUI implements View.OnClickListener {
	private ImageView ci_coach_head;
	private TextView tv_coach;
	private RatingBar rb_coache;
	private ImageView img_call;
	private TextView tv_car_name;
	private ImageView img_cartype;
	private TextView tv_car_num;
	private TextView tv_subject;
	private TextView tv_hours;
	private TextView tv_money;
	private TextView tv_address;
	private TextView tv_total;
	private DialogFragment dialog;

	private Intent i;
	private TeacherInfo tinfo;
	/**
	 * The lesson count starts at 1, and sub keeps it at 1 or more.
	 */
	private int hour = 1;
	/**
	 * address, lng and lat start from intent extras and are overwritten by onEventMainThread when
	 * a new place arrives; confirm sends whatever they hold at that moment.
	 */
	private String address;
	private String lng;
	private String lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_confirm);
		EventBus.getDefault().register(this);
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
		tv_hours = (TextView) findViewById(R.id.tv_hours);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setOnClickListener(this);
		tv_total = (TextView) findViewById(R.id.tv_total);
		findViewById(R.id.btn_hours_sub).setOnClickListener(this);
		findViewById(R.id.btn_hours_plus).setOnClickListener(this);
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
		lng = i.getStringExtra("lng");
		lat = i.getStringExtra("lat");
		address = i.getStringExtra("address");
		tinfo = (TeacherInfo) i.getExtras().getSerializable("tinfo");

		if (tinfo != null) {
			tv_coach.setText(tinfo.name);
			if (!TextUtils.isEmpty(tinfo.headIcon)) {
				ImageUtil.getInstance().getImage(this, tinfo.headIcon, ci_coach_head, R.drawable.bg_jiaoliantouxiang,
						100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
			}
			rb_coache.setRating(tinfo.starLevel / 20f);
			img_call.setOnClickListener(new CallClickedListener(tinfo.phoneNum));
			tv_car_name.setText(tinfo.carType);
			tv_car_num.setText(tinfo.carNo);
			tv_car_num.setCompoundDrawablesWithIntrinsicBounds(tinfo.driveType == 1 ? R.drawable.popup_idtype_c1
					: R.drawable.popup_idtype_c2, 0, 0, 0);

			img_cartype.setImageResource(CarUtil.getCarIcon(tinfo.carLevel));

			String sub = i.getStringExtra("courseId");
			// Only the first character of courseId is used for the subject label; for example,
			// "21" looks up "2". A null or empty courseId throws here.
			sub = sub.substring(0, 1);
			tv_subject.setText(Constants.getLabelName(sub));

			// tinfo.price is divided by 100 for display; for example, 12000 gives "120.0元" for the
			// first hour. This first text uses String.valueOf, while add and sub format through
			// DecimalUtil.formatMoney.
			tv_money.setText(String.valueOf(tinfo.price / 100f * hour) + "元");
			tv_address.setText(address);
			tv_total.setText("总计" + String.valueOf(tinfo.price / 100f * hour) + "元");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hours_sub:
			sub();
			break;
		case R.id.btn_hours_plus:
			add();
			break;

		case R.id.tv_address:
			// The search dialog gets the user's stored city; a later SearchPosEvent handled in
			// onEventMainThread updates the pickup fields.
			SearchDFM dialog = new SearchDFM(UserData.getMyCity(this), "");
			dialog.show(getSupportFragmentManager(), SearchDFM.class.getSimpleName());
			break;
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

	private void add() {
		hour++;
		tv_hours.setText(String.valueOf(hour) + "小时");
		if (tinfo != null) {
			// The fee is recomputed from the unit price on each change rather than adjusted step
			// by step, so display and hour count cannot drift apart.
			tv_money.setText(DecimalUtil.formatMoney(tinfo.price / 100f * hour) + "元");
			tv_total.setText("总计" + DecimalUtil.formatMoney(tinfo.price / 100f * hour) + "元");
		}
	}

	private void sub() {
		// Going below one hour is refused with a toast, so hour never reaches 0.
		if (hour == 1) {
			ToastUtils.showToast(this, "至少需要一个课时");
		} else {
			hour--;
			tv_hours.setText(String.valueOf(hour) + "小时");
			if (tinfo != null) {
				tv_money.setText(DecimalUtil.formatMoney(tinfo.price / 100f * hour) + "元");
				tv_total.setText("总计" + DecimalUtil.formatMoney(tinfo.price / 100f * hour) + "元");
			}
		}
	}

	private void confirm() {
		// Nothing is sent if no coach was passed in.
		if (tinfo != null) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("coachId", tinfo.coachId);
			param.put("userId", UserData.getUserId(OrderConfirmUI.this));
			param.put("userType", "2");

			// These values are read from the intent on every submit; carId and examType are used
			// only here and are not shown on screen.
			param.put("courseId", i.getStringExtra("courseId"));
			param.put("carId", i.getStringExtra("carId"));
			param.put("driveType", i.getStringExtra("examType"));
			param.put("clzNum", String.valueOf(hour));
			// The price is sent unscaled as hour times tinfo.price; for example, 2 hours at 12000
			// sends "24000", while the screen shows that amount divided by 100.
			param.put("price", String.valueOf(hour * tinfo.price));
			param.put("aboardLge", lng);
			param.put("aboardLae", lat);
			param.put("aboardName", address);

			dialog = DialogUtil.getProgressDialog(this, "正在提交订单...");
			dialog.show(getSupportFragmentManager(), "");
			Log.d("order", "提交订单：" + param.toString());
			// The listener receives lat and lng straight from the intent, while the request
			// parameters use the fields that a place search may have replaced.
			HttpClientUtil.post(this, "http://203.0.113.10:6666/httpaccess/v1/orders", param, new OrderConfirmListener(this, dialog,
					tinfo, i.getStringExtra("lat"), i.getStringExtra("lng")), new HttpErrorListener(this, dialog));

		}
	}

	@Override
	public void onDestroy() {
		HttpClientUtil.cancle(this);
		// This matches the register in onCreate; without it, EventBus would keep a reference to
		// the destroyed activity and keep delivering events to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread, so tv_address can be changed directly; event.key
	 * becomes both the shown and the submitted address.
	 */
	public void onEventMainThread(SearchPosEvent event) {
		lat = String.valueOf(event.latlng.latitude);
		lng = String.valueOf(event.latlng.longitude);
		address = event.key;
		tv_address.setText(address);
	}

	/** 拨打电话 */
	class CallClickedListener implements View.OnClickListener {
		private String tel;

		public CallClickedListener(String tel) {
			this.tel = tel;
		}

		@Override
		public void onClick(View v) {
			CallUtil.Call(OrderConfirmUI.this, tel);
		}
	}
}
