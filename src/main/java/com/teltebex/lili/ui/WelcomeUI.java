/*
 * Splash screen: after a one-second delay it opens the guide on the first launch of each app
 * version, otherwise the login screen when no user id is stored, or StudentUI when one is, and
 * then finishes itself. Delayed messages go through mHandler, and onDestroy clears them so leaving
 * early navigates nowhere.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.UmengUtil;
import com.teltebex.lili.tool.UserData;

public class WelcomeUI extends BaseUI {
    private final int GO_HOME = 100;
    private final int GO_GUIDE = 200;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each of the two messages starts one screen and then finishes the splash screen.
            switch (msg.what) {
                case GO_HOME:
                    if(TextUtils.isEmpty(UserData.getUserId(WelcomeUI.this))){
                        startActivity(new Intent(WelcomeUI.this, LoginUI.class));
                    }else{
                        startActivity(new Intent(WelcomeUI.this, StudentUI.class));
                    }
                    break;
                case GO_GUIDE:
                    startActivity(new Intent(WelcomeUI.this, GuideUI.class));
                    break;
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_welcome);
        initView();
    }


    private void initView() {
        SharedPreferences preferences = getSharedPreferences("version", MODE_PRIVATE);
        // The key includes the app version, and a missing key defaults to true. So a new version
        // shows the guide once: the flag is written false before the guide message is queued.
        boolean hasGuide = preferences.getBoolean("version" + UmengUtil.getVersion(this), true);
        if (hasGuide) {
            preferences.edit().putBoolean("version" + UmengUtil.getVersion(this), false).commit();
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_HOME, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the JPush onPause call below.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops a queued navigation from firing after the screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
