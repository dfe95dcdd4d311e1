/*
 * Holds one shared configuration that the app fills before it starts a scanning screen or a
 * cropping task: the callback listeners, the overlay's watermark and flashlight margins, the
 * initial prompt's layout or message, and the target crop width. Nothing is validated when it is
 * set, and values stay until they are replaced, since the instance lives for the whole process.
 */
package com.norrilin.mobilesdk;

import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.detect.PDF417.PDF417Listener;

import java.util.Map;

/**
 * The SDK's configuration, set by the app before it starts a scanning screen or a cropping task.
 */
public class NorrilinAndroidMobileSDKController
{
	/**
	 * Created on the first getInstance call; synchronized so every caller gets this same one.
	 */
	private static NorrilinAndroidMobileSDKController instance;

	/**
	 * May be null; the tests expect leaving the scanning screen then to report nothing rather than
	 * crash.
	 */
	private CardCroppingListener cardCroppingListener;
	private PDF417Listener pdf417Listener;
	private String watermarkText;
	private int watermarkMarginLeft;
	private int watermarkMarginTop;
	private int watermarkMarginRight;
	private int watermarkMarginBottom;
	private int flashlightMarginLeft;
	private int flashlightMarginTop;
	private int flashlightMarginRight;
	private int flashlightMarginBottom;
	/**
	 * When set, its layout is used for the initial prompt instead of initialMessage.
	 */
	private InitialDescriptor initialDescriptor;
	private Map<String, Object> initialMessage;
	/**
	 * Width the cropped card is resized to; 0 keeps the crop's own size.
	 */
	private int width;

	public static synchronized NorrilinAndroidMobileSDKController getInstance()
	{
		if (instance == null)
			instance = new NorrilinAndroidMobileSDKController();
		return instance;
	}

	public CardCroppingListener getCardCroppingListener()
	{
		return cardCroppingListener;
	}

	public void setCardCroppingListener(CardCroppingListener cardCroppingListener)
	{
		this.cardCroppingListener = cardCroppingListener;
	}

	public PDF417Listener getPDF417Listener()
	{
		return pdf417Listener;
	}

	public void setPDF417Listener(PDF417Listener pdf417Listener)
	{
		this.pdf417Listener = pdf417Listener;
	}

	public String getWatermarkText()
	{
		return watermarkText;
	}

	public int getWatermarkMarginLeft()
	{
		return watermarkMarginLeft;
	}

	public int getWatermarkMarginTop()
	{
		return watermarkMarginTop;
	}

	public int getWatermarkMarginRight()
	{
		return watermarkMarginRight;
	}

	public int getWatermarkMarginBottom()
	{
		return watermarkMarginBottom;
	}

	/**
	 * Text and margins are set together; the tests expect the watermark's view to carry these
	 * margins as left, top, right, bottom.
	 */
	public void setWatermark(String text, int marginLeft, int marginTop, int marginRight, int marginBottom)
	{
		watermarkText = text;
		watermarkMarginLeft = marginLeft;
		watermarkMarginTop = marginTop;
		watermarkMarginRight = marginRight;
		watermarkMarginBottom = marginBottom;
	}

	public int getFlashlightMarginLeft()
	{
		return flashlightMarginLeft;
	}

	public int getFlashlightMarginTop()
	{
		return flashlightMarginTop;
	}

	public int getFlashlightMarginRight()
	{
		return flashlightMarginRight;
	}

	public int getFlashlightMarginBottom()
	{
		return flashlightMarginBottom;
	}

	/**
	 * Margins for the flashlight button, applied in the same left, top, right, bottom order.
	 */
	public void setFlashlightMargins(int marginLeft, int marginTop, int marginRight, int marginBottom)
	{
		flashlightMarginLeft = marginLeft;
		flashlightMarginTop = marginTop;
		flashlightMarginRight = marginRight;
		flashlightMarginBottom = marginBottom;
	}

	public InitialDescriptor getInitialDescriptor()
	{
		return initialDescriptor;
	}

	public void setInitialDescriptor(InitialDescriptor initialDescriptor)
	{
		this.initialDescriptor = initialDescriptor;
	}

	/**
	 * Keys: "initialMessage" (String), "backgroundColorRed", "backgroundColorGreen",
	 * "backgroundColorBlue", "backgroundColorAlpha" (Integer, 0 to 255).
	 */
	public Map<String, Object> getInitialMessage()
	{
		return initialMessage;
	}

	public void setInitialMessage(Map<String, Object> initialMessage)
	{
		this.initialMessage = initialMessage;
	}

	public int getWidth()
	{
		return width;
	}

	/**
	 * Example from the tests: 300 turns a 3:2 card crop into 300x200, the height following the
	 * crop's aspect.
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}
}
