/*
 * Holds one shared Universal Image Loader display setup. It shows imgsel_pic_no while loading, for
 * empty URIs and on failure. It caches images in memory, decodes them as RGB_565 and fades them in
 * over 700 ms.
 */
package com.teltebex.lili.imageselect;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderOption {

	public static DisplayImageOptions UploadOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.imgsel_pic_no).showImageForEmptyUri(R.drawable.imgsel_pic_no).showImageOnFail(R.drawable.imgsel_pic_no).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(700)).build();

}
