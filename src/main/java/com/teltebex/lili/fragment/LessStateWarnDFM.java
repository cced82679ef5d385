/*
 * Shows a non-cancellable alert containing the pushed message. When OK is tapped, it dismisses
 * itself and posts an EventBus event built from the "operate" and "orderId" arguments.
 */
package com.teltebex.lili.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.event.Event_LessOver;
import com.teltebex.lili.event.Event_LessPre;
import com.teltebex.lili.event.Event_Lessing;
import com.teltebex.lili.model.PushMessage;

import de.greenrobot.event.EventBus;

/**
 * 上课状态推送提醒：显示推送消息，确认后发布对应的上课事件（3 待上课，4 上课中，5/7 下课）
 */
public class LessStateWarnDFM extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Dialog);
		// Back key and outside touches cannot close it, so the OK button is the path that both
		// closes the dialog and posts the event.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_alert, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText("上课提醒");
		((TextView) view.findViewById(R.id.tv_msg)).setText(getArguments().getString("message"));
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				int operate = getArguments().getInt("operate");
				PushMessage event;
				// Operate 3 creates Event_LessPre, 4 creates Event_Lessing, and any other value, 5
				// and 7 included, creates Event_LessOver. All three are PushMessage types, so the
				// fields are set once below.
				if (operate == 3) {
					event = new Event_LessPre();
				} else if (operate == 4) {
					event = new Event_Lessing();
				} else {
					event = new Event_LessOver();
				}
				event.operate = operate;
				event.orderId = getArguments().getString("orderId");
				EventBus.getDefault().post(event);
			}
		});
		return view;
	}
}
