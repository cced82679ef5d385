/*
 * Downloads the user's comment tags and replaces the local copy with them. onStartCommand sends a
 * GET carrying userId and userType 2, and DetailListener hands the body to GsonUtil.parse. On
 * success the CommentTagDao is cleared, every tag in data is inserted, and hadCommonTag is set to
 * true in UserData.
 */
package com.teltebex.lili.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.teltebex.lili.dao.CommentTagDao;
import com.teltebex.lili.dao.DaoFatory;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.CommentTagResult;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取评语标签
 * 
 */
public class GetCommentTagService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so there is no binder to return.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String studentId = UserData.getUserId(this);
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", studentId);
		param.put("userType", "2");
		HttpClientUtil.get(
				this,
				"http://203.0.113.1:6666/httpaccess/v1/students/"
						+ studentId + "/evaluations/tags", param,
				new DetailListener(), new HttpFreeErrorListener());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Hands HttpClientUtil the same service object that was given to the get call in
		// onStartCommand.
		HttpClientUtil.cancle(this);
		super.onDestroy();
	}

	class DetailListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			GsonUtil.parse(GetCommentTagService.this, response,
					CommentTagResult.class,
					new GsonUtil.ParseListener<CommentTagResult>() {
						@Override
						public void operateSuccess(CommentTagResult t) {
							CommentTagDao dao = DaoFatory
									.getCommentTagDAO(GetCommentTagService.this);
							// Clearing before inserting keeps old tags from mixing with the new
							// list, so an empty data list leaves nothing behind.
							dao.clear();
							for (int i = 0; i < t.data.size(); i++) {
								dao.insert(t.data.get(i));
							}
							// The flag is written only after every insert, and only when the parse
							// succeeds.
							UserData.write(GetCommentTagService.this,
									"hadCommonTag", "true");
						}
					}, false);
		}

	}
}
