/*
 * A loading dialog that shows a message under an animated image and, when cancelled, hands its
 * context to HttpClientUtil.cancle.
 */
package com.teltebex.lili.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;

public class DialogLoading extends Dialog {

	private String msg;
	public DialogLoading(Context context,String msg) {
		super(context);
		this.msg=msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
		findViewById(R.id.img_loading).setAnimation(loadingAnimation);
		TextView tv=(TextView) findViewById(R.id.tv_dialog_msg);
		tv.setText(msg);
		// Cancelling, for example with the back key, logs and passes this dialog's context to
		// HttpClientUtil.cancle. A plain dismiss does not reach this listener.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LogUtil.d("dialog","cancel回调");
				
				HttpClientUtil.cancle(getContext());
			}
		});
	}

}
