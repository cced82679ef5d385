/*
 * Profile screen that shows the student's stored details and lets them replace the avatar. The
 * fields are filled from UserData at creation. Tapping the avatar opens ImageSelectActivity, and a
 * ClipImageEvent arriving over EventBus starts a chain: fetch an upload token, upload the clipped
 * bytes with the Qiniu UploadManager, then POST the returned key as the student's head icon.
 * mClipImageEvent carries the image across these asynchronous steps. On success the key is
 * broadcast as Event_Avatar and saved locally, and the clipped bitmap is shown.
 */
package com.teltebex.lili.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.event.Event_Avatar;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.imageselect.ClipImageEvent;
import com.teltebex.lili.imageselect.ImageSelectActivity;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.model.UploadToakenResult;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UserData;
import com.teltebex.lili.tool.ToastUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 个人信息
 *
 */
public class MyInfoUI extends BaseUI implements View.OnClickListener {
	/**
	 * Stays null until the first ClipImageEvent arrives; uploadFile reads its bytes and the final
	 * success callback reads its bitmap.
	 */
	private ClipImageEvent mClipImageEvent = null;
	private ImageView img_avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_myinfo);
		initView();
		EventBus.getDefault().register(this);
	}

	private void initView() {
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("个人信息");
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		// 读取本地保存的用户头像路径
		String avatar = UserData.read(this, "avatar");
		// When no path is stored nothing is loaded, and the layout's own image stays.
		if (!TextUtils.isEmpty(avatar)) {
			ImageUtil.getInstance().getImage(this, avatar, img_avatar,
					R.drawable.leftbar_touxiang, 100, 100,
					ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
		}
		img_avatar.setOnClickListener(this);
		// 姓名
		TextView tv_name = (TextView) findViewById(R.id.coach_id);
		tv_name.setText(UserData.read(this, "name"));
		// 性别
		TextView tv_sex = (TextView) findViewById(R.id.id_cards);
		String sex = UserData.read(this, "sex");
		// Stored sex "1" shows 男; any other value shows 女.
		tv_sex.setText(sex.equals("1") ? "男" : "女");
		// 年龄段，取身份证号中出生年份的十位
		TextView tv_age = (TextView) findViewById(R.id.tv_age);
		String idCard = UserData.read(this, "sid");
		// The length check makes sure index 8 exists. In an 18-digit ID the birth year sits at
		// indexes 6 to 9, so for a year such as 1995 index 8 is "9" and the label reads 90后.
		if (!TextUtils.isEmpty(idCard) && idCard.length() > 13) {
			tv_age.setText(idCard.substring(8, 9) + "0后");
		}
		// 手机号码
		TextView phone_nomber = (TextView) findViewById(R.id.phone_nomber);
		phone_nomber.setText(UserData.read(this, "phone"));
		// 认证状态
		TextView tv_check_state = (TextView) findViewById(R.id.coach_no);
		String checkIdState = UserData.read(this, "checkIdState");
		if (!TextUtils.isEmpty(checkIdState)) {
			// Codes outside 0 to 3 leave the state text as the layout set it.
			switch (Integer.parseInt(checkIdState)) {
			case 0:
				tv_check_state.setText("未认证");
				break;
			case 1:
				tv_check_state.setText("认证中");
				break;
			case 2:
				tv_check_state.setText("已认证");
				break;
			case 3:
				tv_check_state.setText("认证失败");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_avatar:
			// 跳转到相册选择
			startActivity(new Intent(this, ImageSelectActivity.class));
			break;
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// 取消请求
		HttpClientUtil.cancle(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/*******************************************************************************
	 * 修改头像
	 ******************************************************************************/
	// 监听裁剪图片
	public void onEventMainThread(ClipImageEvent clipImageEvent) {
		// The event is kept in a field because the later upload steps run in callbacks and still
		// need its bytes and bitmap.
		this.mClipImageEvent = clipImageEvent;
		// 获取上传凭证
		getUpToaken();
	}

	// 获取上传令牌的请求
	private void getUpToaken() {
		String studentID = UserData.getUserId(this);
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentID);
		param.put("userType", "2");
		// 显示进度框
		Dialog dialog = DialogUtil.getLoadingDialog(this, "正在获取上传令牌...");
		// This plain Dialog is closed by UpTokenListener on success, and HttpErrorListener
		// receives it for the error path.
		dialog.show();
		HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/files/upToken", param,
				new UpTokenListener(dialog), new HttpErrorListener(this, dialog));
	}

	/**
	 * 真正执行上传图片操作
	 */
	private void upload(String uploadToken) {
		// 初始化上传环境；设置了lili.server时上传也发到它
		Configuration.Builder builder = new Configuration.Builder();
		String server = System.getProperty("lili.server");
		if (!TextUtils.isEmpty(server)) {
			builder.zone(new FixedZone(new String[] { Uri.parse(server).getAuthority() })).useHttps(false);
		}
		Configuration config = builder.build();
		UploadManager uploadManager = new UploadManager(config);
		// 上传图片并获取返回结果
		uploadImage(uploadManager, uploadToken);
	}

	/**
	 * 上传图片并获取返回结果
	 * 
	 * @param uploadManager
	 * @param mUpToken
	 */
	private void uploadImage(UploadManager uploadManager, String mUpToken) {
		// 显示进度框
		final Dialog dialog = DialogUtil.getLoadingDialog(this, "正在上传图片...");
		dialog.show();
		// The completion handler closes the dialog first. It then passes the returned key on, or
		// reports failure when there is no response body.
		uploadFile(uploadManager, mClipImageEvent,
				new UpCompletionHandler() {
					@Override
					public void complete(String k, ResponseInfo rinfo,
							JSONObject response) {
						LogUtil.d("upload", "上传结束");
						dialog.dismiss();
						if (response != null) {
							try {
								// If the response has no key field, JSONException is only logged
								// and no head-icon update follows.
								String key = response.getString("key");
								// 保存上传后的图片路径
								uploadKey(key);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.showToast(MyInfoUI.this, "头像上传失败");
						}
					}
				}, mUpToken);
	}

	/**
	 * 真正的上传图片操作
	 * 
	 * @param uploadManager
	 * @param clipImageEvent
	 * @param upCompletionHandler
	 * @param mUpToken
	 */
	protected void uploadFile(UploadManager uploadManager,
			ClipImageEvent clipImageEvent,
			UpCompletionHandler upCompletionHandler, String mUpToken) {
		// The bytes are sent with a null key, so the stored key is read from the response in the
		// completion handler.
		uploadManager.put(
				clipImageEvent.mByteArr,
				null,
				mUpToken,
				upCompletionHandler,
				new UploadOptions(null, null, false, new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
						LogUtil.d("upload", "进度：" + percent + "%");
					}
				}, new UpCancellationSignal() {
					@Override
					public boolean isCancelled() {
						// Returning false keeps the upload going until it completes or fails.
						return false;
					}
				}));
	}

	/**
	 * 请求服务器更新图片
	 * 
	 * @param key
	 */
	private void uploadKey(final String key) {
		// A null key makes this method do nothing.
		if (key != null) {
			String studentID = UserData.getUserId(this);
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", studentID);
			param.put("userType", "2");
			param.put("picPath", key);
			final Dialog dialog = DialogUtil.getLoadingDialog(this, "正在更新图片...");
			if(dialog!=null){
				dialog.show();
			}
			HttpClientUtil.post(this, "http://203.0.113.10:6666/httpaccess/v1/students/"
					+ studentID + "/headIcon", param,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// 取消进度
							if (dialog != null) {
								dialog.dismiss();
							}
							GsonUtil.parse(MyInfoUI.this, response,
									BaseResult.class,
									new GsonUtil.ParseListener<BaseResult>() {
										@Override
										public void operateSuccess(BaseResult t) {
											// On success the new key is broadcast to other
											// screens, then stored as the avatar path that
											// initView reads next time. The already-clipped bitmap
											// is shown instead of downloading the image.
											LogUtil.d("upload", "更新图片路径成功");
											// 通知更换头像
											EventBus.getDefault().post(
													new Event_Avatar(key));
											// 保存用户头像路径
											UserData.write(MyInfoUI.this,
													"avatar", key);
											img_avatar
													.setImageBitmap(mClipImageEvent.mBitmap);
										}
									});
						}
					}, new HttpErrorListener(MyInfoUI.this, dialog));
		}
	}

	/**
	 * Closes its dialog and parses UploadToakenResult. On success it hands data.upToken to upload,
	 * which continues the chain.
	 */
	class UpTokenListener implements Response.Listener<String> {
		private Dialog dialog;

		public UpTokenListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(String response) {
			// 取消进度
			dialog.dismiss();
			// 解析
			GsonUtil.parse(MyInfoUI.this, response, UploadToakenResult.class,
					new GsonUtil.ParseListener<UploadToakenResult>() {
						@Override
						public void operateSuccess(UploadToakenResult t) {
							LogUtil.d("upload", "获取到UploadToaken");
							// 执行上传图片
							upload(t.data.upToken);
						}
					}, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so Umeng analytics records each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
