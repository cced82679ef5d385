/*
 * Shows an evaluation the student has already left for a coach. onCreate sets the layout. initView
 * then fills the coach and car header from the intent extras, and query requests the saved
 * evaluation for the orderId and coachId extras. query shows a progress dialog that is kept in the
 * dialog field. OrderDetail, the success callback, dismisses that dialog, sets the lower rating
 * bar from the returned score and appends the cached tag texts and the written comment to
 * lay_reason. If either id is missing, no request is sent and only the header is filled.
 */
package com.teltebex.lili.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltebex.lili.R;
import com.teltebex.lili.dao.CommentTagDao;
import com.teltebex.lili.dao.DaoFatory;
import com.teltebex.lili.httplistener.HttpErrorListener;
import com.teltebex.lili.model.CommentLookResult;
import com.teltebex.lili.model.CommentTagInfo;
import com.teltebex.lili.tool.CallUtil;
import com.teltebex.lili.tool.DensityUtil;
import com.teltebex.lili.tool.DialogUtil;
import com.teltebex.lili.tool.GsonUtil;
import com.teltebex.lili.tool.HttpClientUtil;
import com.teltebex.lili.tool.ImageUtil;
import com.teltebex.lili.tool.LogUtil;
import com.teltebex.lili.tool.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看评价
 */

public class CommonLookUI extends BaseUI implements View.OnClickListener {
    private TextView back;
    private TextView title;
    private ImageView ci_coach_head;
    private TextView tv_coach;
    private RatingBar rb_coache;
    private ImageView img_call;

    private TextView tv_car_name;
    private ImageView img_cartype;
    private TextView tv_car_num;

