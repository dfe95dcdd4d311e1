/*
 * Handles the Exit button from CameraPDF417.showExitDialog. It dismisses the dialog, stops the
 * countdown tick and marks the result as sent. It then finishes the screen and reports "NA" itself
 * to the cropping listener, if one is set.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.app.Activity;
import android.content.DialogInterface;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Must be set before the dialog is shown.
     */
    CameraPDF417 activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.setResult(Activity.RESULT_CANCELED);
        CameraPDF417.handler.removeCallbacks(CameraPDF417.countdownRunnable);
        // Set before finish(), which would otherwise report "NA" a second time.
        CameraPDF417.resultSent = true;
        activity.finish();
        if (NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish("NA");
        }
        dialog.dismiss();
    }
}
