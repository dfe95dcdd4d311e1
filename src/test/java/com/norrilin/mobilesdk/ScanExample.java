/*
 * Runs the SDK the way an app would and prints every callback. It configures the controller, opens
 * the scanning screen with barcode cropping on, feeds it five barcode results and optionally a
 * frame of a photo, then crops the same photo with a manual cropping task. Both waits go through
 * waitForCrops, which counts finish callbacks in cropsReported.
 */
package com.norrilin.mobilesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcelable;

import com.microblink.image.Image;
import com.microblink.image.ImageFormat;
import com.microblink.image.ImagePlane;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;
import com.norrilin.mobilesdk.detect.PDF417.PDF417Listener;
import com.norrilin.mobilesdk.task.CroppingTaskManual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's example, not a test: it plays the app and the camera around the scanning screen.
 * mvn -q test -Dtest=ScanExample -Dbarcode=TEXT -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample
{
	/**
	 * Static so the anonymous listener and waitForCrops share it; it counts both finish overloads.
	 */
	private static int cropsReported;

	/**
	 * Formats a bitmap as width x height, or as null, for the printed lines.
	 */
	private static String size(Bitmap bitmap)
	{
		return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void run() throws Exception
	{
		NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();
		controller.setCardCroppingListener(new CardCroppingListener()
		{
			public void onCardCroppingStart(Activity activity)
			{
				System.out.println("onCardCroppingStart");
			}

			public void onCardCroppingFinish(Bitmap bitmap, boolean scanBackSide)
			{
				System.out.println("onCardCroppingFinish(" + size(bitmap) + ", backSide " + scanBackSide + ")");
				cropsReported++;
			}

			public void onCardCroppingFinish(Bitmap bitmap)
			{
				System.out.println("onCardCroppingFinish(" + size(bitmap) + ")");
				cropsReported++;
			}

			public void onOriginalCapture(Bitmap bitmap)
			{
				System.out.println("onOriginalCapture(" + size(bitmap) + ")");
			}

			public void onPDF417Finish(String result)
			{
				System.out.println("onPDF417Finish(" + result + ")");
			}
		});
		controller.setPDF417Listener(new PDF417Listener()
		{
			public void onCountdownFinished(CameraPDF417 activity)
			{
				System.out.println("onCountdownFinished");
			}
		});
		// Cropped cards are resized to 480 pixels wide; the manual task below gets the same value.
		controller.setWidth(480);
		System.out.println("controller width " + controller.getWidth());

		Intent intent = new Intent()
				.putExtra("EXTRAS_LICENSE_KEY", "example-key")
				.putExtra("EXTRAS_LICENSEE", "example")
				.putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new Parcelable[] {new RecognizerSettings()})
				.putExtra("canCropBarcode", true);
		CameraPDF417 screen = Robolectric.buildActivity(CameraPDF417.class, intent).setup().get();

		// The camera's part: five results, and one BGRA frame of the photo at the fourth.
		String photoPath = System.getProperty("photo");
		// Without -Dphoto no frame is sent, no crop is expected from the screen, and the manual
		// task gets an empty JPEG.
		Bitmap photo = photoPath == null ? null : BitmapFactory.decodeFile(photoPath);
		for (int i = 1; i <= 5; i++)
		{
			// The frame goes in after four results and before the fifth, as the tests do.
			if (i == 5 && photo != null)
				screen.onImageAvailable(bgraFrame(photo));
			screen.onScanningDone(new BaseRecognitionResult[] {new Pdf417ScanResult(System.getProperty("barcode", "EXAMPLE"))}, null);
		}
		// A count of 0 returns at once, since cropsReported already meets it.
		waitForCrops(photo == null ? 0 : 1);

		// A card capture screen's part: the same photo cropped as a card.
		Activity captureScreen = Robolectric.buildActivity(Activity.class).setup().get();
		byte[] jpeg = photoPath == null ? new byte[0] : Files.readAllBytes(Paths.get(photoPath));
		new CroppingTaskManual(captureScreen, Camera.open(), jpeg, controller.getWidth(), 0, false).execute();
		// Waits for one finish beyond those already counted when this line runs.
		waitForCrops(cropsReported + 1);
	}

	private static void waitForCrops(int count) throws InterruptedException
	{
		// At most 200 rounds of 50 ms, about ten seconds; running out of rounds returns quietly
		// without failing.
		for (int i = 0; i < 200 && cropsReported < count; i++)
		{
			Thread.sleep(50);
			// idle runs whatever has been posted to the main looper, where the listener callbacks
			// are delivered.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Turns the photo into a single-plane BGRA_8888 Image with rows packed at width * 4 bytes and
	 * a crop rectangle covering the whole picture.
	 */
	private static Image bgraFrame(Bitmap photo)
	{
		int width = photo.getWidth();
		int height = photo.getHeight();
		int[] argb = new int[width * height];
		photo.getPixels(argb, 0, width, 0, 0, width, height);
		ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
		// Each ARGB int is written low byte first, giving blue, green, red, then alpha.
		for (int c : argb)
			buffer.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16)).put((byte) (c >>> 24));
		return new Image(ImageFormat.BGRA_8888, width, height, new ImagePlane[] {new ImagePlane(buffer, width * 4, 4)}, new Rect(0, 0, width, height));
	}
}
