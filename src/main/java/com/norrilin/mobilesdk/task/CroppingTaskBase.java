/*
 * Holds the state shared by the cropping tasks and the callbacks they send on the UI thread.
 * Subclasses fill the protected fields, and the static notify methods post listener calls through
 * runOnUiThread. notifyCroppingStart marks cropping as in progress. Each completion notifier marks
 * the task FINISHED, finishes the activity, calls the listener if one is registered, and clears
 * the in-progress flag.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.TaskState;

public abstract class CroppingTaskBase extends AsyncTask<String, Void, Void>
{
	private static final String TAG = CroppingTaskBase.class.getName();
	
	protected int resizeWidth;
	protected byte[] photo;
	protected Bitmap originalImage = null; 
	protected Bitmap croppedImage = null;
	protected Activity activity;
	protected boolean backSide;
	protected Camera camera;
	protected int cardType;
	/**
	 * A cardType of 0 selects the listener overload that also takes scanBackSide; any other value
	 * calls the overload that takes only the bitmap. The subclasses call this from onPostExecute,
	 * which already runs on the UI thread, so runOnUiThread runs the body at once.
	 */
	protected static void notifyCardCropped(final Activity norrilinActivity, final Bitmap bitmap, final boolean scanBackSide,
			final int cardType)
	{
		norrilinActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			    AppContext.getInstance().setTaskState(TaskState.FINISHED);
				norrilinActivity.finish();
				if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null)
					if(cardType == 0)
						NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(bitmap, scanBackSide);
					else
						NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingFinish(bitmap);
				AppContext.getInstance().setCroppingInProgress(false);
			}
		});
	}
	
	protected static void notifyOriginalCaptured(final Activity norrilinActivity, final Bitmap bitmap)
	{
		norrilinActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			    AppContext.getInstance().setTaskState(TaskState.FINISHED);
				norrilinActivity.finish();
				if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null)
					NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onOriginalCapture(bitmap);
				AppContext.getInstance().setCroppingInProgress(false);
			}
		});
	}
	
	protected static void notifyCroppingStart(Activity activity)
	{
	    // The flag is set on the calling thread before the listener callback is posted, so it is
	    // already true when onPreExecute returns.
	    AppContext.getInstance().setCroppingInProgress(true);
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null)
					NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardCroppingStart(activity);
			}
		});
	}
}
