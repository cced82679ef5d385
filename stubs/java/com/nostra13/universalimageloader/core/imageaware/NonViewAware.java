// Stand-in for Universal Image Loader's view-less target, used by loadImage (no target size).
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.view.View;

public class NonViewAware implements ImageAware {
    @Override public int getWidth() { return 0; }

    @Override public int getHeight() { return 0; }

    @Override public View getWrappedView() { return null; }

    @Override public boolean isCollected() { return false; }

    @Override public int getId() { return System.identityHashCode(this); }

    @Override public boolean setImageBitmap(Bitmap bitmap) { return true; }
}
