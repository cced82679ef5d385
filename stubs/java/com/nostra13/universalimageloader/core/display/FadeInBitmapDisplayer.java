// Stand-in for Universal Image Loader's fade-in displayer: sets the bitmap, then fades the view in
// (not for bitmaps that came from the memory cache).
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInBitmapDisplayer implements BitmapDisplayer {
    private final int durationMillis;

    public FadeInBitmapDisplayer(int durationMillis) { this.durationMillis = durationMillis; }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
        View v = imageAware.getWrappedView();
        if (v == null || loadedFrom == LoadedFrom.MEMORY_CACHE) return;
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(durationMillis);
        fade.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(fade);
    }
}
