// Stand-in for Universal Image Loader's target size (width x height in pixels).
package com.nostra13.universalimageloader.core.assist;

public class ImageSize {
    private final int width, height;

    public ImageSize(int width, int height) { this.width = width; this.height = height; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
