/*
 * Drives the settings screen: navigation to the password, help, note and about screens, a voice
 * switch persisted in UserData, and a confirmed logout request. The switch reads "switchvoice"
 * once in initView and writes it on every toggle. Logout asks for confirmation, shows a progress
 * dialog and posts to the server. Success goes to LoginOutListener, while a failure is handled by
 * the nested HttpErrorListener, which wipes the stored session fields, broadcasts a local exit
 * intent and opens LoginUI.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltebex.lili.R;
import com.teltebex.lili.httplistener.LoginOutListener;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.view.DialogSubmit;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingUI extends BaseUI implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Progress dialog from the latest logout attempt, kept in a field so the anonymous confirm
     * callback can assign it and pass it to LoginOutListener.
     */
    private DialogFragment pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_setting);
        initView();
    }

    private void initView() {
        findViewById(R.id.rel_pass).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.tv_note).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);

        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.back);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView tv = ((TextView) findViewById(R.id.title));
        tv.setVisibility(View.VISIBLE);
        tv.setText("设置");
        Switch switch_voice = (Switch) findViewById(R.id.switch_voice);
        // Any stored value other than exactly "true", including no value, starts the switch off.
        switch_voice.setChecked("true".equals(UserData.read(this, "switchvoice")));
        // The listener is attached after setChecked, so setting the initial state does not write
        // back to UserData.
        switch_voice.setOnCheckedChangeListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_pass:
                startActivity(new Intent(SettingUI.this, ModifyPwdUI.class));
                break;
            case R.id.feedback:
                // Opens the same NoteUI as tv_note below; the "help" flag extra is the only
                // difference between the two.
                startActivity(new Intent(SettingUI.this, NoteUI.class).putExtra("flag", "help"));
                break;
            case R.id.tv_note:
                startActivity(new Intent(SettingUI.this, NoteUI.class));
                break;
            case R.id.about:
                startActivity(new Intent(SettingUI.this, AboutUI.class));
                break;
            case R.id.tv_logout:
                loginOut();
                break;
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    private void loginOut() {
        // Nothing is sent to the server until the confirm callback runs.
        DialogUtil.submit(this, "注销", "确定要注销登录吗？", "确定", "取消", true, true, new DialogSubmit.ClickCBListener() {
            @Override
            public void callback() {
                String stuID = UserData.getUserId(SettingUI.this);
                Map<String, String> param = new HashMap<String, String>();
                param.put("userId", stuID);
                param.put("userType", "2");
                // A new dialog replaces pDialog on each confirmed attempt.
                pDialog = DialogUtil.getProgressDialog(SettingUI.this, "正在注销...");
                // The HttpErrorListener used below is the nested class in this file, since only
                // LoginOutListener is imported from the httplistener package.
                pDialog.show(getSupportFragmentManager(), "");
                // http退出
                HttpClientUtil.post(
                        SettingUI.this,
                        "http://203.0.113.10:6666/httpaccess/v1/students/" + stuID + "/logout", param,
                        new LoginOutListener(SettingUI.this, pDialog),
                        new HttpErrorListener());
            }
        });
    }

    // 退出登录
    private void clearLocalData() {
        // Both the persisted token and the static HttpClientUtil.token are blanked, so the copy
        // held in HttpClientUtil is emptied along with the stored one.
        UserData.write(SettingUI.this, "token", "");
        HttpClientUtil.token = "";
        // The user id is cleared through saveUserId, not write, matching how getUserId reads it
        // elsewhere.
        UserData.saveUserId(SettingUI.this, "");
        UserData.write(SettingUI.this, "meetCarType", "");
        UserData.write(SettingUI.this, "jpushAlias", "");
        UserData.write(this, "avatar", "");
        UserData.write(this, "name", "");
        UserData.write(this, "sex", "");
        UserData.write(this, "phone", "");
        UserData.write(this, "address", "");
        UserData.write(this, "checkIdState", "");
        // 清空sid
        UserData.write(SettingUI.this, "sid", "");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the boolean as text, "true" or "false", which is the form initView compares
        // against.
        UserData.write(SettingUI.this, "switchvoice", isChecked + "");

    }

    /**
     * errorListener 失败监听类
     */
    class HttpErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Local data is wiped before the broadcast and the login screen start, so anything
            // reading UserData after this point gets the cleared values.
            clearLocalData();
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // for this action get it.
            LocalBroadcastManager.getInstance(SettingUI.this).sendBroadcast(new Intent("com.teltebex.lili.exit"));
            finish();
            // startActivity still launches LoginUI after finish, because finish only schedules
            // this activity's end.
            startActivity(new Intent(SettingUI.this, LoginUI.class));
        }
    }
}
