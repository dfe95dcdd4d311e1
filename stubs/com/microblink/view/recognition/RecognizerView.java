// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.view.recognition;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.hardware.SuccessCallback;
import com.microblink.image.ImageListener;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;

/**
 * The camera view. There is no camera and no recognizer here: results and frames come from
 * whoever calls the listener methods. It holds no valid licence key and refuses every key.
 */
public class RecognizerView extends FrameLayout {
    private boolean scanningPaused;

    public RecognizerView(Context context) {
        super(context);
    }

    public void setLicenseKey(String licenseKey, String licensee) throws InvalidLicenceKeyException {
        // The library accepts a valid licence key; only here is every key refused.
        throw new InvalidLicenceKeyException("Licence key refused");
    }

    public void setRecognitionSettings(RecognizerSettings[] recognitionSettings) {
    }

    public void setScanResultListener(ScanResultListener listener) {
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
    }

    public void setRecognizerViewEventListener(RecognizerViewEventListener listener) {
    }

    public void setImageListener(ImageListener listener) {
    }

    public void setAnimateRotation(boolean animateRotation) {
    }

    public void setAspectMode(CameraAspectMode aspectMode) {
    }

    public void create() {
    }

    /**
     * No camera is opened, unlike the library's start.
     */
    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void changeConfiguration(Configuration configuration) {
    }

    /**
     * Adds the view over the camera area.
     */
    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    public int getHostScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void pauseScanning() {
        scanningPaused = true;
    }

    public void resumeScanning() {
        scanningPaused = false;
    }

    public boolean isScanningPaused() {
        return scanningPaused;
    }

    public boolean isCameraTorchSupported() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The torch switches whenever the host has a flash.
     */
    public void setTorchState(boolean on, SuccessCallback callback) {
        // The on argument is ignored and no torch is driven; the library switches the torch and
        // reports whether that worked.
        callback.onOperationDone(isCameraTorchSupported());
    }
}
