/*
 * Static holders for debug logging and the app-supplied images of the scanning screen; they keep
 * their values across screens until they are set again.
 */
package com.norrilin.mobilesdk.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Logging, and the images the app gives the scanning screen (null until set).
 */
public class Utils
{
	private static Drawable drawablePDF417;
	private static Drawable drawableFlashlightOn;
	private static Drawable drawableFlashlightOff;

	public static void appendLog(String tag, String message)
	{
		Log.d(tag, message);
	}

	/**
	 * The guide shown over the camera; it must be a BitmapDrawable.
	 */
	public static Drawable getDrawablePDF417()
	{
		return drawablePDF417;
	}

	public static void setDrawablePDF417(Drawable drawable)
	{
		drawablePDF417 = drawable;
	}

	/**
	 * The flashlight button shows this image while the torch is on, and the off image before the
	 * first tap.
	 */
	public static Drawable getDrawableFlashlightOn()
	{
		return drawableFlashlightOn;
	}

	public static void setDrawableFlashlightOn(Drawable drawable)
	{
		drawableFlashlightOn = drawable;
	}

	public static Drawable getDrawableFlashlightOff()
	{
		return drawableFlashlightOff;
	}

	public static void setDrawableFlashlightOff(Drawable drawable)
	{
		drawableFlashlightOff = drawable;
	}
}
