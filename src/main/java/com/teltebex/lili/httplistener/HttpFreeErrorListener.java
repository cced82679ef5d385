/*
 * An error listener that ignores every failure, for requests whose errors need no response on
 * screen.
 */
package com.teltebex.lili.httplistener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 什么都不做的HTTP错误监听实现类
 */
public class HttpFreeErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
