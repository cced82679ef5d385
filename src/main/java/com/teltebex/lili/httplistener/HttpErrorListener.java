/*
 * Handles a failed Volley request. It closes whichever waiting UI it was built with and shows an
 * alert chosen by the error's class. Each constructor sets only one of the dialog fragment, the
 * plain dialog or the pull-to-refresh list, and the others stay null and are skipped.
 */
package com.teltebex.lili.httplistener;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.teltebex.lili.tool.DialogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * HTTP请求失败回调实现类
 */
public class HttpErrorListener implements Response.ErrorListener{

	private Context context;
    private DialogFragment dialog;
    private Dialog mDialog;
    private PullToRefreshListView listView;

    public HttpErrorListener(Context context, DialogFragment dialog){
		this.context = context;
        this.dialog = dialog;
	}

    public HttpErrorListener(Context context, Dialog dialog){
        this.context = context;
        this.mDialog = dialog;
    }

    public HttpErrorListener(Context context, PullToRefreshListView listView){
        this.context = context;
        this.listView = listView;
    }

	@Override
	public void onErrorResponse(VolleyError error) {
        // A dialog fragment is dismissed only while it is resumed, because dismissing through a
        // fragment transaction after state has been saved can throw.
        if(dialog!=null&&dialog.isResumed()){
            dialog.dismiss();
        }
        if(listView!=null)listView.onRefreshComplete();
        if(mDialog!=null)mDialog.dismiss();

        // Only these three Volley error classes get their own message. Every other VolleyError
        // subclass falls through to the generic alert.
        if(error instanceof TimeoutError){
            DialogUtil.alter(context, "访问超时");
        }else if(error instanceof ServerError){
            DialogUtil.alter(context, "服务器内部错误");
        }else if(error instanceof NoConnectionError){
            DialogUtil.alter(context, "网络链接错误");
        }else{
            DialogUtil.alter(context, "未识别的网络错误");
        }
    }
}
