// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.image;

import android.graphics.Rect;

/**
 * A camera frame; here it is made by whoever feeds frames to the screen.
 */
public class Image {
    private final ImageFormat imageFormat;
    private final int width;
    private final int height;
    private final ImagePlane[] imagePlanes;
    private final Rect roi;

    public Image(ImageFormat imageFormat, int width, int height, ImagePlane[] imagePlanes, Rect roi) {
        this.imageFormat = imageFormat;
        this.width = width;
        this.height = height;
        this.imagePlanes = imagePlanes;
        this.roi = roi;
    }

    public ImageFormat getImageFormat() {
        return imageFormat;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImagePlane[] getImagePlanes() {
        return imagePlanes;
    }

    public Rect getROI() {
        return roi;
    }
}
