package com.norrilin.mobilesdk.detect.PDF417;

/**
 * Implemented by the app and set on NorrilinAndroidMobileSDKController.
 */
public interface PDF417Listener {
    /**
     * Called on the UI thread ten seconds after scanning started without a result. The screen may
     * be kept with restartCountdown(), or left with showExitDialog().
     */
    void onCountdownFinished(CameraPDF417 activity);
}
