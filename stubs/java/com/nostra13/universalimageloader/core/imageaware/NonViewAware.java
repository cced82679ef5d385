// Stand-in for Universal Image Loader's view-less target, used by loadImage.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class NonViewAware implements ImageAware {
    private final ImageSize size;

    public NonViewAware(ImageSize size) { this.size = size; }

    @Override public int getWidth() { return size == null ? 0 : size.getWidth(); }

    @Override public int getHeight() { return size == null ? 0 : size.getHeight(); }

    @Override public View getWrappedView() { return null; }

    @Override public boolean isCollected() { return false; }

    @Override public int getId() { return System.identityHashCode(this); }

    @Override public boolean setImageDrawable(Drawable drawable) { return true; }

    @Override public boolean setImageBitmap(Bitmap bitmap) { return true; }
}
