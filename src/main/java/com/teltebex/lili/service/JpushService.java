/*
 * Registers the alias passed in the start intent with JPush and reacts to the result code.
 * onHandleIntent calls JPushInterface.setAlias for a non-empty alias. That callback, and the
 * callbacks of retries, go to showAliasResponse. It stores the alias on code 0, shows a toast or a
 * log line for the listed codes, and for any other code posts a delayed message to mHandler. The
 * handler reissues setAlias, and its counter caps those retries before a failure toast.
 */
package com.teltebex.lili.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.tool.UserData;

import java.util.Set;

public class JpushService extends IntentService {

	// 重试设置别名，最多 4 次
	private Handler mHandler = new Handler() {

		// The count is shared by every message the handler receives and is never reset. Over the
		// service's lifetime, messages one to four retry setAlias, and the fifth and any later
		// ones only show the failure toast.
		private int count = 0;

		@Override
		public void handleMessage(Message msg) {

			final String alias = msg.getData().getString("alias");
			count++;
			if (count < 5) {
				JPushInterface.setAlias(JpushService.this, alias,
						new TagAliasCallback() {

							@Override
							public void gotResult(int responseCode,
									String alias, Set<String> tags) {
								showAliasResponse(responseCode, alias);
							}
						});

			} else {
				ToastUtils.showToast(JpushService.this, "别名" + alias
						+ "设置失败，请和客服联系。");
			}

		}
	};

	public JpushService() {
		super(JpushService.class.getName());
	}

	public JpushService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 获取传过来的别名
		final String alias = intent.getStringExtra("alias");

		// An empty or missing alias skips the call entirely, so nothing is stored or retried.
		if (!TextUtils.isEmpty(alias)) {
			JPushInterface.setAlias(JpushService.this, alias,
					new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {

							showAliasResponse(responseCode, alias);
						}
					});
		}


	}

	private void showAliasResponse(int responseCode, String alias) {

		switch (responseCode) {
		// Code 0 is the only path that saves the alias. PostDevInfoService reports jpush as 1 when
		// this stored value is non-empty.
		case 0: {
			UserData.write(this, "jpushAlias", alias);
		}
			break;

		case 6001:
			ToastUtils.showToast(this, "别名" + alias + ",无效的设置，tag/alias 不应参数都为 null");
			break;

		case 6002:
			// Codes 6002 and 6011 are only logged here and do not reach the retry branch.
			LogUtil.d("lilidatabase", "别名" + alias + ",设置超时 建议重试 ");
			break;

		case 6003:
			ToastUtils.showToast(this, "别名" + alias
					+ ",字符串不合法 有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字。");
			break;

		case 6004:
			ToastUtils.showToast(this, "别名" + alias + "超长。最多 40个字节 中文 UTF-8 是 3 个字节 ");
			break;

		case 6005:
			ToastUtils.showToast(this, "别名" + alias
					+ "设置失败,某一个 tag 字符串不合法 有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字。 ");
			break;

		case 6006:
			ToastUtils.showToast(this, "别名" + alias
					+ "设置失败,某一个 tag 超长。一个 tag 最多 40个字节 中文 UTF-8 是 3 个字节  ");
			break;
		case 6007:
			ToastUtils
					.showToast(
							this,
							"别名"
									+ alias
									+ "设置失败,tags 数量超出限制。最多 100个 这是一台设备的限制。一个应用全局的标签数量无限制。  ");
			break;

		case 6008:
			ToastUtils.showToast(this, "别名" + alias + "设置失败,tag 超出总长度限制 总长度最多 1K 字节  ");
			break;

		case 6011:
			LogUtil.d("lilidatabase",
					"别名" + alias + "设置失败,10s内设置tag或alias大于10次 ");
			break;
		// Any unlisted code schedules another setAlias for the same alias after 20000 ms through
		// mHandler, which counts it against the cap.
		default: {
			Bundle bundle = new Bundle();
			bundle.putString("alias", alias);
			Message msg = Message.obtain();
			msg.setData(bundle);
			mHandler.sendMessageDelayed(msg, 20000);
		}
		}

	}

}
