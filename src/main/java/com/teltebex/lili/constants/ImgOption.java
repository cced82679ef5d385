/*
 * Builds an image loader configuration for the given context using only the builder's default
 * settings.
 */
package com.teltebex.lili.constants;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载配置
 */
public class ImgOption {

	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		return new ImageLoaderConfiguration.Builder(context).build();
	}
}
