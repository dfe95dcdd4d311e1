/*
 * Turns pixels that were already cropped into the delivered card image, and reports the raw photo
 * alongside it. In the background it writes the JPEG bytes to a private temp file. It then copies
 * croppedPixels into a bitmap sized by zcard's crop dimensions and, if requested, scales that
 * bitmap. Back on the UI thread, onPostExecute decodes the temp file as the original image, sends
 * it and the crop through the base class notifiers, and drops both references. savePhoto must
 * finish before loadPhoto runs, because both use the same file.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norrilin.mobilesdk.util.Utils;

import cvlib.zcard.ZPassport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingTaskAuto extends CroppingTaskBase
{
	/**
	 * Pixels laid out row by row at the width and height that zcard reports; they are read only in
	 * processCapturedImage.
	 */
	private int[] croppedPixels = null;
	private static final String TAG = CroppingTaskAuto.class.getName();
	private int resizeHeight;
	private ZPassport zcard;

	/**
	 * Only stores the inputs. When the task runs, zcard must still report a crop size that
	 * croppedPixels can fill, because setPixels reads width times height entries.
	 */
	public CroppingTaskAuto(Activity norrilinActivity, ZPassport zcard, int[] croppedPixels,
			byte[] photo, int resizeWidth, int resizeHeight, int cardType)
	{
		activity = norrilinActivity;
		this.zcard = zcard;
		this.croppedPixels = croppedPixels;
		this.resizeWidth = resizeWidth;
		this.resizeHeight = resizeHeight;
		this.cardType = cardType;
		this.photo = photo;
	}

	@Override
	protected void onPreExecute()
	{
		notifyCroppingStart(activity);
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// The photo has to be on disk here, because onPostExecute reads it back with loadPhoto.
		savePhoto(photo);
		processCapturedImage(croppedPixels, resizeWidth, resizeHeight);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// The original is decoded on the UI thread from the file saved in doInBackground. The
		// original-captured callback is posted before the cropped one.
		originalImage = loadPhoto();
		notifyOriginalCaptured(activity, originalImage);
		notifyCardCropped(activity, croppedImage, false, cardType);
		// Both bitmap references are cleared once the callbacks are posted, so the task holds no
		// images after it finishes.
		croppedImage = null;
		originalImage = null;
	}
	
	private void processCapturedImage(int[] mImage, int resizeWidth, int resizeHeight) {
        Utils.appendLog("Cropping TaskAuto", "processCapturedImage(int[] " + mImage + ", int " + resizeWidth + ")");
        
		try
        {
            int mPhotoWidth = zcard.getCropWidth();
            int mPhotoHeight = zcard.getCropHeight();

            Utils.appendLog("Cropping TaskAuto", "processCapturedImage width " + mPhotoWidth);

            Bitmap bm = Bitmap.createBitmap(mPhotoWidth, mPhotoHeight, Bitmap.Config.ARGB_8888);
            bm.setPixels(mImage, 0, mPhotoWidth, 0, 0, mPhotoWidth, mPhotoHeight);
            
            
            // A resizeWidth of 0 keeps the crop's own size. Otherwise the height follows the
            // aspect ratio: an 800x400 crop with resizeWidth 600 gives a ratio of 2.0 and a height
            // of 300.
            if (resizeWidth != 0)
            {
                int width = resizeWidth;
                int height = (int)(width / ((float)mPhotoWidth / (float)mPhotoHeight));
                bm = Bitmap.createScaledBitmap(bm, width, height, true);
            }
            croppedImage = bm;

            Utils.appendLog("Cropping TaskAuto", "croppedCard ");
        }
        catch(Exception e)
        {
            // Any failure leaves croppedImage as it was (null for a new task), and onPostExecute
            // delivers that value as is.
            Log.e(TAG, e.getMessage(), e);
        }
    }
	
	protected boolean savePhoto(byte[] data) {
		boolean retVal = false;
		FileOutputStream fos = null;
		// Uses the same private directory and file name that loadPhoto reads. Any existing file is
		// deleted first so the write starts from empty.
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

	/**
	 * Returns whatever decodeStream produces for the temp file. This task does not delete the file
	 * afterwards.
	 */
	private Bitmap loadPhoto() {
		File sdDir = activity.getDir("CSSNMobileSDK", Activity.MODE_PRIVATE);
		File imageFile = new File(sdDir, "cssnTempPhoto.jpg");
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(fis);
		try {
			if (fis != null)
				fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
}
