/*
 * Callbacks through which the SDK hands the app its photos, crops and barcode text; which finish
 * overload runs depends on the card type.
 */
package com.norrilin.mobilesdk;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Implemented by the app and set on NorrilinAndroidMobileSDKController. Called on the UI thread.
 */
public interface CardCroppingListener
{
	/**
	 * Runs first; the tests see AppContext's cropping flag already true here.
	 */
	void onCardCroppingStart(Activity activity);

	/**
	 * A card crop of card type 0; the bitmap is null when no card was found.
	 */
	void onCardCroppingFinish(Bitmap bitmap, boolean scanBackSide);

	/**
	 * A crop of any other card type; the bitmap is null when nothing was found.
	 */
	void onCardCroppingFinish(Bitmap bitmap);

	void onOriginalCapture(Bitmap bitmap);

	/**
	 * The scanned PDF417 text, or "NA" when the scanning screen closed without one.
	 */
	void onPDF417Finish(String result);
}
