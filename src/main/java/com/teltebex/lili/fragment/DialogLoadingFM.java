/*
 * Loading dialog with a spinning image and a message taken from its "msg" argument. Cancelling it
 * also cancels the activity's pending HTTP requests, and every dismiss goes through
 * dismissAllowingStateLoss.
 */
package com.teltebex.lili.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;

/**
 * 加载框
 */
public class DialogLoadingFM extends DialogFragment {

    /**
     * Inflated once and reused, detached from its old parent whenever the dialog's view is created
     * again.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);   // 去掉标题栏
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_loading, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //cancel回调：取消网络请求
        LogUtil.d("dialog", "cancel回调");
        // A cancel, such as a back press, stops all pending requests for the activity before the
        // dialog closes.
        HttpClientUtil.cancle(getActivity());
        dismiss();
    }

    /** The answer may come after the screen saved its state: a loading dialog has none to keep. */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        //dismiss回调
        LogUtil.d("dialog", "dismiss回调");
    }

    private void initView() {
        // The loading animation is attached to the image, and the message text is read from the
        // "msg" argument.
        view.findViewById(R.id.img_loading).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading));
        ((TextView)view.findViewById(R.id.tv_dialog_msg)).setText(getArguments().getString("msg"));
    }
}
