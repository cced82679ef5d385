/*
 * Wallet screen that shows the student's balance and links to the account history and to JuanUI.
 * onCreate builds the views and immediately GETs the wallet behind a progress dialog. The inner
 * MyAccountListener closes the dialog, parses the reply into MyAccountResult and writes the
 * balance into tv_money.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.model.MyAccountResult;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;

import java.util.HashMap;
import java.util.Map;

/***
 * 我的钱包
 *
 */
public class MyAccountUI extends BaseUI implements View.OnClickListener {
	/**
	 * tv_money shows the balance; tv_detail opens AccountHistoryUI when tapped.
	 */
	private TextView tv_money, tv_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_account);
		initView();
		query();
	}

	private void initView() {
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("我的钱包");
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_detail.setOnClickListener(this);
		// The whole lay_content area is clickable and leads to JuanUI.
		findViewById(R.id.lay_content).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_detail:
			startActivity(new Intent(this, AccountHistoryUI.class));
			break;
		case R.id.lay_content:
			startActivity(new Intent(this, JuanUI.class));
			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 请求数据
	private void query() {
		String studentID = UserData.getUserId(this);
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentID);
		param.put("userType", "2");
		// 显示进度框
		DialogFragment dialog = DialogUtil.getProgressDialog(this, "正在获取...");
		dialog.show(getSupportFragmentManager(), "");
		HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + studentID
				+ "/wallet", param, new MyAccountListener(dialog),
				new HttpErrorListener(this, dialog));
	}

	@Override
	public void onDestroy() {
		// 取消请求
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}

	/**
	 * Inner, non-static class so its callback can reach tv_money and use the activity as the
	 * parsing context.
	 */
	class MyAccountListener implements Response.Listener<String> {
		private DialogFragment dialog;

		public MyAccountListener(DialogFragment dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(String response) {
			// Dismiss is skipped when the dialog fragment is not in the resumed state, e.g. when
			// the screen has gone to the background before the reply.
			if (dialog != null && dialog.isResumed()) {
				dialog.dismiss();
			}
			// 解析
			GsonUtil.parse(MyAccountUI.this, response, MyAccountResult.class,
					new GsonUtil.ParseListener<MyAccountResult>() {
						@Override
						public void operateSuccess(MyAccountResult t) {
							// data is divided by 100 as a float, so 1250 shows as ¥12.5 and 1200
							// as ¥12.0.
							tv_money.setText("¥" + t.data / 100f);
						}
					});
		}
	}
}
