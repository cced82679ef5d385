/*
 * A one-button alert dialog: the constructor arguments supply the title, message, button label,
 * cancel behavior and an optional callback, and onCreate fills the dialog_alert layout with them.
 */
package com.teltebex.lili.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltebex.lili.R;

public class DialogAlert extends BaseDialog {
	private String title;
	private String msg;
	private String ok;
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private ClickCBListener clickCBListener = null;

	public DialogAlert(Context context, String title, String msg, String ok, boolean cancelable, boolean canceledOnTouchOutside, ClickCBListener okCBListener, int theme) {
		super(context, theme);
		this.title = title;
		this.msg = msg;
		this.ok = ok;
		this.cancelable = cancelable;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		clickCBListener = okCBListener;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		// A null string leaves the layout's own text in place.
		if(title!=null) {
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(title);
		}
		if(msg!=null) {
			TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
			tv_msg.setText(msg);
		}
		if(ok!=null) {
			TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
			tv_ok.setText(ok);
		}

		View btnOk = findViewById(R.id.tv_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The callback runs first, and the dialog is then dismissed whether or not a
				// callback was given.
				if (clickCBListener != null) {
					clickCBListener.callback();
				}
				dismiss();
			}
		});
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		setCancelable(cancelable);
	}

	/**
	 * Does nothing by default, so an instance only acts if callback is overridden.
	 */
	public static class ClickCBListener implements BaseDialog.IClickCBListener {

		@Override
		public void callback() {

		}
	}
}
