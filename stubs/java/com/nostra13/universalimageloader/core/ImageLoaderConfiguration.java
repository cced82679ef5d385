// Stand-in for Universal Image Loader's global configuration, with the defaults only: three threads,
// a memory cache of an eighth of the heap, a disk cache without size limit in "uil-images" of the
// context's cache directory, the screen as the largest decode size, simple default display options.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public final class ImageLoaderConfiguration {
    final int threadPoolSize = 3;
    final int memoryCacheSize;
    final File diskCacheDir;
    final int maxImageWidth, maxImageHeight;
    final DisplayImageOptions defaultOptions;

    private ImageLoaderConfiguration(Builder b) {
        memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        diskCacheDir = new File(b.context.getCacheDir(), "uil-images");
        DisplayMetrics dm = b.context.getResources().getDisplayMetrics();
        maxImageWidth = Math.max(dm.widthPixels, 1);
        maxImageHeight = Math.max(dm.heightPixels, 1);
        defaultOptions = DisplayImageOptions.createSimple();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

        public ImageLoaderConfiguration build() { return new ImageLoaderConfiguration(this); }
    }
}
