// Stand-in for Universal Image Loader's display target interface.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageAware {
    /** Target width in pixels, 0 if unknown. */
    int getWidth();

    /** Target height in pixels, 0 if unknown. */
    int getHeight();

    /** The view shown into, or null (no view, or collected). */
    View getWrappedView();

    boolean isCollected();

    /** Identifies the target, so a reused view drops the answer of its older request. */
    int getId();

    boolean setImageBitmap(Bitmap bitmap);
}
