/*
 * Login screen. It checks that the phone and password fields are filled, then posts them with the
 * stored user id to the login endpoint while a progress dialog shows. LoginListener and
 * HttpErrorListener handle the result. The other two buttons swap in the password-recovery or
 * registration fragment.
 */
package com.teltebex.lili.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltebex.lili.App;
import com.teltebex.lili.R;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.LoginListener;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.wxapi.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private EditText phoneNo;
    private EditText password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated.
        // It must first be detached from its old parent, because a view can have only one parent
        // and adding it again would throw.
        if (view == null) {
            view = inflater.inflate(R.layout.fm_login, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        phoneNo = (EditText) view.findViewById(R.id.phone_no);
        password = (EditText) view.findViewById(R.id.password);
        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.forget_pass).setOnClickListener(this);
        view.findViewById(R.id.register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.forget_pass:
                startFranment(getFragmentManager(), R.id.centfragment, FindPwdFragment.class);
                break;
            case R.id.register:
                startFranment(getFragmentManager(), R.id.centfragment, RegisterFragment.class);
                break;
            default:
                break;
        }
    }

    private void login() {
        // The phone is checked before the password, so with both fields empty only the phone
        // prompt shows and nothing is sent.
        if (TextUtils.isEmpty(phoneNo.getText())) {
            ToastUtils.showToast(getActivity(), "请输入手机号");
        } else if (TextUtils.isEmpty(password.getText())) {
            ToastUtils.showToast(getActivity(), "请输入密码");
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("mobile", phoneNo.getText().toString());
            // The password is passed through MD5Util.MD5Encode with UTF-8 before sending, so the
            // raw text is not put in the request.
            param.put("password", MD5Util.MD5Encode(password.getText().toString(), "utf-8"));
            param.put("userId", App.getAppData().getUserId());
            // userType goes out as the string "2", the same value the skill requests in MySkillDFM
            // send.
            param.put("userType", 2 + "");
            // Both response listeners receive this dialog, so closing it after the request is left
            // to them.
            DialogFragment dialog = DialogUtil.getProgressDialog(getActivity(), "正在登录...");
            dialog.show(getFragmentManager(), "");
            HttpClientUtil.post(getActivity(), "http://203.0.113.10:6666/httpaccess/v1/students/login", param, new LoginListener(getActivity(), dialog), new HttpErrorListener(getActivity(), dialog));
        }
    }
}
