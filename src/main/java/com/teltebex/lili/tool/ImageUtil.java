/*
 * Loads bitmaps by image name into ImageViews through Volley, with one shared in-memory LRU cache.
 * getImage tags the view and serves cache hits at once; on a miss fromNet shows the default image,
 * asks the server for a download link by name, and volleyImageLoader queues an ImageRequest on the
 * App's request queue. ImageListener caches the result and draws it only while the view still
 * carries that name and its Activity is alive; ImgErrorListener restores the default image under
 * the same Activity check.
 */
package com.teltebex.lili.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.teltebex.lili.App;
import com.teltebex.lili.httplistener.HttpFreeErrorListener;
import com.teltebex.lili.model.DownUrlInfo;

import java.util.HashMap;
import java.util.Map;

public class ImageUtil {

	/**
	 * Called with a bitmap fetched from the network; a cache hit or an empty name never triggers
	 * it.
	 */
	public interface ILoadImgSuccess {
		public void loadSuccess(Bitmap bitmap);
	}

	/**
	 * getInstance keeps a single instance, so every caller shares this one cache.
	 */
	private BitmapCache cache = new BitmapCache();
	private static ImageUtil instance = null;
	private App app = null;

	/**
	 * synchronized so two first calls at once cannot create two instances with separate caches.
	 */
	public static synchronized ImageUtil getInstance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	/**
	 * 
	 * @param defaultImage
	 *            默认的图片
	 */
	public void getImage(Context context, String name, ImageView imageView, int defaultImage, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, ILoadImgSuccess listener) {
		// 记下控件当前要显示的图片，列表复用控件后，之前请求的图片不再显示到它上面
		if (imageView != null) {
			imageView.setTag(name);
		}
		// A null or empty name shows defaultImage and stops: no request is made and listener is
		// not called.
		if (TextUtils.isEmpty(name)) {
			if (imageView != null) {
				imageView.setImageResource(defaultImage);
			}
		} else {
			// On a hit the bitmap is set at once and listener is not called; only network loads
			// report through it.
			Bitmap bmp = cache.getBitmap(name);
			if (bmp == null) {
				fromNet(context, name, imageView, defaultImage, maxWidth, maxHeight, scaleType, decodeConfig, listener);
			} else {
				if (imageView != null) {
					imageView.setImageBitmap(bmp);
				}
			}
		}
	}

	private void fromNet(final Context context, final String imageName, final ImageView imageView, int defaultImage,
			int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, ILoadImgSuccess listener) {
		// 先显示默认图片，取不到下载链接时就留着它
		if (imageView != null) {
			// The default image is shown first so a reused view does not keep its earlier picture
			// while the link and bitmap requests run.
			imageView.setImageResource(defaultImage);
		}
		// 下载图片，调用一个接口获取图片下载链接
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", UserData.getUserId(context));
		param.put("userType", "2");
		param.put("picName", imageName);
		HttpClientUtil.get(context, "http://203.0.113.10:6666/httpaccess" + "/v1/files/downUrlByKey", param, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				GsonUtil.parse(context, response, DownUrlInfo.class, new GsonUtil.ParseListener<DownUrlInfo>() {
					@Override
					public void operateSuccess(DownUrlInfo entity) {
						// Only non-null data and a non-empty link are checked before the download
						// starts; otherwise the default image stays.
						if (entity.data != null && !TextUtils.isEmpty(entity.data.downUrl)) {
							volleyImageLoader(context, imageName, entity.data.downUrl, imageView, defaultImage,
									maxWidth, maxHeight, scaleType, decodeConfig, listener);
						}
					}
				}, false);
			}
		}, new HttpFreeErrorListener());
	}

	private void volleyImageLoader(Context context, String imageName, String url, ImageView imageView, int defaultImage,
			int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, ILoadImgSuccess listener) {
		if (context != null) {
			// app is resolved from the first context that yields one and kept; if getApp returns
			// null, this request is dropped and a later call tries again.
			if (app == null) {
				app = ContextUtil.getApp(context);
			}
			if (app != null) {
				// maxWidth, maxHeight, scaleType and decodeConfig go straight to Volley's
				// ImageRequest, which scales the decoded bitmap to fit them.
				ImageRequest imageRequest = new ImageRequest(url,
						new ImageListener(context, imageView, imageName, listener), maxWidth, maxHeight, scaleType,
						decodeConfig, new ImgErrorListener(context, imageView, defaultImage));
				app.getRequestQueue().add(imageRequest);
			}

		}
	}

	class ImgErrorListener implements Response.ErrorListener {

		private Context context;
		private ImageView imageView;
		private int defaultImage;

		public ImgErrorListener(Context context, ImageView imageView, int defaultImage) {
			this.context = context;
			this.defaultImage = defaultImage;
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// With a null context the error leaves the view unchanged.
			if (context != null) {
				if (context instanceof Activity) {
					Activity ac = (Activity) context;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (!ac.isDestroyed()) {
							if (imageView != null) {
								imageView.setImageResource(defaultImage);
							}
						}
					} else {
						if (!ac.isFinishing()) {
							if (imageView != null) {
								imageView.setImageResource(defaultImage);
							}
						}
					}
				} else {
					if (imageView != null) {
						imageView.setImageResource(defaultImage);
					}
				}
			}
		}

	}

	class ImageListener implements Response.Listener<Bitmap> {

		private Context context;
		private ImageView imageView;
		private String imageName;
		private ILoadImgSuccess listener = null;

		public ImageListener(Context context, ImageView imageView, String imageName, ILoadImgSuccess listener) {
			this.context = context;
			this.imageName = imageName;
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		public void onResponse(Bitmap bmp) {
			// The bitmap is cached before any view check, so a result fetched for a reused view
			// still serves the next getImage with that name.
			cache.putBitmap(imageName, bmp);
			// If the row was rebound from "a" to "b" before "a" finished, the tag is "b" and the
			// view is dropped, yet listener still receives the bitmap.
			if (imageView != null && !imageName.equals(imageView.getTag())) {
				imageView = null;
			}
			if (context != null) {
				if (context instanceof Activity) {
					// Android 4.2 (API 17) 起用 isDestroyed 判断 Activity 是否已销毁，之前的版本用 isFinishing
					Activity ac = (Activity) context;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (!ac.isDestroyed()) {
							if (imageView != null) {
								imageView.setImageBitmap(bmp);
							}
							if (listener != null) {
								listener.loadSuccess(bmp);
							}
						}
					} else {
						if (!ac.isFinishing()) {
							if (imageView != null) {
								imageView.setImageBitmap(bmp);
							}
							if (listener != null) {
								listener.loadSuccess(bmp);
							}
						}
					}
				} else {
					if (imageView != null) {
						imageView.setImageBitmap(bmp);
					}
					if (listener != null) {
						listener.loadSuccess(bmp);
					}
				}
			}
		}

	}

	class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// The budget is 10 MiB in bytes as measured by sizeOf; a 200x200 ARGB_8888 bitmap has
			// 800 row bytes times 200 rows, 160,000 bytes, so about 65 such bitmaps fit before the
			// least recently used ones are evicted.
			int maxSize = 10 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String key) {
			return mCache.get(key);
		}

		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			mCache.put(key, bitmap);
		}

	}

	private ImageUtil() {
	}

}
