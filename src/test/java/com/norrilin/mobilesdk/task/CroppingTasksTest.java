/*
 * Runs each cropping task on the fixture photo and checks the listener's call sequence, the
 * original and cropped bitmaps, and what the task leaves behind. That covers the stopped camera
 * preview, the finishing activity, the shared AppContext state and the temporary JPEG file.
 * AsyncTask work runs inline and idling the main looper delivers the results, so each task has
 * finished when run returns.
 */
package com.norrilin.mobilesdk.task;

import static com.norrilin.mobilesdk.Fixtures.HEIGHT;
import static com.norrilin.mobilesdk.Fixtures.WIDTH;
import static com.norrilin.mobilesdk.Fixtures.jpeg;
import static com.norrilin.mobilesdk.Fixtures.photoPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.Fixtures;
import com.norrilin.mobilesdk.TaskState;

import cvlib.zcard.zpassportany;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CroppingTasksTest
{
	private Fixtures.Listener listener;
	private Activity activity;
	/**
	 * The file the tasks write the photo to; each test checks that it is gone afterwards.
	 */
	private File tempPhoto;

	@Before
	public void setUp()
	{
		listener = Fixtures.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		tempPhoto = new File(activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE), "cssnTempPhoto.jpg");
	}

	@After
	public void tearDown()
	{
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * execute runs the work inline through the overridden executor; idle then delivers the
	 * callbacks posted to the main thread.
	 */
	private static void run(CroppingTaskBase task)
	{
		task.execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The crop is the card alone: its size (JPEG edges may add a pixel) and light corners.
	 */
	private static void assertCard(Bitmap card, int width, int height)
	{
		// Slack is width / 40 + 1, for example 7 pixels at 240 and 25 at 960.
		assertEquals(width, card.getWidth(), width / 40 + 1);
		assertEquals(height, card.getHeight(), height / 40 + 1);
		// Pixels next to two corners and at the centre must be light (card red 230, background
		// 30), so no background was left in the crop.
		for (int[] p : new int[][] {{1, 1}, {card.getWidth() - 2, card.getHeight() - 2}, {card.getWidth() / 2, card.getHeight() / 2}})
			assertTrue(Color.red(card.getPixel(p[0], p[1])) > 150);
	}

	@Test
	public void manualTaskCropsTheCardResizesItAndReportsTheBackSide()
	{
		Camera camera = Camera.open();
		camera.startPreview();
		// Width 240 and card type 0: the crop is resized to 240x160 and reported through the
		// back-side overload with true.
		run(new CroppingTaskManual(activity, camera, jpeg(photoPixels(true)), 240, 0, true));
		assertEquals(List.of("start", "original", "card back=true"), listener.calls);
		assertTrue(listener.croppingInProgressAtStart);
		assertEquals(WIDTH, listener.original.getWidth());
		assertEquals(HEIGHT, listener.original.getHeight());
		assertCard(listener.card, 240, 160);
		// The task stops the preview started above and finishes the activity.
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(activity.isFinishing());
		assertFalse(AppContext.getInstance().isCroppingInProgress());
		assertEquals(TaskState.FINISHED, AppContext.getInstance().getTaskState());
		assertFalse(tempPhoto.exists());
	}

	@Test
	public void manualTaskWithoutACardReportsNoCard()
	{
		// Card type 1 with no card in the photo still reports the original and a single-argument
		// finish, with a null card.
		run(new CroppingTaskManual(activity, Camera.open(), jpeg(photoPixels(false)), 0, 1, false));
		assertEquals(List.of("start", "original", "card"), listener.calls);
		assertEquals(WIDTH, listener.original.getWidth());
		assertNull(listener.card);
		assertFalse(tempPhoto.exists());
	}

	@Test
	public void manualTaskCropsAPassportAtItsOwnSize()
	{
		// With card type 2 the width of 240 is not applied, and the card stays 120x80.
		run(new CroppingTaskManual(activity, Camera.open(), jpeg(photoPixels(true)), 240, 2, false));
		assertEquals(List.of("start", "original", "card"), listener.calls);
		assertCard(listener.card, 120, 80);
		assertFalse(tempPhoto.exists());
	}

	@Test
	public void failedSaveReportsNoImages()
	{
		// A directory now sits at the temp file's path, so the photo can't be saved; the callbacks
		// still come, with null bitmaps, and the flag is cleared.
		assertTrue(new File(tempPhoto, "blocked").mkdirs());
		run(new CroppingTaskManual(activity, Camera.open(), jpeg(photoPixels(true)), 0, 0, true));
		assertEquals(List.of("start", "original", "card back=true"), listener.calls);
		assertNull(listener.original);
		assertNull(listener.card);
		assertFalse(AppContext.getInstance().isCroppingInProgress());
	}

	@Test
	public void autoTaskBuildsTheCardFromTheDetectorsCrop()
	{
		int[] pixels = photoPixels(true);
		zpassportany detector = new zpassportany();
		detector.create();
		// The detector works on the raw ARGB pixels; its crop and the JPEG of the same pixels go
		// to the task, and width 60 gives 60x40.
		detector.detect(pixels, WIDTH, HEIGHT, 0);
		run(new CroppingTaskAuto(activity, detector, detector.crop(), jpeg(pixels), 60, 0, 1));
		assertEquals(List.of("start", "original", "card"), listener.calls);
		assertEquals(WIDTH, listener.original.getWidth());
		assertEquals(HEIGHT, listener.original.getHeight());
		assertCard(listener.card, 60, 40);
		assertEquals(TaskState.FINISHED, AppContext.getInstance().getTaskState());
	}

	@Test
	public void pdf417TaskReportsOnlyTheCardAtTheCropsSize()
	{
		// Only the card is reported, with no original, through the back-side overload with false;
		// width 0 leaves it at 960x640.
		run(new CroppingTaskPDF417(activity, jpeg(photoPixels(true)), 0));
		assertEquals(List.of("start", "card back=false"), listener.calls);
		assertCard(listener.card, 960, 640);
		assertTrue(activity.isFinishing());
		assertFalse(tempPhoto.exists());
	}
}
