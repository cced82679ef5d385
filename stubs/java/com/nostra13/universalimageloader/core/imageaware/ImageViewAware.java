// Stand-in for Universal Image Loader's ImageView target; holds the view weakly.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Holds the ImageView weakly, reading its size from measurement, then layout params, else 0.
 */
public class ImageViewAware implements ImageAware {
    private final WeakReference<ImageView> ref;
    private final int id;

    public ImageViewAware(ImageView imageView) {
        ref = new WeakReference<ImageView>(imageView);
        id = imageView == null ? System.identityHashCode(this) : System.identityHashCode(imageView);
    }

    @Override public int getWidth() {
        ImageView v = ref.get();
        if (v == null) return 0;
        if (v.getWidth() > 0) return v.getWidth();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.width > 0 ? lp.width : 0;
    }

    @Override public int getHeight() {
        ImageView v = ref.get();
        if (v == null) return 0;
        if (v.getHeight() > 0) return v.getHeight();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.height > 0 ? lp.height : 0;
    }

    @Override public View getWrappedView() { return ref.get(); }

    @Override public boolean isCollected() { return ref.get() == null; }

    @Override public int getId() { return id; }

    /**
     * Sets the bitmap from any thread here, whereas Universal Image Loader returns false off the
     * main thread.
     */
    @Override public boolean setImageBitmap(Bitmap bitmap) {
        ImageView v = ref.get();
        if (v == null) return false;
        v.setImageBitmap(bitmap);
        return true;
    }
}
