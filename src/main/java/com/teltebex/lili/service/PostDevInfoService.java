/*
 * Reports the current user's device, app and network details to the server each time the service
 * is started. onStartCommand gathers values from TelephonyManager, WifiManager and
 * ConnectivityManager into a parameter map and POSTs it. DetailListener parses the reply as
 * BaseResult and does nothing more on success. The ca, mac and ac keys are left out when their
 * source gives null.
 */
package com.teltebex.lili.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UmengUtil;
import com.teltebex.lili.tool.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报设备信息
 * 
 */
public class PostDevInfoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String studentId = UserData.getUserId(this);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentId);
		param.put("userType", "2");//用户类型：学生
		param.put("osType", "1");//1：android
		param.put("osv", android.os.Build.VERSION.RELEASE);//操作系统版本
		param.put("appPackName", getApplicationContext().getPackageName());//包名
		param.put("appCode", String.valueOf(UmengUtil.getVersion(this)));//版本号
		param.put("appVersion", UmengUtil.getVersionName(this));//版本名
		// The value is 1 when JpushService has stored an alias after a successful registration,
		// otherwise 0.
		param.put("jpush", TextUtils.isEmpty(UserData.read(this, "jpushAlias")) ? "0" : "1");//推送否 1是0否
		param.put("imei", tm.getDeviceId());//imei号
		param.put("imsi", tm.getSubscriberId());//imsi号
		param.put("deviceType", android.os.Build.MODEL);//设备类型
		String simOperator = tm.getSimOperator();
		// Known operator codes map to operator names, with several codes sharing one name. Any
		// other code is sent unchanged, and a null code leaves ca out.
		if (simOperator != null) {
			if (simOperator.equals("46000") || simOperator.equals("46002")
					|| simOperator.equals("46007")) {
				param.put("ca", "中国移动");
			} else if (simOperator.equals("46001")) {
				param.put("ca", "中国联通");
			} else if (simOperator.equals("46003")) {
				param.put("ca", "中国电信");
			} else {
				param.put("ca", simOperator);
			}
		}
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // With no connection info there is no mac key.
        if (info != null) {
        	param.put("mac", info.getMacAddress());//Mac地址
		}
        ConnectivityManager connectMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // With no active network, ac is omitted. On Wi-Fi it is "wifi"; otherwise it is the
        // subtype name the system reports for the mobile network.
        if (mNetworkInfo != null) {
        	if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        		param.put("ac", "wifi");
			} else {
				param.put("ac", mNetworkInfo.getSubtypeName());
			}
		}
        // Logs the full map, device identifiers included, under the upload tag.
        LogUtil.d("upload", "上报设备信息：" + param.toString());
		HttpClientUtil.post(this,
				"http://203.0.113.1:6666/httpaccess/v1/files/devices", param,
				new DetailListener(), new HttpFreeErrorListener());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}

	class DetailListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			GsonUtil.parse(PostDevInfoService.this, response,
					BaseResult.class,
					new GsonUtil.ParseListener<BaseResult>() {
						// The reply is only parsed; a success needs no follow-up, so nothing is
						// stored.
						@Override
						public void operateSuccess(BaseResult t) {
						}
					}, false);
		}

	}
}
