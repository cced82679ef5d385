/*
 * Shows the user agreement page in a WebView under a title bar whose back control pops the
 * fragment stack. The inflated view is cached across onCreateView calls, and the WebViewClient
 * keeps one progress dialog open from page start to page finish.
 */
package com.teltebex.lili.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltebex.lili.R;
import com.teltebex.lili.tool.DialogUtil;

public class AgreementFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private TextView back;
	private TextView title;
	private WebView webView1;
	private DialogFragment progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and then reused; on a later call it is first detached from its
		// old parent, because a View that already has a parent cannot be added to a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.fm_agreement, container, false);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		back = ((TextView) view.findViewById(R.id.back));
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.back);
		view.findViewById(R.id.actionbar_back).setOnClickListener(this);
		title = ((TextView) view.findViewById(R.id.title));
		title.setVisibility(View.VISIBLE);
		title.setText("用户协议");

		webView1 = (WebView) view.findViewById(R.id.webView1);
		webView1.setWebViewClient(new MyWebViewClient());
		webView1.loadUrl("http://agreement.example/stu_service_agreement.html");
		
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// onPageStarted can fire more than once for a single load, as with redirects; the null
			// check keeps this to one dialog, and the WebView stays disabled until onPageFinished.
			if (progressDialog == null){
				progressDialog = DialogUtil.getProgressDialog(getActivity(),
						"请稍后...");
				progressDialog.show(getFragmentManager(), "");
				webView1.setEnabled(false);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Dismisses the dialog, shown or still on its way; clearing the field lets the next
			// load show a new one.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				webView1.setEnabled(true);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps navigation from clicked links inside this WebView.
			view.loadUrl(url);
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// Returns to the previous fragment on the stack.
			backPopStack(getFragmentManager());
			break;

		default:
			break;
		}
	}
}
