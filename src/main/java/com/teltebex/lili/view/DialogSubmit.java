/*
 * A two-button confirm dialog built on dialog_submit. The constructor arguments give the title,
 * message, two button labels, cancel behavior and separate callbacks for the OK and cancel
 * buttons, and onCreate binds them to the views.
 */
package com.teltebex.lili.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltebex.lili.R;

public class DialogSubmit extends BaseDialog {
	private String title;
	private String msg;
	private String ok;
	private String cancel;
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private ClickCBListener clickOKCBListener = null;
	private ClickCBListener clickCANCELCBListener = null;

	public DialogSubmit(Context context, String title, String msg, String ok, String cancel, boolean cancelable, boolean canceledOnTouchOutside, ClickCBListener okCBListener, ClickCBListener cancelCBListener, int theme) {
		super(context, theme);
		this.title = title;
		this.msg = msg;
		this.ok = ok;
		this.cancel = cancel;
		this.cancelable = cancelable;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.clickOKCBListener = okCBListener;
		this.clickCANCELCBListener = cancelCBListener;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_submit);
		// Each null string keeps the layout's own text for that view.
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

		if(cancel!=null) {
			TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
			tv_cancel.setText(cancel);
		}
		View btnOk = findViewById(R.id.tv_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Runs the OK callback if one was given, then always dismisses.
				if (clickOKCBListener != null) {
					clickOKCBListener.callback();
				}
				dismiss();
			}
		});
		View btnCancel = findViewById(R.id.tv_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mirrors the OK button with its own callback; either button closes the dialog.
				if (clickCANCELCBListener != null) {
					clickCANCELCBListener.callback();
				}
				dismiss();
			}
		});
		// These flags govern closing by the back key and by an outside touch; neither path calls
		// either button callback.
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		setCancelable(cancelable);
	}

	/**
	 * Empty by default. One instance per button is passed in, and only an overridden callback does
	 * anything.
	 */
	public static class ClickCBListener implements BaseDialog.IClickCBListener {

		@Override
		public void callback() {

		}
	}
}
