/*
 * Displays one of three fixed web pages in a WebView, picked by the "flag" intent extra, with a
 * matching title. A missing or empty flag selects the legal statement, and "help" and "newuser"
 * (any letter case) select the help and beginner pages. Any other value leaves the WebView empty
 * and sets no title text. MyWebViewClient shows a progress dialog when a page starts loading and
 * dismisses it when loading finishes, and keeps the WebView disabled in between.
 */
package com.teltebex.lili.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.DialogUtil;

/**
 * 用webview展示法律声明、帮助与反馈、新手使用
 * 
 */
public class NoteUI extends BaseUI implements View.OnClickListener {

	private WebView webView1;

	private TextView back;
	private TextView title;

	/**
	 * Non-null only while a load is running: onPageStarted creates it and onPageFinished clears
	 * it, so several start callbacks before a finish show only one dialog.
	 */
	private DialogFragment progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_note);

		webView1 = (WebView) findViewById(R.id.webView1);
		webView1.setWebViewClient(new MyWebViewClient());

		back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		String flag = getIntent().getStringExtra("flag");

		// The empty check comes first, so a null or "" flag always means the legal page.
		if (TextUtils.isEmpty(flag)) {
			title.setText("法律声明");
			webView1.loadUrl("http://app.example/legal_declaration.html");
		} else if ("help".equalsIgnoreCase(flag)) {
			title.setText("帮助与反馈");
			webView1.loadUrl("http://app.example/help.html");
		} else if ("newuser".equalsIgnoreCase(flag)) {
			title.setText("新手使用");
			webView1.loadUrl("http://app.example/guidelines.html");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressDialog == null) {
				progressDialog = DialogUtil.getProgressDialog(NoteUI.this, "请稍后...");
				progressDialog.show(getSupportFragmentManager(), "");
				// The WebView is disabled until onPageFinished runs, which re-enables it when it
				// drops the dialog.
				webView1.setEnabled(false);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				webView1.setEnabled(true);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every followed link is loaded into this same WebView.
			view.loadUrl(url);
			return false;
		}
	}
}
