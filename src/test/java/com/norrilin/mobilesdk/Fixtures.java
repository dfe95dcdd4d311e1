/*
 * Builds the shared test inputs and puts the SDK's static state back to a known start before each
 * test. photoPixels and jpeg make the same synthetic photo as ARGB ints or as JPEG bytes. The
 * Listener installed by reset turns each SDK callback into a string in call order, so tests
 * compare whole call sequences.
 */
package com.norrilin.mobilesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;
import com.norrilin.mobilesdk.detect.PDF417.PDF417Listener;
import com.norrilin.mobilesdk.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A test photo, a light 120x80 card at (40, 30) on a dark 200x160 background, and an app's
 * listener that records what it gets.
 */
public class Fixtures
{
	public static final int WIDTH = 200;
	public static final int HEIGHT = 160;

	/**
	 * Row-major ARGB: pixels with x 40 to 159 and y 30 to 109 get RGB(230, 220, 200), the rest
	 * RGB(30, 35, 40), so the card is 120x80; withCard false gives the dark background alone.
	 */
	public static int[] photoPixels(boolean withCard)
	{
		int[] argb = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				argb[y * WIDTH + x] = withCard && x >= 40 && x < 160 && y >= 30 && y < 110
						? Color.rgb(230, 220, 200) : Color.rgb(30, 35, 40);
		return argb;
	}

	/**
	 * Encodes at quality 100; argb must hold WIDTH * HEIGHT pixels.
	 */
	public static byte[] jpeg(int[] argb)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(argb, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Clears what earlier tests set on the SDK (static fields outlive a test) and sets a new
	 * recording listener.
	 */
	public static Listener reset()
	{
		Listener listener = new Listener();
		NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();
		controller.setCardCroppingListener(listener);
		controller.setPDF417Listener(listener);
		controller.setWidth(0);
		controller.setInitialDescriptor(null);
		controller.setInitialMessage(null);
		Utils.setDrawablePDF417(null);
		// Cleared so the checks on this flag start from false.
		AppContext.getInstance().setCroppingInProgress(false);
		AppContext.getInstance().setTaskState(null);
		return listener;
	}

	public static class Listener implements CardCroppingListener, PDF417Listener
	{
		public final List<String> calls = new ArrayList<>();
		public Bitmap original;
		public Bitmap card;
		public boolean croppingInProgressAtStart;
		public CameraPDF417 countdownScreen;
		public boolean exitOnCountdown;

		@Override
		public void onCardCroppingStart(Activity activity)
		{
			calls.add("start");
			// Read inside the callback, so a test can check that the flag was set before the start
			// was reported.
			croppingInProgressAtStart = AppContext.getInstance().isCroppingInProgress();
		}

		@Override
		public void onCardCroppingFinish(Bitmap bitmap, boolean scanBackSide)
		{
			calls.add("card back=" + scanBackSide);
			card = bitmap;
		}

		@Override
		public void onCardCroppingFinish(Bitmap bitmap)
		{
			calls.add("card");
			card = bitmap;
		}

		@Override
		public void onOriginalCapture(Bitmap bitmap)
		{
			calls.add("original");
			original = bitmap;
		}

		@Override
		public void onPDF417Finish(String result)
		{
			calls.add("pdf417 " + result);
		}

		@Override
		public void onCountdownFinished(CameraPDF417 activity)
		{
			calls.add("countdown");
			countdownScreen = activity;
			// Leaving through the exit dialog from here lets a test follow the countdown path to
			// its end.
			if (exitOnCountdown)
				activity.showExitDialog();
		}
	}
}
