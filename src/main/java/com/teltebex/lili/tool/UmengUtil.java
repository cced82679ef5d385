/*
 * Reads the app's version code and name from PackageManager, and runs an Umeng update check whose
 * result the listener turns into a dialog or a toast.
 */
package com.teltebex.lili.tool;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * 版本信息与友盟手动检查更新
 */
public class UmengUtil {

	private UmengUtil() {
	}

	/**
	 * 版本号 versionCode，取不到时为0
	 */
	@SuppressWarnings("deprecation")
	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 版本名 versionName，取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 手动检查更新（关于页面）：不自动弹框，结果由监听处理；AboutUI.onStop 再把设置恢复成默认
	 */
	public static void checkUpdate(final Context context) {
		// These static settings stay in force for every later Umeng check until reset.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The listener holds context for as long as Umeng keeps it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only Yes, No and Timeout have handling; every other status ends silently.
				switch (updateStatus) {
				case UpdateStatus.Yes:
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case UpdateStatus.No:
					ToastUtils.showToast(context, "当前已是最新版本");
					break;
				case UpdateStatus.Timeout:
					ToastUtils.showToast(context, "检查更新超时，请稍后再试");
					break;
				default:
					break;
				}
			}
		});
		// The settings and listener are set before the check starts so this result is reported
		// through them.
		UmengUpdateAgent.forceUpdate(context);
	}
}
