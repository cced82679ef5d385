/*
 * Screen that lets the logged-in student set a new login password by typing it twice. initView
 * wires the save and back controls. save checks the two inputs in order: both filled, identical,
 * then accepted by InputUtil.pwdValid. It then hashes the password with MD5 and sends it in a PUT
 * to the student's record. The progress dialog is handed to the request and to both listeners, and
 * onDestroy cancels outstanding requests.
 */
package com.teltebex.lili.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.ModifyPwdHttpListener;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.InputUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.wxapi.MD5Util;

import java.util.HashMap;
import java.util.Map;

/***
 * 密码修改、重置
 *
 */
public class ModifyPwdUI extends BaseUI implements View.OnClickListener {
	private TextView back, title;
	/**
	 * edt_pwd takes the new password and edt_new_pwd its repeat; save only compares them with each
	 * other.
	 */
	private EditText edt_pwd, edt_new_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modify_pwd);
		initView();
	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		// The click listener goes on the actionbar_back container rather than on the back icon,
		// and onClick matches that id to finish the screen.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("重置登录密码");
		findViewById(R.id.btn_save).setOnClickListener(this);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_new_pwd = (EditText) findViewById(R.id.edt_new_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			save();
			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void save() {
		// Each check returns at its first failure, so the user sees one toast at a time; e.g. a
		// filled first field with an empty repeat shows only the repeat prompt.
		if(TextUtils.isEmpty(edt_pwd.getText())){
			ToastUtils.showToast(this, "请输入新密码");
			return ;
		}
		if(TextUtils.isEmpty(edt_new_pwd.getText())){
			ToastUtils.showToast(this, "请重复输入新密码");
			return ;
		}
		if(!edt_pwd.getText().toString().equals(edt_new_pwd.getText().toString())){
			ToastUtils.showToast(this, "密码输入不一致");
			return ;
		}
		// Format is checked only after equality, so it runs on the one agreed value.
		if (!InputUtil.pwdValid(edt_pwd.getText().toString())) {
			ToastUtils.showToast(this, "请输入8~16位的字母、数字");
			return;
		}
		String stuID = UserData.getUserId(this);
		// Only this hash of the UTF-8 password is put in the request parameters.
		String MD5Pwd = MD5Util.MD5Encode(edt_pwd.getText().toString(), "utf-8");
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", stuID);
		// userType 2 is sent with every student request in these screens.
		param.put("userType", "2");
		param.put("password", MD5Pwd);
		// 显示进度框
		DialogFragment pDialog = DialogUtil.getProgressDialog(this, "正在修改密码...");
		pDialog.show(getSupportFragmentManager(), "");
		// The same dialog goes to HttpClientUtil.put and to both listeners, so it is in reach
		// whichever outcome arrives.
		HttpClientUtil.put(this, pDialog,
				"http://203.0.113.10:6666/httpaccess/v1/students/" + stuID, param,
				new ModifyPwdHttpListener(this, pDialog), new HttpErrorListener(
						this, pDialog));
	}

	@Override
	public void onDestroy() {
		// 取消请求
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}
}
