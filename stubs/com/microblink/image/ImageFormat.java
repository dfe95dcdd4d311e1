// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.image;

public enum ImageFormat {
    ALPHA_8, BGRA_8888, YUV_NV21
}
