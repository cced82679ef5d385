// Stand-in for Universal Image Loader's per-display options (placeholders, memory caching, decoding,
// displayer; network images always go to the disk cache).
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {
    private final int imageResOnLoading, imageResForEmptyUri, imageResOnFail;
    private final boolean cacheInMemory;
    private final Bitmap.Config bitmapConfig;
    private final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder b) {
        imageResOnLoading = b.imageResOnLoading;
        imageResForEmptyUri = b.imageResForEmptyUri;
        imageResOnFail = b.imageResOnFail;
        cacheInMemory = b.cacheInMemory;
        bitmapConfig = b.bitmapConfig;
        displayer = b.displayer;
    }

    /** Memory and disk caching on, ARGB_8888, no placeholders. */
    public static DisplayImageOptions createSimple() { return new Builder().build(); }

    public int getImageResOnLoading() { return imageResOnLoading; }

    public int getImageResForEmptyUri() { return imageResForEmptyUri; }

    public int getImageResOnFail() { return imageResOnFail; }

    public boolean isCacheInMemory() { return cacheInMemory; }

    public Bitmap.Config getBitmapConfig() { return bitmapConfig; }

    /** Null: the bitmap is set as it is. */
    public BitmapDisplayer getDisplayer() { return displayer; }

    public static class Builder {
        private int imageResOnLoading, imageResForEmptyUri, imageResOnFail;
        private boolean cacheInMemory = true;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private BitmapDisplayer displayer;

        public Builder showImageOnLoading(int imageRes) { imageResOnLoading = imageRes; return this; }

        public Builder showImageForEmptyUri(int imageRes) { imageResForEmptyUri = imageRes; return this; }

        public Builder showImageOnFail(int imageRes) { imageResOnFail = imageRes; return this; }

        public Builder cacheInMemory(boolean cache) { cacheInMemory = cache; return this; }

        public Builder bitmapConfig(Bitmap.Config config) { if (config != null) bitmapConfig = config; return this; }

        public Builder displayer(BitmapDisplayer d) { displayer = d; return this; }

        public DisplayImageOptions build() { return new DisplayImageOptions(this); }
    }
}
