/*
 * Shows the about screen with the app version and two actions: an update check and opening NoteUI
 * with the extra "flag" set to "newuser". The version name fills both tv_versionName and
 * tv_version. onStop writes fixed values back into the update agent's static settings and clears
 * its listeners, so a check started here leaves no lasting configuration.
 */
package com.teltebex.lili.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.ResourceUtil;
import com.teltebex.lili.tool.UmengUtil;
import com.umeng.update.UmengUpdateAgent;

public class AboutUI extends BaseUI implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		initView();
	}

	private void initView() {
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(ResourceUtil.getString(AboutUI.this, R.string.about));
		View back=findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		// The listener goes on actionbar_back, not on the back view styled above, so onClick must
		// match R.id.actionbar_back to close the screen.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_versionName)).setText(UmengUtil.getVersionName(AboutUI.this));
		((TextView) findViewById(R.id.tv_version)).setText(UmengUtil.getVersionName(AboutUI.this));
		findViewById(R.id.up_version).setOnClickListener(this);
		findViewById(R.id.newman).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_version:
			// UmengUtil.checkUpdate runs the check. onStop below resets the agent after this
			// screen stops.
			UmengUtil.checkUpdate(AboutUI.this);
			break;
		case R.id.newman:
			startActivity(new Intent(AboutUI.this,NoteUI.class).putExtra("flag", "newuser"));
			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// These calls change process-wide agent settings rather than per-screen state. Restoring
		// them here means later update checks elsewhere start from these values, whatever the
		// check above set.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setDeltaUpdate(false);// 取消增量更新
		UmengUpdateAgent.setUpdateAutoPopup(true);

		UmengUpdateAgent.setUpdateListener(null);

		UmengUpdateAgent.setDownloadListener(null);

		UmengUpdateAgent.setDialogListener(null);
	}
}
