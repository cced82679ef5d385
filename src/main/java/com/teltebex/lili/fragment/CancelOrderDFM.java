/*
 * Dialog in which the student picks a reason for cancelling an order and sends it to the server.
 * submit shows a progress dialog and posts the request; the success response is put on EventBus as
 * a CancelOrderEvent tagged with this class. onEventMainThread picks up that event, parses it, and
 * on success closes the dialog and tells other screens. The bus registration made in onCreate is
 * undone in onDestroy.
 */
package com.teltebex.lili.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltebex.lili.R;
import com.teltebex.lili.event.CancelOrderEvent;
import com.teltebex.lili.event.Event_CommonOK;
import com.teltebex.lili.event.Event_RetryStatus;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ResourceUtil;
import com.teltebex.lili.tool.UserData;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CancelOrderDFM extends DialogFragment implements OnClickListener{
	private View view;
	private Button btn_sure;
	private TextView back,title,right_but;
	private RadioGroup rg_refuse_reason;
	/**
	 * The progress dialog shown while a cancel request is pending, or null when none is showing.
	 */
	private DialogFragment dialog;
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // The no-title feature has to be requested before the dialog's content is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);   // 去掉标题栏  
        if (view == null) {  
            view = inflater.inflate(R.layout.dialog_order_cancel, container, false);  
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
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Translucent_NoTitleBar);
		// Registering here and unregistering in onDestroy keeps event delivery tied to this
		// dialog's lifetime.
		EventBus.getDefault().register(this);//注册事件
	}
	private void initView() {
		back = (TextView)view.findViewById(R.id.back);
		title = (TextView)view.findViewById(R.id.title);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		back.setOnClickListener(this);
		title.setVisibility(View.VISIBLE);
		title.setText(ResourceUtil.getString(getActivity(), R.string.cancel_order));
		
		btn_sure = (Button)view.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		rg_refuse_reason = (RadioGroup)view.findViewById(R.id.rg_refuse_reason);

		view.findViewById(R.id.tv_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call://打电话
			CallUtil.Call(getContext(),"400-000-0000");
			break;
		case R.id.btn_sure:
			// Each radio button maps to a retype code from "1" to "5", and the reason text is
			// always empty. If nothing is checked, an alert is shown and no request is made.
			switch (rg_refuse_reason.getCheckedRadioButtonId()) {
			case R.id.rb_not_want:
				submit("1", "");
				break;
			case R.id.rb_order_bad:
				submit("2", "");
				break;
			case R.id.rb_time_conflict:
				submit("3", "");
				break;
			case R.id.rb_bad_manner:
				submit("4", "");
				break;
			case R.id.rb_thing:
				submit("5", "");
				break;
			default:
				DialogUtil.alter(getActivity(), "请选择取消订单理由！");
				break;
			}
			break;
		case R.id.back:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@SuppressWarnings("deprecation")
    public void onEventMainThread(CancelOrderEvent cancelOrderEvent){
	     // This dialog also receives the CancelOrderEvent it posts for AnswerFM, and the class
	     // check makes it ignore that one.
	     if(cancelOrderEvent.isClassName(CancelOrderDFM.class)){//当事件发出者是本对话框的时候
	         if (dialog != null) {
	             dialog.dismiss();
	             dialog = null;
	         }
	         cancelOrderEvent.startParseJson(getActivity());
	         // Code 0 closes the dialog and posts the refresh events, and code 6001 closes it and
	         // asks for a status retry. Any other code leaves the dialog open, with the progress
	         // dialog already gone.
	         if(cancelOrderEvent.mBaseResult.code==0){
	             this.dismiss();
	             EventBus.getDefault().post(new CancelOrderEvent(AnswerFM.class, ""));//发出取消通知
	             EventBus.getDefault().post(new Event_CommonOK());//订单详情关闭，我的订单刷新
	         }else if(cancelOrderEvent.mBaseResult.code==6001){
	             this.dismiss();
	             EventBus.getDefault().post(new Event_RetryStatus());
	         }
	     }
	 }
	/**
     * 提交取消订单
     * @param retype 订单取消类型
     * @param reason 取消原因
     */
    private void submit(String retype, String reason){
        dialog = DialogUtil.getProgressDialog(getActivity(), "正在提交...");
        dialog.show(getFragmentManager(), "");
        String studentId = UserData.getUserId(getActivity());
        // The order id comes from the fragment arguments under "orderID"; if it is missing, the
        // progress dialog is closed and an alert is shown instead of sending a request.
        String orderId = getArguments().getString("orderID","");
        if(TextUtils.isEmpty(orderId)){
            dialog.dismiss();
            dialog = null;
            DialogUtil.alter(getActivity(), "orderID == ''请检查");
        }else{
            Map<String, String> param = new HashMap<String, String>();
            param.put("userId", studentId);
            param.put("userType", "2");
            param.put("orderId", orderId);
            param.put("reason", reason);
            param.put("retype", retype);
            HttpClientUtil.post(getActivity(),
                    "http://203.0.113.10:6666/httpaccess/v1/orders/"+orderId+"/cancel", param,new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The response is not parsed here but passed through EventBus to
                            // onEventMainThread.
                            EventBus.getDefault().post(new CancelOrderEvent(CancelOrderDFM.class, response));//发出取消通知
                            LogUtil.d("mystatus", "发出取消订单事件");
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the progress dialog is closed, the cancel dialog stays
                            // open, and the VolleyError is posted to the bus for other
                            // subscribers.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            EventBus.getDefault().post(error);
                        }
                    });
        }
    }
}
