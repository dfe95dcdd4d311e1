/*
 * Crops a still camera photo. onPreExecute stops the camera preview. doInBackground writes the
 * JPEG bytes to a private temp file, then sends that file to the passport path (cardType 2) or the
 * card path, each of which decodes it, detects and crops. onPostExecute hands the decoded original
 * and the crop to the listener. savePhoto and the crop methods share the temp file by directory
 * and name, and both crop methods delete it in their finally blocks.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import cvlib.zcard.zcardany;
import cvlib.zcard.zpassportany;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingTaskManual extends CroppingTaskBase
{
	private static final String TAG = CroppingTaskManual.class.getName();

	public CroppingTaskManual(Activity norrilinActivity, Camera camera, byte[] photo,
			int resizeWidth, int cardType, boolean backSide)
	{
		this.activity = norrilinActivity;
		this.camera = camera;
		this.photo = photo;
		this.resizeWidth = resizeWidth;
		this.cardType = cardType;
		this.backSide = backSide;
	}

	@Override
	protected void onPreExecute()
	{
		camera.stopPreview();
		notifyCroppingStart(activity);
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// The photo bytes are released right after the write. If the write fails, both bitmaps
		// stay null and are still delivered in onPostExecute.
		boolean success = savePhoto(photo);
		photo = null;
		if (!success)
		{
			if (croppedImage != null)
				croppedImage.recycle();
			croppedImage = null;
			return null;
		}

		// card type 2 is a passport
		if (cardType == 2)
		{
			// Passing 2 sends cropPassport down its detectFromFile branch, because only a flag of
			// 1 decodes the image into a pixel buffer.
			cropPassport(2);
		}
		else
			cropCard(resizeWidth);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// Either crop method sets originalImage as soon as the file is decoded, so it can be
		// non-null even when croppedImage is null.
		notifyOriginalCaptured(activity, originalImage);
		notifyCardCropped(activity, croppedImage, backSide, cardType);
		croppedImage = null;
		originalImage = null;
	}
	
	/**
	 * Writes the file that cropCard and cropPassport read, so it must succeed before either of
	 * them runs.
	 */
	protected boolean savePhoto(byte[] data) {
		boolean retVal = false;
		FileOutputStream fos = null;
		File sdDir = activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE);
		File photo = new File(sdDir, "cssnTempPhoto.jpg");
		if (photo.exists()) {
			photo.delete();
		}
		try {
			fos = new FileOutputStream(photo);
			fos.write(data);
			retVal = true;
		} catch (IOException ex) {
			Log.e(TAG, "Exception while saving the photo ..", ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retVal;
	}

	private void cropCard(int resizeWidth) {
		System.gc();
		this.croppedImage = null;
		// Here comes the native part
		zcardany zcard = null;
		int[] croppedPixels = null;
		int mPhotoWidth = 0;
		int mPhotoHeight = 0;
		// This fixed value is passed to zcard.crop. The final size is read back afterwards from
		// getCropWidth and getCropHeight.
		int resizeHeight = 640;
		FileInputStream fis = null;
		try {
			zcard = new zcardany();
			zcard.create();
			File sdDir = activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE);
			File imageFile = new File(sdDir, "cssnTempPhoto.jpg");

			try {
				fis = new FileInputStream(imageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(fis);
			originalImage = bm;
			int imgwidth = bm.getWidth();
			int imgheight = bm.getHeight();

			// The buffer holds one int per pixel: a 1920x1080 photo needs 2,073,600 entries, about
			// 8 MB, on top of the decoded bitmap.
			int[] buffer = new int[imgwidth * imgheight];

			if (buffer != null) {

				bm.getPixels(buffer, 0, imgwidth, 0, 0, imgwidth, imgheight);

				int detectResult = zcard.detectBuffer(buffer, imgwidth, imgheight);
				// Only a detect result of 1 leads to cropping; any other value leaves croppedImage
				// null.
				if (detectResult == 1) {
					croppedPixels = zcard.crop(resizeHeight);
					mPhotoWidth = zcard.getCropWidth();
					mPhotoHeight = zcard.getCropHeight();

					if (croppedPixels != null && mPhotoWidth != 0
							&& mPhotoHeight != 0) {
						this.croppedImage = Bitmap.createBitmap(mPhotoWidth,
								mPhotoHeight, Bitmap.Config.ARGB_8888);
						this.croppedImage.setPixels(croppedPixels, 0,
								mPhotoWidth, 0, 0, mPhotoWidth, mPhotoHeight);
					}
					// A non-zero resizeWidth scales the crop to that width and keeps its aspect
					// ratio: a 1000x500 crop with resizeWidth 400 becomes 400x200. This scaling
					// does no filtering.
					if (resizeWidth != 0) {
						int width = resizeWidth;
						int height = (int) (width / ((float) mPhotoWidth / (float) mPhotoHeight));
						this.croppedImage = Bitmap
								.createScaledBitmap(this.croppedImage, width,
										height, false);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			try {
				// The temp photo is deleted whether or not cropping succeeded; originalImage
				// already holds its decoded contents.
				File sdDir = activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE);
				File imageFile = new File(sdDir, "cssnTempPhoto.jpg");
				imageFile.delete();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			zcard.release();
			zcard = null;
		}
	}

	/**
	 * A flag of 1 decodes the temp file into a pixel buffer for detect; any other value passes the
	 * file path to detectFromFile. Both branches use the same option value, and crop is called
	 * only when the result is 1.
	 */
	private void cropPassport(int flag) {

		FileInputStream fis = null;
		zpassportany zpassport = null;
		try {
			zpassport = new zpassportany();
			zpassport.create();
			int[] croppedPixels = null;
			long startTime = System.currentTimeMillis();

			int detectResult = 0;
			File tempFolder = activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE);

			File imageFile = new File(tempFolder, "cssnTempPhoto.jpg");
			String imagePath = imageFile.getAbsolutePath();
			fis = new FileInputStream(imageFile);
			Bitmap bm = BitmapFactory.decodeStream(fis);
			originalImage = bm;

			if (flag == 1) {
				int imgwidth = bm.getWidth();
				int imgheight = bm.getHeight();
				int[] buffer = new int[imgwidth * imgheight];
				if (buffer != null) {
					bm.getPixels(buffer, 0, imgwidth, 0, 0, imgwidth,
							imgheight);
					detectResult = zpassport.detect(buffer, imgwidth, imgheight,
							0x5c6);
				} else {
					Toast.makeText(activity, "failed to create int array", Toast.LENGTH_SHORT)
							.show();
					detectResult = 0;
				}
			} else {
				detectResult = zpassport.detectFromFile(imagePath, 0x5c6);
			}
			if (detectResult == 1) {
				croppedPixels = zpassport.crop();
				if (croppedPixels != null) {
					// The time from setup to a successful crop is printed to standard output and
					// does not affect the result.
					long stopTime = System.currentTimeMillis();
					long elapsedTime = stopTime - startTime;
					System.out.println(elapsedTime);
					int mPhotoWidth = zpassport.getCropWidth();
					int mPhotoHeight = zpassport.getCropHeight();
					croppedImage = Bitmap.createBitmap(mPhotoWidth,
							mPhotoHeight, Bitmap.Config.ARGB_8888);
					croppedImage.setPixels(croppedPixels, 0, mPhotoWidth, 0, 0,
							mPhotoWidth, mPhotoHeight);
				}
			}
		} catch (Exception e) {
			// a failed detection leaves the cropped image unset
			Log.e(TAG, e.getMessage(), e);
		} finally {
			try {
				File tempFolder = activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE);
				File imageFile = new File(tempFolder, "cssnTempPhoto.jpg");

				imageFile.delete();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The null check covers a failure in the zpassportany constructor, which leaves
			// nothing to release.
			if (zpassport != null)
				zpassport.release();
		}
	}
}