    private RatingBar rb_apprasie;
    private LinearLayout lay_reason;
    private Bundle mBundleArg;
    /**
     * Assigned only in query, just before the request is sent, and also handed to that request's
     * error listener.
     */
    DialogFragment dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ac_comment_look);
	initView();
	query();
    }

    private void initView() {
	back = (TextView) findViewById(R.id.back);
	back.setVisibility(View.VISIBLE);
	back.setBackgroundResource(R.drawable.back);
	findViewById(R.id.actionbar_back).setOnClickListener(this);
	title = (TextView) findViewById(R.id.title);
	title.setVisibility(View.VISIBLE);
	title.setText("查看评价");

	ci_coach_head = (ImageView) findViewById(R.id.ci_coach_head);
	tv_coach = (TextView) findViewById(R.id.tv_coach);
	rb_coache = (RatingBar) findViewById(R.id.rb_coache);
	img_call = (ImageView) findViewById(R.id.img_call);

	tv_car_name = (TextView) findViewById(R.id.tv_car_name);
	img_cartype = (ImageView) findViewById(R.id.img_cartype);
	tv_car_num = (TextView) findViewById(R.id.tv_car_num);

	rb_apprasie = (RatingBar) findViewById(R.id.rb_apprasie);
	lay_reason = (LinearLayout) findViewById(R.id.lay_reason);

	// The reads below use the extras without checks: coachStar must parse as a number and dltype
	// must be present.
	mBundleArg = getIntent().getExtras();
	if (mBundleArg != null) {
	    String url = mBundleArg.getString("coachImg");
	    if (!TextUtils.isEmpty(url)) {
		ImageUtil.getInstance().getImage(this, url, ci_coach_head, R.drawable.leftbar_touxiang, 100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null);
	    }

	    tv_coach.setText(mBundleArg.getString("coachName"));
	    // star value arrives on a 0-100 scale
	    rb_coache.setRating(Float.parseFloat(mBundleArg.getString("coachStar")) / 20);

	    tv_car_name.setText(mBundleArg.getString("carName"));
	    tv_car_num.setText(mBundleArg.getString("carNo"));
	    // A dltype of "1", in any letter case, picks the C1 badge; any other value picks the C2
	    // badge.
	    tv_car_num.setCompoundDrawablesWithIntrinsicBounds(mBundleArg.getString("dltype").equalsIgnoreCase("1") ? R.drawable.popup_idtype_c1 : R.drawable.popup_idtype_c2, 0, 0, 0);
	    // The coach's mobile number is fixed into the listener here, so tapping the call icon
	    // dials the number the intent carried.
	    img_call.setOnClickListener(new CallClickedListener(mBundleArg.getString("coachMobile")));
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.actionbar_back:
	    finish();
	    break;

	default:
	    break;
	}
    }

    
    /**
     * Success callback for the evaluation request. Only the first entry of the returned data list
     * is shown, and nothing is drawn when the list is null or empty.
     */
    class OrderDetail implements Response.Listener<String> {

	@Override
	public void onResponse(String response) {
	    // The dialog is dismissed before the response is parsed, whatever the parse result turns
	    // out to be.
	    dialog.dismiss();
	    LogUtil.d("order", "评价详情：" + response);
	    GsonUtil.parse(CommonLookUI.this, response, CommentLookResult.class, new GsonUtil.ParseListener<CommentLookResult>() {
		@Override
		public void operateSuccess(CommentLookResult t) {
		    if (t.data != null && !t.data.isEmpty()) {

			// One LayoutParams object with a 10dp top margin is shared by every row added below.
			int marginTop = DensityUtil.dip2px(CommonLookUI.this, 10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, marginTop, 0, 0);

			// The lower bar shows my rating: the score returned by the request, in stars
			rb_apprasie.setRating(t.data.get(0).score / 20);
			CommentTagDao DAO = DaoFatory.getCommentTagDAO(CommonLookUI.this);
			// Tag texts come from the local tag cache, keyed by the star count (score / 20). If the
			// cache has nothing under that key, only the text comment is shown.
			ArrayList<CommentTagInfo> l=DAO.query(String.valueOf(t.data.get(0).score/20));
			if (l != null&&!l.isEmpty()) 
			{
			    for (int i=0;i<l.size();i++) 
			    {
				TextView tv = new TextView(CommonLookUI.this);
				tv.setText(l.get(i).tag);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rating_like, 0);
				// Rows are appended and never replace earlier children, so lay_reason grows with
				// each response handled.
				lay_reason.addView(tv);
				tv.setLayoutParams(params);
			    }
			}
			// 文字评价
			if (!TextUtils.isEmpty(t.data.get(0).oneWord)) {
			    // Added after the tag rows, so the written comment always appears last.
			    TextView tv = new TextView(CommonLookUI.this);
			    tv.setText(t.data.get(0).oneWord);
			    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rating_like, 0);
			    lay_reason.addView(tv);
			    tv.setLayoutParams(params);
			}
		    }
		}
	    });

	}
    }

    /**
     * Sends the request only when both orderId and coachId are non-empty. A missing coachId, for
     * example, returns before the dialog is created, so the dialog field stays null.
     */
    private void query() {
	String orderId = getIntent().getStringExtra("orderId");
	if (TextUtils.isEmpty(orderId)) {
	    return;
	}
	String coachId = getIntent().getStringExtra("coachId");
	if (TextUtils.isEmpty(coachId)) {
	    return;
	}
	String userId = UserData.getUserId(this);
	Map<String, String> param = new HashMap<String, String>();
	param.put("userId", userId);
	// This screen always sends userType as "2".
	param.put("userType", "2");
	param.put("coachId", coachId);
	param.put("orderId", orderId);
	dialog = DialogUtil.getProgressDialog(this, "正在获取评价...");
	dialog.show(getSupportFragmentManager(), "");
	// The user and coach ids go into the URL path and also into the parameter map. OrderDetail
	// handles success, and HttpErrorListener gets the dialog.
	HttpClientUtil.get(this, "http://203.0.113.10:6666/httpaccess/v1/students/" + userId + "/evaluations/" + coachId, param, new OrderDetail(), new HttpErrorListener(this, dialog));
    }
    
    /**
     * Click handler that dials the stored number through CallUtil.
     */
    class CallClickedListener implements View.OnClickListener{
	private String tel;
	public CallClickedListener(String tel){
	    this.tel=tel;
	}
	@Override
	public void onClick(View v) {
	    CallUtil.Call(CommonLookUI.this, tel);
	}
	
    }
}
