/*
 * Lets the student rate a coach and submit the evaluation. initView fills the coach and car header
 * from the intent extras. It also builds one checkbox per tag from the local tag cache, or fetches
 * the tag list from the server when the cache is empty. Moving the rating bar rebuilds the
 * checkboxes from the cache entry for the new star count, again falling back to the server.
 * DetailListener replaces the cache with the server list and redraws the boxes. Submitting runs
 * comment, which posts the checked tag ids with the score. On success, CommonListener posts
 * Event_CommonOK on EventBus and closes the screen.
 */
package com.teltebex.lili.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.dao.CommentTagDao;
import com.teltebex.lili.dao.DaoFatory;
import com.teltebex.lili.event.Event_CommonOK;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.BaseResult;
import com.teltebex.lili.model.CommentTagInfo;
import com.teltebex.lili.model.CommentTagResult;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.DensityUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.ResourceUtil;
import com.teltebex.lili.tool.ToastUtils;
import com.teltebex.lili.tool.UserData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交评价
 */

public class CommonUI extends BaseUI implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private TextView back;
    private TextView title;
    private ImageView ci_coach_head;
    private TextView tv_coach;
    private RatingBar rb_coache;
    private ImageView img_call;

    private TextView tv_car_name;
    private ImageView img_cartype;
    private TextView tv_car_num;

    /**
     * This activity is its change listener, so every rating change goes through onRatingChanged.
     */
    private RatingBar rb_apprasie;
    private TextView tv_reason;
    private Bundle mBundleArg;
    private Button btn_submit;
    /**
     * Holds the tag checkboxes. Each box carries its tag's ctid as its view tag, which comment
     * reads back when submitting.
     */
    private LinearLayout rg_apprasie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ac_comment);
	initView();
    }

    private void initView() {
	back = (TextView) findViewById(R.id.back);
	back.setVisibility(View.VISIBLE);
	back.setBackgroundResource(R.drawable.back);
	findViewById(R.id.actionbar_back).setOnClickListener(this);
	title = (TextView) findViewById(R.id.title);
	title.setVisibility(View.VISIBLE);
	title.setText(ResourceUtil.getString(this, R.string.submit_appraise));

	ci_coach_head = (ImageView) findViewById(R.id.ci_coach_head);
	tv_coach = (TextView) findViewById(R.id.tv_coach);
	rb_coache = (RatingBar) findViewById(R.id.rb_coache);
	img_call = (ImageView) findViewById(R.id.img_call);

	tv_car_name = (TextView) findViewById(R.id.tv_car_name);
	img_cartype = (ImageView) findViewById(R.id.img_cartype);
	tv_car_num = (TextView) findViewById(R.id.tv_car_num);

	rb_apprasie = (RatingBar) findViewById(R.id.rb_apprasie);
	rb_apprasie.setOnRatingBarChangeListener(this);
	tv_reason = (TextView) findViewById(R.id.tv_reason);
	btn_submit = (Button) findViewById(R.id.btn_submit);
	btn_submit.setOnClickListener(this);
	rg_apprasie = (LinearLayout) findViewById(R.id.rg_apprasie);

	CommentTagDao DAO = DaoFatory.getCommentTagDAO(this);
	// Before any rating is chosen, the boxes come from the cache entry under key "1".
	List<CommentTagInfo> list = DAO.query("1");
	if (list != null && !list.isEmpty()) {
	    int marginTop = DensityUtil.dip2px(this, 10);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(0, marginTop, 0, 0);

	    for (int i = 0; i < list.size(); i++) {
		CommentTagInfo info = list.get(i);
		CheckBox rb = (CheckBox) getLayoutInflater().inflate(R.layout.cbx_for_comment, null);
		rg_apprasie.addView(rb);
		rb.setText(info.tag);
		rb.setTag(info.ctid);
		rb.setLayoutParams(params);
	    }
	} else {
	    // no cached tags: load them from the server
	    String userId = UserData.getUserId(this);
	    Map<String, String> param = new HashMap<String, String>();
	    param.put("userId", userId);
	    param.put("userType", "2");
	    // No progress dialog is shown for this fetch, so the error listener is given none.
	    HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + userId + "/evaluations/tags", param, new DetailListener(), new HttpFreeErrorListener());
	}

	// The same extras later supply studentId, coachId and orderId to comment. Here coachStar must
	// parse as a number and dltype must be present.
	mBundleArg = getIntent().getExtras();
	if (mBundleArg != null) {
	    String url = mBundleArg.getString("coachImg");
	    if (!TextUtils.isEmpty(url)) {
		ImageUtil.getInstance().getImage(this, url, ci_coach_head, R.drawable.leftbar_touxiang, 100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
	    }

	    tv_coach.setText(mBundleArg.getString("coachName"));
	    rb_coache.setRating(Float.parseFloat(mBundleArg.getString("coachStar")) / 20);

	    tv_car_name.setText(mBundleArg.getString("carName"));
	    tv_car_num.setText(mBundleArg.getString("carNo"));
	    tv_car_num.setCompoundDrawablesWithIntrinsicBounds(mBundleArg.getString("dltype").equalsIgnoreCase("1") ? R.drawable.popup_idtype_c1 : R.drawable.popup_idtype_c2, 0, 0, 0);
	    img_call.setOnClickListener(new CallClickedListener(mBundleArg.getString("coachMobile")));
	}
    }

    /**
     * Does nothing when the activity was started without extras.
     */
    private void comment() {
	if (mBundleArg != null) {
	    // The user id sent here is the studentId extra, not the UserData id used for the tag
	    // fetch.
	    String userId = mBundleArg.getString("studentId");
	    String coachId = mBundleArg.getString("coachId");
	    float score = rb_apprasie.getRating();
	    StringBuffer sbTags = new StringBuffer();
	    // Children that are not checkboxes are skipped. The ctids of checked boxes are joined with
	    // commas: boxes with ctids 3 and 7 checked give "3,7".
	    for (int i = 0; i < rg_apprasie.getChildCount(); i++) {
		View v = rg_apprasie.getChildAt(i);
		if (v instanceof CheckBox) {
		    CheckBox cbx = (CheckBox) v;
		    if (cbx.isChecked()) {
			if (sbTags.length() > 0) {
			    sbTags.append(",");
			}
			sbTags.append(v.getTag().toString());
		    }
		}

	    }
	    // At least one tag must be checked; otherwise a toast asks for a selection and nothing is
	    // sent.
	    if (sbTags.length() == 0) {
		ToastUtils.showToast(this, "请选择评分项");
		return;
	    }
	    Map<String, String> param = new HashMap<String, String>();
	    param.put("userId", userId);
	    param.put("userType", "2");
	    param.put("orderId", mBundleArg.getString("orderId"));
	    param.put("coachId", coachId);
	    param.put("tagId", sbTags.toString());
	    // The cast applies to the rating before the multiply, so only whole stars count, on a
	    // 0-100 scale. A rating of 3.5 becomes 3 and is sent as "60".
	    param.put("score", String.valueOf((int) score * 20));
	    param.put("reason", tv_reason.getText().toString());
	    LogUtil.d("order", "提交评价：" + param.toString());
	    // This local dialog is handed to both listeners of this request.
	    DialogFragment dialog = DialogUtil.getProgressDialog(this, "正在提交...");
	    dialog.show(getSupportFragmentManager(), "");
	    HttpClientUtil.post(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + userId + "/evaluations/" + coachId, param, new CommonListener(dialog), new HttpErrorListener(this, dialog));
	}
    }

    @Override
    public void onDestroy() {
	// Asks HttpClientUtil to cancel this activity's pending requests before the activity is torn
	// down.
	HttpClientUtil.cancle(this);
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_submit:
	    comment();
	    break;
	case R.id.actionbar_back:
	    finish();
	    break;

	default:
	    break;
	}
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	// The rating is truncated to whole stars to form the cache key, so 4.5 looks up key "4".
	int star = (int) ratingBar.getRating();
	CommentTagDao DAO = DaoFatory.getCommentTagDAO(this);
	List<CommentTagInfo> list = DAO.query(String.valueOf(star));
	if (list != null && !list.isEmpty()) {
	    // Old boxes are removed only when the cache has tags for this star count, so any checked
	    // selections are lost on such a change.
	    rg_apprasie.removeAllViews();
	    int marginTop = DensityUtil.dip2px(this, 10);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(0, marginTop, 0, 0);

	    for (int i = 0; i < list.size(); i++) {
		CommentTagInfo info = list.get(i);
		CheckBox rb = (CheckBox) getLayoutInflater().inflate(R.layout.cbx_for_comment, null);
		rg_apprasie.addView(rb);
		rb.setText(info.tag);
		rb.setTag(info.ctid);
		rb.setLayoutParams(params);
	    }
	} else {
	    // On a cache miss, this activity's pending requests are cancelled and the full tag list is
	    // fetched again. The resulting boxes show the server's whole list, not only the tags for
	    // the chosen star count.
	    HttpClientUtil.cancle(this);
	    String userId = UserData.getUserId(this);
	    Map<String, String> param = new HashMap<String, String>();
	    param.put("userId", userId);
	    param.put("userType", "2");
	    HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + userId + "/evaluations/tags", param, new DetailListener(), new HttpFreeErrorListener());
	}
    }

    /**
     * Handles the tag-list response. An unparseable body, a null result, a code other than 0 or
     * null data all return without touching the cache or the boxes.
     */
    class DetailListener implements Response.Listener<String> {

	@Override
	public void onResponse(String response) {
	    Gson gson = new Gson();
	    CommentTagResult t = null;
	    try {
		t = gson.fromJson(response, CommentTagResult.class);
	    } catch (JsonSyntaxException e) {
		return;
	    }
	    if (t == null)
		return;
	    if (t.code == 0) {
		if (t.data == null)
		    return;
		CommentTagDao DAO = DaoFatory.getCommentTagDAO(CommonUI.this);
		// The cache is cleared before inserting, so it holds exactly the latest server list. The
		// new boxes replace whatever rg_apprasie already holds.
		DAO.clear();
		rg_apprasie.removeAllViews();
		int marginTop = DensityUtil.dip2px(CommonUI.this, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, marginTop, 0, 0);

		// Each tag is inserted into the cache and given a checkbox in the same pass, so the cache
		// and the boxes hold the same entries in the same order.
		for (int i = 0; i < t.data.size(); i++) {
		    DAO.insert(t.data.get(i));
		    CommentTagInfo info = t.data.get(i);
		    CheckBox rb = (CheckBox) getLayoutInflater().inflate(R.layout.cbx_for_comment, null);
		    rg_apprasie.addView(rb);
		    rb.setText(info.tag);
		    rb.setTag(info.ctid);
		    rb.setLayoutParams(params);
		}

		// The flag is written only after a refresh with code 0 and non-null data.
		UserData.write(CommonUI.this, "hadCommonTag", "true");
	    }
	}
    }

    class CallClickedListener implements View.OnClickListener {
	private String tel;

	public CallClickedListener(String tel) {
	    this.tel = tel;
	}

	@Override
	public void onClick(View v) {
	    CallUtil.Call(CommonUI.this, tel);
	}

    }

    /**
     * Success callback for the submission. It holds the progress dialog created in comment.
     */
    class CommonListener implements Response.Listener<String> {
	DialogFragment dialog;

	public CommonListener(DialogFragment dialog) {
	    this.dialog = dialog;
	}

	@Override
	public void onResponse(String response) {
	    // The dialog is dismissed only while it is resumed; otherwise it is left as it is.
	    if (dialog != null && dialog.isResumed()) {
		dialog.dismiss();
	    }
	    GsonUtil.parse(CommonUI.this, response, BaseResult.class, new GsonUtil.ParseListener<BaseResult>() {
		@Override
		public void operateSuccess(BaseResult t) {
		    // 评价成功,分发事件
		    EventBus.getDefault().post(new Event_CommonOK());
		    // The screen closes only after the success event has been posted.
		    finish();
		}
	    });
	}
    }
}
