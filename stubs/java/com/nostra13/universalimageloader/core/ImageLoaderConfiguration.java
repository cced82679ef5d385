// Stand-in for Universal Image Loader's global configuration: threads, memory cache size, disk cache
// directory and size, the largest decode size, default display options.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public final class ImageLoaderConfiguration {
    final Context context;
    final int threadPoolSize;
    final int memoryCacheSize;
    final long diskCacheSize;
    final File diskCacheDir;
    final int maxImageWidth, maxImageHeight;
    final DisplayImageOptions defaultOptions;

    private ImageLoaderConfiguration(Builder b) {
        context = b.context;
        threadPoolSize = b.threadPoolSize;
        memoryCacheSize = b.memoryCacheSize > 0 ? b.memoryCacheSize : (int) (Runtime.getRuntime().maxMemory() / 8);
        diskCacheSize = b.diskCacheSize;
        diskCacheDir = b.diskCacheDir != null ? b.diskCacheDir : new File(context.getCacheDir(), "uil-images");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxImageWidth = b.maxImageWidth > 0 ? b.maxImageWidth : Math.max(dm.widthPixels, 1);
        maxImageHeight = b.maxImageHeight > 0 ? b.maxImageHeight : Math.max(dm.heightPixels, 1);
        defaultOptions = b.defaultOptions != null ? b.defaultOptions : DisplayImageOptions.createSimple();
    }

    public static ImageLoaderConfiguration createDefault(Context context) { return new Builder(context).build(); }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        private int memoryCacheSize;
        private long diskCacheSize;
        private File diskCacheDir;
        private int maxImageWidth, maxImageHeight;
        private DisplayImageOptions defaultOptions;

        public Builder(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

        public Builder threadPoolSize(int n) { threadPoolSize = Math.max(1, n); return this; }

        /** Memory cache size in bytes (default: an eighth of the heap). */
        public Builder memoryCacheSize(int bytes) { memoryCacheSize = bytes; return this; }

        /** Largest size a bitmap is decoded to when no target size is known (default: the screen). */
        public Builder memoryCacheExtraOptions(int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache) {
            maxImageWidth = maxImageWidthForMemoryCache;
            maxImageHeight = maxImageHeightForMemoryCache;
            return this;
        }

        /** Disk cache size in bytes; 0 means no limit. The oldest files go first. */
        public Builder diskCacheSize(int bytes) { diskCacheSize = bytes; return this; }

        /** Disk cache directory (default: "uil-images" in the context's cache directory). */
        public Builder diskCacheDir(File dir) { diskCacheDir = dir; return this; }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) { defaultOptions = options; return this; }

        public ImageLoaderConfiguration build() { return new ImageLoaderConfiguration(this); }
    }
}
