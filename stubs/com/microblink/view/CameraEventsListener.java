// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.view;

import android.graphics.Rect;

public interface CameraEventsListener {
    void onCameraPreviewStarted();

    void onStartupError(Throwable throwable);

    void onNotSupported(NotSupportedReason reason);

    void onAutofocusFailed();

    void onAutofocusStarted(Rect[] rects);

    void onAutofocusStopped(Rect[] rects);
}
