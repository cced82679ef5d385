/*
 * Handles JPush custom-message broadcasts by parsing the JSON extras into a PushMessage. If the
 * app is in the foreground on an activity other than WelcomeUI, operates 3, 4, 5 and 7 open a
 * LessStateWarnDFM dialog and any other operate is posted on EventBus. Otherwise a system
 * notification is shown, and tapping it opens StudentUI with the order id, operate and message.
 * Other broadcast actions are ignored.
 */
package com.teltebex.lili;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.teltebex.lili.fragment.LessStateWarnDFM;
import com.teltebex.lili.model.PushMessage;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.NotifactionUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.ui.StudentUI;
import com.teltebex.lili.ui.WelcomeUI;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

public class MyJPushReceiver extends BroadcastReceiver {

    public MyJPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            processCustomMessage(context, bundle);
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    	String title=bundle.getString(JPushInterface.EXTRA_TITLE);
    	String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // Defaults to an empty string when the extra is missing; Gson returns null for empty
        // input, which the null check below drops.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
        
        LogUtil.d("order","消息："+extras);
        
        Gson gson = new Gson();
        PushMessage pm = null;
        try {
        	pm = gson.fromJson(extras, PushMessage.class);
        	if(pm==null){
        		return;
        	}
        } catch (JsonSyntaxException e) {
        	ToastUtils.showToast(context, "消息接收解析异常");
            return;
        }

        // This cast requires the application class to be App.
        App app=(App)context.getApplicationContext();
        Activity mAc=app.getForegroundActivity();
        
        // With no foreground activity, or with the welcome screen showing, the message becomes a
        // notification instead.
        if(app.isFore() && mAc != null && !(mAc instanceof WelcomeUI)){
           
            if((pm.operate==5||pm.operate==3||pm.operate==7||pm.operate==4)){
                LogUtil.d("mystatus", "在前台，弹出对话框");

                LessStateWarnDFM dfm = new LessStateWarnDFM();
                Bundle b = new Bundle();
                b.putInt("operate", pm.operate);
                b.putString("orderId",pm.orderId);
                b.putString("message",message);
                
                dfm.setArguments(b);
                dfm.show(mAc.getFragmentManager(), "LessStateWarnDFM");
            }
            else{
            	 LogUtil.d("mystatus", "在前台，发布事件");
                EventBus.getDefault().post(pm);
            }
        }else{
        	LogUtil.d("mystatus", "显示通知, operate= "+pm.operate+"  orderId="+pm.orderId);
        	
        	Intent it=new Intent(context, StudentUI.class);
        	it.putExtra("orderId", pm.orderId);
        	// Operate travels here as a String, while the dialog bundle above carries it as an
        	// int.
        	it.putExtra("operate",String.valueOf(pm.operate));
        	it.putExtra("message",message);
        	it.putExtra("isnotification","true");
        	
        	// Needed because the activity is started from a receiver context, not from an
        	// Activity.
        	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
        	NotifactionUtil.nofity(context, it, title, message);
        }
    }
}
