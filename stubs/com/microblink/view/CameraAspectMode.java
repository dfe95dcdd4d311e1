// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.view;

public enum CameraAspectMode {
    ASPECT_FILL
}
