/*
 * Runs the card detect-and-crop steps on a photo and delivers only the cropped bitmap. The JPEG
 * bytes are written to a private temp file, read back, and decoded into an int pixel buffer. That
 * buffer is detected and cropped, the crop is scaled to resizeWidth if that is non-zero, and the
 * temp file is deleted. No original image is ever reported, and the result is always reported with
 * card type 0.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cvlib.zcard.zcardany;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingTaskPDF417 extends CroppingTaskBase
{
	private static final String TAG = CroppingTaskPDF417.class.getName();

	/**
	 * backSide is never assigned here, so it stays false. No card type is stored either, and
	 * onPostExecute always passes 0.
	 */
	public CroppingTaskPDF417(Activity norrilinActivity, byte[] photo, int resizeWidth)
	{
		this.activity = norrilinActivity;
		this.photo = photo;
		this.resizeWidth = resizeWidth;
	}

	@Override
	protected void onPreExecute()
	{
		notifyCroppingStart(activity);
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// If the write fails, croppedImage stays null and the listener still receives that null in
		// onPostExecute.
		boolean success = savePhoto(photo);
		photo = null;
		if (!success)
		{
			if (croppedImage != null)
				croppedImage.recycle();
			croppedImage = null;
			return null;
		}
		cropCard(resizeWidth);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// Card type 0 selects the listener overload that takes scanBackSide, which is false for
		// this task.
		notifyCardCropped(activity, croppedImage, backSide, 0);
		croppedImage = null;
	}
	
	protected boolean savePhoto(byte[] data)
	{
		boolean retVal = false;
		FileOutputStream fos = null;
		File sdDir = activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE);
		File photo = new File(sdDir, "cssnTempPhoto.jpg");
		if (photo.exists())
		{
			photo.delete();
		}
		try
		{
			fos = new FileOutputStream(photo);
			fos.write(data);
			retVal = true;
		}
		catch (IOException ex)
		{
			Log.e(TAG, "Exception while saving the photo ..", ex);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
					fos.flush();
				}
				catch (IOException e)
				{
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
		// This fixed value is handed to zcard.crop. The result's size is read back from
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
			// The decoded photo is used only to fill the pixel buffer and is not kept as an
			// original.
			Bitmap bm = BitmapFactory.decodeStream(fis);
			int imgwidth = bm.getWidth();
			int imgheight = bm.getHeight();

			int[] buffer = new int[imgwidth * imgheight];

			if (buffer != null) {

				bm.getPixels(buffer, 0, imgwidth, 0, 0, imgwidth, imgheight);

				int detectResult = zcard.detectBuffer(buffer, imgwidth, imgheight);
				// Any detect result other than 1 leaves croppedImage null.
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
					// ratio: a 1200x600 crop with resizeWidth 300 has a ratio of 2.0 and a height
					// of 150.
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
				// The temp photo is removed whether or not detection or cropping succeeded.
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
}
