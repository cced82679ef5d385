/*
 * Shows or loads images named by a server-side key (cacheKey) through the singleton from
 * ImageLoader.getInstance(). Each overload first asks the loader with isCacheFile whether the key
 * is cached for the target. On a hit it displays from the caller's downUrl with cacheKey passed
 * along. On a miss it asks the server for a download link by key, parses the JSON reply into
 * DownUrlInfo and, only when code is 0 and data is present, displays from that link under the same
 * cacheKey. The ImageView overloads also tag the view with the key, so a reply that arrives after
 * the view was reused is dropped.
 */
package com.teltebex.lili.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.teltebex.lili.App;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.DownUrlInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtil {

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, final ImageAware imageAware,
									final String cacheKey) {
		// A null or empty key makes the call return without touching the target, so whatever it
		// showed before stays; the key is needed both for the cache check and as the lookup name
		// sent to the server.
		if (cacheKey != null && !cacheKey.isEmpty()) {
			// 判断cacheKey是否已经加载过了
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				// No server round trip is made on this branch; the caller's downUrl is used as
				// given and cacheKey is passed as the last argument, the same key the fetched
				// branch passes below.
				ImageLoader.getInstance().displayImage(downUrl, imageAware, null, null, null, cacheKey);
			} else {
				// 下载图片，调用一个接口获取图片下载链接
				Map<String, String> param = new HashMap<String, String>();
				// The lookup carries the user id read from App data at call time, the fixed
				// userType value and the key as picName; a key with no matching file on the server
				// simply yields no display.
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				// The result arrives through the listener passed here rather than as a return
				// value, so on return the target may still show its old content.
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								// Any reply with a non-zero code or null data falls through
								// without drawing anything, and no listener or callback hears
								// about it.
								if (entity.code == 0 && entity.data != null) {
									// The server's link replaces the caller's downUrl, while
									// cacheKey stays the same key that the cached branch checks.
									ImageLoader.getInstance().displayImage(entity.data.
											downUrl, imageAware, null, null, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, final ImageAware imageAware,
									final ImageLoadingListener listener, final String cacheKey) {
		// Same flow as the key-only overload, with listener forwarded on both branches.
		if (cacheKey != null && !cacheKey.isEmpty()) {
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				// The listener is handed to the loader, so it hears only about loads that actually
				// start; a failed lookup or a non-zero code never reaches it.
				ImageLoader.getInstance().displayImage(downUrl, imageAware, null, listener, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								if (entity.code == 0 && entity.data != null) {
									ImageLoader.getInstance().displayImage(entity.data.
											downUrl, imageAware, null, listener, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, final ImageAware imageAware,
									final DisplayImageOptions options, final String cacheKey) {
		// Same flow as the key-only overload, with options forwarded on both the cached and the
		// fetched path.
		if (cacheKey != null && !cacheKey.isEmpty()) {
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				ImageLoader.getInstance().displayImage(downUrl, imageAware, options, null, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								// options is captured as final so the delayed callback uses the
								// same display options as the cached branch would.
								if (entity.code == 0 && entity.data != null) {
									ImageLoader.getInstance().displayImage(entity.data.
											downUrl, imageAware, options, null, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, final ImageAware imageAware,
									final DisplayImageOptions options, final ImageLoadingListener listener, final String cacheKey) {
		// Forwards both options and listener; as in the other overloads, the listener stays silent
		// when the link lookup fails.
		if (cacheKey != null && !cacheKey.isEmpty()) {
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				ImageLoader.getInstance().displayImage(downUrl, imageAware, options, listener, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								if (entity.code == 0 && entity.data != null) {
									ImageLoader.getInstance().displayImage(entity.data.downUrl,
											imageAware, options, listener, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, final ImageAware imageAware,
									final DisplayImageOptions options, final ImageLoadingListener listener,
									final ImageLoadingProgressListener progressListener, final String cacheKey) {
		// Progress reporting applies only once the loader starts; the link lookup itself reports
		// no progress.
		if (cacheKey != null && !cacheKey.isEmpty()) {
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				// null sits in the fourth slot, the place where the target-size overload below
				// passes targetSize, so no size is forced here.
				ImageLoader.getInstance().displayImage(downUrl, imageAware, options, null, listener, progressListener, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								if (entity.code == 0 && entity.data != null) {
									ImageLoader.getInstance().displayImage(entity.data.downUrl,
											imageAware, options, null, listener, progressListener, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, final ImageAware imageAware,
									final DisplayImageOptions options, final ImageSize targetSize,
									final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener,
									final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			// targetSize is given to the cache check as well, unlike the overloads above that pass
			// null, so the hit test and the display use the same size.
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, targetSize)) {
				ImageLoader.getInstance().displayImage(downUrl, imageAware,
						options, targetSize, listener, progressListener, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								if (entity.code == 0 && entity.data != null) {
									// The same targetSize and listeners go to the fetched display,
									// keeping both branches alike.
									ImageLoader.getInstance().displayImage(entity.data.downUrl,
											imageAware, options, targetSize,
											listener, progressListener, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, ImageView imageView,
									final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			// The view is wrapped once and captured as final so the later callback draws into the
			// same wrapper that the cache check used.
			final ImageViewAware imageAware = new ImageViewAware(imageView);
			// The tag must be set before any request starts; the callback compares it with
			// cacheKey to learn whether the view was rebound to another key meanwhile.
			imageView.setTag(cacheKey);
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				ImageLoader.getInstance().displayImage(downUrl, imageAware, null, null, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								// For example, a list row tagged "a" is rebound and tagged "b"
								// before the reply for "a" arrives; "a".equals("b") is false, so
								// the stale image is not drawn over "b".
								if (entity.code == 0 && entity.data != null && cacheKey.equals(imageView.getTag())) {
									ImageLoader.getInstance().displayImage(entity.data.downUrl, imageAware,
											null, null, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, ImageView imageView,
									final ImageSize targetImageSize, final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			final ImageViewAware imageAware = new ImageViewAware(imageView);
			imageView.setTag(cacheKey);
			// targetImageSize is used for both the cache check and the display, like the
			// ImageAware overload with a size.
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, targetImageSize)) {
				ImageLoader.getInstance().displayImage(downUrl, imageAware, null, targetImageSize, null, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								// The tag test runs inside the parse callback, after the network
								// delay, when a reused view is most likely.
								if (entity.code == 0 && entity.data != null && cacheKey.equals(imageView.getTag())) {
									ImageLoader.getInstance().displayImage(entity.data.downUrl, imageAware,
											null, targetImageSize, null, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, ImageView imageView,
									final DisplayImageOptions options, final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			final ImageViewAware imageAware = new ImageViewAware(imageView);
			// Tagging happens even on the cached branch, so a pending fetch from an earlier call
			// for this view sees the new key and backs off.
			imageView.setTag(cacheKey);
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				ImageLoader.getInstance().displayImage(downUrl, imageAware, options, null, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								// A view rebound to another key is skipped, and the options passed
								// in are simply not used for it.
								if (entity.code == 0 && entity.data != null && cacheKey.equals(imageView.getTag())) {
									ImageLoader.getInstance().displayImage(entity.data.downUrl,
											imageAware, options, null, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, ImageView imageView,
									final ImageLoadingListener listener, final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			final ImageViewAware imageAware = new ImageViewAware(imageView);
			imageView.setTag(cacheKey);
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				// The listener is passed to the loader only here and after a successful lookup; a
				// skipped stale reply never calls it.
				ImageLoader.getInstance().displayImage(downUrl, imageAware, null, listener, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								if (entity.code == 0 && entity.data != null && cacheKey.equals(imageView.getTag())) {
									ImageLoader.getInstance().displayImage(entity.data.downUrl,
											imageAware, null, listener, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, ImageView imageView,
									final DisplayImageOptions options, final ImageLoadingListener listener, final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			final ImageViewAware imageAware = new ImageViewAware(imageView);
			// The tag is overwritten on every call, so only the most recent key for this view can
			// ever be drawn by a callback.
			imageView.setTag(cacheKey);
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				ImageLoader.getInstance().displayImage(downUrl, imageAware, options, listener, null, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								// Both the reply code and the view tag must pass before options
								// and listener reach the loader.
								if (entity.code == 0 && entity.data != null && cacheKey.equals(imageView.getTag())) {
									ImageLoader.getInstance().displayImage(entity.data.
											downUrl, imageAware, options, listener, null, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	// 通过图片key获取下载的实际链接
	public static void displayImage(final Context context, String downUrl, ImageView imageView,
									final DisplayImageOptions options, final ImageLoadingListener listener,
									final ImageLoadingProgressListener progressListener, final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			final ImageViewAware imageAware = new ImageViewAware(imageView);
			imageView.setTag(cacheKey);
			if (ImageLoader.getInstance().isCacheFile(cacheKey, imageAware, null)) {
				// Unlike the ImageAware variant with the same listeners, this call passes no
				// target-size argument before listener and progressListener.
				ImageLoader.getInstance().displayImage(downUrl, imageAware,
						options, listener, progressListener, cacheKey);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess"
						+ "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						GsonUtil.parse(context, response, DownUrlInfo.class,
								new GsonUtil.ParseListener<DownUrlInfo>() {
							@Override
							public void operateSuccess(DownUrlInfo entity) {
								// A stale reply is dropped silently, so neither listener nor
								// progressListener is called for it.
								if (entity.code == 0 && entity.data != null && cacheKey.equals(imageView.getTag())) {
									ImageLoader.getInstance().displayImage(entity.data.downUrl,
											imageAware, options, listener, progressListener, cacheKey);
								}
								// 失败不提示,不处理
							}
						}, false);
					}
				}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}

	/**
	 * 加载图片，但不显示到控件
	 */
	public static void loadImage(final Context context, String downUrl, ImageView imageView,
								 final DisplayImageOptions options, final ImageLoadingListener listener,
								 final String cacheKey) {
		if (cacheKey != null && !cacheKey.isEmpty()) {
			// The wrapper serves only the cache lookup; the view is neither tagged nor drawn into
			// on either branch.
			final ImageViewAware imageAware = new ImageViewAware(imageView);
			// getCacheFile returns the decoded bitmap itself, using options, rather than a yes or
			// no answer.
			Bitmap bitmap = ImageLoader.getInstance().getCacheFile(cacheKey, imageAware, null, options);
			if (bitmap != null) {
				// The listener is called directly on the caller's thread with cacheKey as the
				// image uri argument, so listener must not be null when the key is cached.
				listener.onLoadingComplete(cacheKey, imageView, bitmap);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", App.getAppData().getUserId());
				param.put("userType", "2");
				param.put("picName", cacheKey);
				HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess" + "/v1/files/downUrlByKey",
						param, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								GsonUtil.parse(context, response, DownUrlInfo.class, new GsonUtil.ParseListener<DownUrlInfo>() {
									@Override
									public void operateSuccess(DownUrlInfo entity) {
										if (entity.code == 0 && entity.data != null) {
											// The fetched link is loaded without a view, so the
											// result reaches only the listener and no tag check is
											// needed.
											ImageLoader.getInstance().loadImage(entity.data.downUrl,
													options, listener, cacheKey);
										}
										// 失败不提示,不处理
									}
								}, false);
							}
						}, new HttpFreeErrorListener());// 失败不提示,不处理
			}
		}
	}
}
