/*
 * Hosts the login screen by setting its layout and placing a new LoginFragment in the centfragment
 * container.
 */
package com.teltebex.lili.ui;

import android.os.Bundle;

import com.teltebex.lili.R;
import com.teltebex.lili.fragment.LoginFragment;

/**
 * 登录
 */

public class LoginUI extends BaseActivity {
    @Override
    protected void onCreate(Bundle arg0) {
	super.onCreate(arg0);
	setContentView(R.layout.ac_login);
	initView();
    }

    private void initView() {
	replaceFragment(R.id.centfragment, new LoginFragment());
    }

}
