/*
 * Lets the user set a new password by entering a phone number, a verification code requested from
 * the server and the new password. The view is inflated once in onCreateView and wired in
 * initView. onClick sends clicks to getAuthcode, setNewPwd or back navigation. Both requests show
 * a progress dialog and pass it to their response and error listeners, which handle the reply.
 */
package com.teltebex.lili.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.RegistListener;
import com.teltebex.lili.httplistener.RegistValidCodeListener;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.InputUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.view.AuthCodeTextView;
import com.teltebex.lili.wxapi.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class FindPwdFragment extends BaseFragment implements View.OnClickListener {
    private TextView title;
    private TextView back;
    private View view;

    private EditText phoneNo;
    private EditText authCode;
    private EditText password;
    private AuthCodeTextView get_auth_code;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created once and kept. Before it is returned again it is removed from any
        // former parent, since a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fm_find_pwd, container, false);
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

        back = (TextView) view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.back);
        // The click listener goes on actionbar_back, the id that onClick matches for back
        // navigation, not on the back TextView styled above.
        view.findViewById(R.id.actionbar_back).setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("找回密码");

        view.findViewById(R.id.register).setOnClickListener(this);

        get_auth_code = (AuthCodeTextView) view.findViewById(R.id.get_auth_code);
        get_auth_code.setOnClickListener(this);

        phoneNo = (EditText) view.findViewById(R.id.phone_no);
        authCode = (EditText) view.findViewById(R.id.auth_code_edit);
        password = (EditText) view.findViewById(R.id.password_edit);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_auth_code:
                getAuthcode();
                break;
            case R.id.register:
                setNewPwd();
                break;
            case R.id.actionbar_back:
                backPopStack(getFragmentManager());
                break;
            default:
                break;
        }
    }

    /**
     * Requests a verification code for the entered number. Only emptiness is checked here, not the
     * number's format.
     */
    private void getAuthcode() {
        if (TextUtils.isEmpty(phoneNo.getText())) {
            ToastUtils.showToast(getActivity(), "请输入手机号");
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("mobile", phoneNo.getText().toString());
            param.put("userType", 2 + "");
            param.put("reqType", 2 + "");
            DialogFragment dialog = DialogUtil.getProgressDialog(getActivity(), "获取验证码...");
            dialog.show(getFragmentManager(), "");
            // get_auth_code is handed to the success listener together with the dialog, so the
            // listener can act on that view after a reply.
            HttpClientUtil.get(getActivity(), "http://203.0.113.10:6666/httpaccess/v1/authcodes", param, new RegistValidCodeListener(getActivity(), dialog, get_auth_code), new HttpErrorListener(getActivity(), dialog));
        }
    }


    /**
     * Checks run in order and stop at the first failure with a single toast: phone present, code
     * present, password present, then password format via InputUtil.pwdValid. A request is sent
     * only when all four pass.
     */
    private void setNewPwd() {
        if (TextUtils.isEmpty(phoneNo.getText())) {
            ToastUtils.showToast(getActivity(), "请输入手机号");
        } else if (TextUtils.isEmpty(authCode.getText())) {
            ToastUtils.showToast(getActivity(), "请输入验证码");
        } else if (TextUtils.isEmpty(password.getText())) {
            ToastUtils.showToast(getActivity(), "请输入密码");
        } else if (!InputUtil.pwdValid(password.getText().toString())) {
            ToastUtils.showToast(getActivity(), "请输入8~16位的字母、数字");
        } else {
            //进行http
            String MD5Pwd = MD5Util.MD5Encode(password.getText().toString(), "utf-8");
            // The password enters the request only as the MD5 hash computed above.
            Map<String, String> param = new HashMap<>();

            param.put("mobile", phoneNo.getText().toString());
            param.put("codeInput", authCode.getText().toString());
            param.put("password", MD5Pwd);
            DialogFragment dialog = DialogUtil.getProgressDialog(getActivity(), "设置新密码...");
            dialog.show(getFragmentManager(), "");
            // Sent as a POST with mobile, codeInput and the hashed password; RegistListener and
            // HttpErrorListener both receive the progress dialog.
            HttpClientUtil.post(getActivity(), "http://203.0.113.10:6666/httpaccess/v1/students", param, new RegistListener(getActivity(), dialog), new HttpErrorListener(getActivity(), dialog));
        }
    }


}
