/*
 * Builds Volley string requests for POST, PUT and GET, adds a timestamp and a signature to the
 * caller's parameter map, attaches a token header, and queues each request on the App's shared
 * request queue. Each request is tagged with the Context or Fragment that issued it, so cancle can
 * drop all of that caller's pending requests. The static token field is a shared cache: the first
 * request that finds it empty loads it from UserData, and later signatures and POST/PUT headers
 * reuse it. Nothing is queued when ContextUtil.getApp finds no App.
 */
package com.teltebex.lili.tool;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.teltebex.lili.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpClientUtil {
	/**
	 * Cached token shared by every request. An empty value triggers a UserData read on next use.
	 * Once non-empty, this class does not reload it, so a changed stored token is not picked up
	 * until the field is reassigned.
	 */
	public static String token = "";

	private HttpClientUtil() {
	}

	/**
	 * Precondition: params must be a non-null, mutable map, because the request writes timestamp
	 * and sign into it. The map is read only later, when Volley builds the body, so the caller
	 * should not change it after this call.
	 */
	public static void post(final Context context, String relativeUrl,
			final Map<String, String> params,
			Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		App app = ContextUtil.getApp(context);
		if (app != null) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					relativeUrl, successListener, errorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// The timestamp is added first, in whole seconds (for example 1700000000123 ms
					// becomes 1700000000), so the signature computed below covers it.
					if(!params.containsKey("timestamp")){
						params.put(
								"timestamp",
								String.valueOf(System.currentTimeMillis() / 1000)
									);
					}
					// The containsKey guards make this idempotent. If getParams runs again for the
					// same request, timestamp and sign are already in the map and the same values
					// are returned instead of being re-signed. A caller-supplied sign is passed
					// through untouched.
					if(!params.containsKey("sign")){
						if(TextUtils.isEmpty(token)){
							token = UserData.read(context, "token");
						}
						// The signature is computed over the map as it stands now: the caller's
						// entries plus timestamp, but not sign itself.
						params.put(
								"sign",
								SignaUtil.getSignature(params,token));	
					}
					LogUtil.d("httputil", relativeUrl + " ："
							+ params.toString());
					return params;
				}

				// The header uses the same lazy load as the signature, so both are built from the
				// same cached token.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headersMap = new HashMap<String, String>();
					if(TextUtils.isEmpty(token)){
						token = UserData.read(context, "token");
					}
					headersMap.put("token", token);
					return headersMap;
				}
			};
			// Tagging the request with the Context lets cancle(context) remove it, for example
			// when the screen closes.
			stringRequest.setTag(context);
			app.getRequestQueue().add(stringRequest);
		}
	}
	
	/**
	 * Same signing as the Context version, but the token is read through fragment.getActivity()
	 * and the request is tagged with the fragment itself, so cancle must be given that same
	 * fragment.
	 */
	public static void post(final Fragment fragment, String relativeUrl,
			final Map<String, String> params,
			Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		App app = ContextUtil.getApp(fragment);
		if (app != null) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					relativeUrl, successListener, errorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					if(!params.containsKey("timestamp")){
						params.put(
								"timestamp",
								String.valueOf(System.currentTimeMillis() / 1000)
									);
					}
					if(!params.containsKey("sign")){
						if(TextUtils.isEmpty(token)){
							token = UserData.read(fragment.getActivity(), "token");
						}
						params.put(
								"sign",
								SignaUtil.getSignature(params,token));	
					}
					LogUtil.d("httputil", relativeUrl + " ："
							+ params.toString());
					return params;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headersMap = new HashMap<String, String>();
					if(TextUtils.isEmpty(token)){
						token = UserData.read(fragment.getActivity(), "token");
					}
					headersMap.put("token", token);
					return headersMap;
				}
			};
			stringRequest.setTag(fragment);
			app.getRequestQueue().add(stringRequest);
		}
	}	

	public static void post(final Context context,
			final Dialog progressDialog, String relativeUrl,
			final Map<String, String> params,
			Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		App app = ContextUtil.getApp(context);
		if (app != null) {
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					relativeUrl, successListener, errorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					if(!params.containsKey("timestamp")){
						params.put(
								"timestamp",
								String.valueOf(System.currentTimeMillis() / 1000)
									);
					}
					if(!params.containsKey("sign")){
						if(TextUtils.isEmpty(token)){
							token = UserData.read(context, "token");
						}
						params.put(
								"sign",
								SignaUtil.getSignature(params,token));	
					}
					LogUtil.d("httputil", relativeUrl + " ："
							+ params.toString());
					return params;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headersMap = new HashMap<String, String>();
					if(TextUtils.isEmpty(token)){
						token = UserData.read(context, "token");
					}
					headersMap.put("token",token );
					return headersMap;
				}
			};
			stringRequest.setTag(context);
			app.getRequestQueue().add(stringRequest);
		}
	}
	

	/**
	 * Same signing and header logic as post; only the HTTP method differs.
	 */
	public static void put(final Context context, String relativeUrl,
			final Map<String, String> params,
			Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		App app = ContextUtil.getApp(context);
		if (app != null) {
			StringRequest stringRequest = new StringRequest(Request.Method.PUT,
					relativeUrl, successListener, errorListener) {
				
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					if(!params.containsKey("timestamp")){
						params.put(
								"timestamp",
								String.valueOf(System.currentTimeMillis() / 1000)
									);
					}
					if(!params.containsKey("sign")){
						if(TextUtils.isEmpty(token)){
							token = UserData.read(context, "token");
						}
						params.put(
								"sign",
								SignaUtil.getSignature(params,token));	
					}
					LogUtil.d("httputil", relativeUrl + " ："
							+ params.toString());
					return params;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headersMap = new HashMap<String, String>();
					if(TextUtils.isEmpty(token)){
						token = UserData.read(context, "token");
					}
					headersMap.put("token", token);
					return headersMap;
				}
			};
			stringRequest.setTag(context);
			app.getRequestQueue().add(stringRequest);
		}
	}

	public static void put(final Context context,
			final DialogFragment progressDialogFragment, String relativeUrl,
			final Map<String, String> params,
			Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		App app = ContextUtil.getApp(context);
		if (app != null) {
			StringRequest stringRequest = new StringRequest(Request.Method.PUT,
					relativeUrl, successListener, errorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					if(!params.containsKey("timestamp")){
						params.put(
								"timestamp",
								String.valueOf(System.currentTimeMillis() / 1000)
									);
					}
					if(!params.containsKey("sign")){
						if(TextUtils.isEmpty(token)){
							token = UserData.read(context, "token");
						}
						params.put(
								"sign",
								SignaUtil.getSignature(params,token));	
					}
					LogUtil.d("httputil", relativeUrl + " ："
							+ params.toString());
					return params;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headersMap = new HashMap<String, String>();
					if(TextUtils.isEmpty(token)){
						token = UserData.read(context, "token");
					}
					headersMap.put("token", token);
					return headersMap;
				}
			};
			stringRequest.setTag(context);
			app.getRequestQueue().add(stringRequest);
		}
	}

	/**
	 * GET has no body, so the signed parameters go into the query string by overriding getUrl
	 * instead of getParams. The StringRequest constructor without a method argument defaults to
	 * GET.
	 */
	public static void get(final Context context, String relativeUrl,
			final Map<String, String> params,
			Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		App app = ContextUtil.getApp(context);
		if (app != null) {
			StringRequest stringRequest = new StringRequest(relativeUrl,
					successListener, errorListener) {
				@Override
				public String getUrl() {
					// Because timestamp and sign are stored back into params, later getUrl calls
					// for the same request return the same URL rather than one with a fresh
					// timestamp and signature.
					if(!params.containsKey("timestamp")){
						params.put(
								"timestamp",
								String.valueOf(System.currentTimeMillis() / 1000)
									);
					}
					if(!params.containsKey("sign")){
						if(TextUtils.isEmpty(token)){
							token = UserData.read(context, "token");
						}
						params.put(
								"sign",
								SignaUtil.getSignature(params,token));	
					}
					LogUtil.d("httputil", relativeUrl + " ："
							+ params.toString());
					// Builds relativeUrl?k=v&k=v... in the map's iteration order, with each key
					// and value URL-encoded as UTF-8. For example, a value "x y" is encoded as
					// x+y.
					StringBuffer sb = new StringBuffer();
					sb.append(relativeUrl + "?");
					String ret;
					try {
						for (Map.Entry<String, String> entry : params.entrySet()) {
							sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
							sb.append('=');// 后面必须跟=，否则出错
							sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
							sb.append('&');
						}
						// The map always holds at least timestamp at this point, so there is
						// always a trailing & to drop, and the substring never cuts into the URL
						// itself.
						ret = sb.substring(0, sb.length() - 1);//去掉最后一个&符号
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						ret = sb.toString();
					}
					return ret;
				}

				// Unlike the POST and PUT headers, this reads the token from UserData on every
				// call rather than from the cached field. The signature in getUrl still uses the
				// cached field.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headersMap = new HashMap<String, String>();
					headersMap.put("token",
							UserData.read(context, "token"));
					return headersMap;
				}
			};
			stringRequest.setTag(context);
			app.getRequestQueue().add(stringRequest);
		}
	}
	
	/**
	 * Same query building as the Context version, but the token is read through
	 * fragment.getActivity() and the request is tagged with the fragment.
	 */
	public static void get(final Fragment fragment, String relativeUrl,
			final Map<String, String> params,
			Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		App app = ContextUtil.getApp(fragment);
		if (app != null) {
			StringRequest stringRequest = new StringRequest(relativeUrl,
					successListener, errorListener) {
				@Override
				public String getUrl() {
					if(!params.containsKey("timestamp")){
						params.put(
								"timestamp",
								String.valueOf(System.currentTimeMillis() / 1000)
									);
					}
					if(!params.containsKey("sign")){
						if(TextUtils.isEmpty(token)){
							token = UserData.read(fragment.getActivity(), "token");
						}
						params.put(
								"sign",
								SignaUtil.getSignature(params,token));	
					}
					LogUtil.d("httputil", relativeUrl + " ："
							+ params.toString());
					StringBuffer sb = new StringBuffer();
					sb.append(relativeUrl + "?");
					String ret;
					try {
						for (Map.Entry<String, String> entry : params.entrySet()) {
							sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
							sb.append('=');// 后面必须跟=，否则出错
							sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
							sb.append('&');
						}
						ret = sb.substring(0, sb.length() - 1);//去掉最后一个&符号
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						ret = sb.toString();
					}
					return ret;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headersMap = new HashMap<String, String>();
					headersMap.put("token",
							UserData.read(fragment.getActivity(), "token"));
					return headersMap;
				}
			};
			stringRequest.setTag(fragment);
			app.getRequestQueue().add(stringRequest);
		}
	}	
	
	/**
	 * Cancels every queued or in-flight request whose tag equals the given object, meaning the
	 * Context or Fragment passed to the request method. Volley does not deliver cancelled requests
	 * to their listeners. Does nothing if no App can be resolved from the tag.
	 */
	public static void cancle(Object tag) {
		App app = ContextUtil.getApp(tag);
		if (app != null) {
			app.getRequestQueue().cancelAll(tag);
		}
	}
}
