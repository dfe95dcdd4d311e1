/*
 * Shows a portrait camera screen that reads a PDF417 barcode, draws the detected outline, and
 * hands the decoded text to the cropping listener held by the SDK controller. onCreate reads the
 * intent extras to set the licence, the recognizer settings and the overlays: a guide image, a
 * watermark, a flashlight button and an optional tap-to-start prompt. It then starts a one-second
 * countdown on a Handler, and when the countdown reaches zero the controller's PDF417 listener is
 * told. Recognition callbacks are counted: the fifth delivers the text, and when cropping is on,
 * the frame that arrives after the fourth is turned into a JPEG for CroppingTaskPDF417. The
 * handler, the countdown runnable and resultSent are static and shared with
 * ExitDialogClickListener, so they refer to the most recently created screen.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.task.CroppingTaskPDF417;
import com.norrilin.mobilesdk.util.Utils;
import com.microblink.geometry.Point;
import com.microblink.geometry.Quadrilateral;
import com.microblink.geometry.quadDrawers.QuadrilateralDrawer;
import com.microblink.hardware.SuccessCallback;
import com.microblink.image.Image;
import com.microblink.image.ImageListener;
import com.microblink.image.ImagePlane;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognitionType;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.RecognizerViewEventListener;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.QuadView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class CameraPDF417 extends Activity implements ImageListener, CameraEventsListener, RecognizerViewEventListener, ScanResultListener {
    private RecognizerView recognizerView;
    private Drawable flashlightOffDrawable;
    private Drawable flashlightOnDrawable;
    private ImageButton flashlightButton;
    /**
     * Flipped only after the camera reports that the torch change succeeded, so it follows the
     * real torch state and chooses the icon shown.
     */
    private boolean torchOn;
    private QuadView quadView;
    /**
     * Counts onScanningDone calls since the last onResume. At 4 one frame may be captured for
     * cropping, and at 5 the result is delivered.
     */
    private int scanCount = 0;
    /**
     * Ticks left, lowered by one on each run of countdownRunnable. Static, so all instances share
     * it.
     */
    static int countdown = 0;
    /**
     * Start value for both startCountdown and restartCountdown. With a 1000 ms delay per tick, 10
     * gives roughly ten seconds.
     */
    static int initialCountdown = 10;
    private static boolean countdownExpired = false;
    public static boolean showWatermark;
    /**
     * Limits onImageAvailable to one converted frame per resume. onResume clears it.
     */
    public static boolean imageProcessed = false;
    /**
     * Static so that finish, onBackPressed and ExitDialogClickListener can remove the pending
     * tick.
     */
    static Runnable countdownRunnable;
    private static boolean showInitialMessage = false;
    private static boolean flashlightEnabled = true;
    private static boolean cropBarcode = false;
    /**
     * Stays null until the first countdown starts, which is why onBackPressed and finish check it.
     * startCountdown creates it on the thread that calls it.
     */
    static Handler handler;
    /**
     * When true, finish does not report "NA".
     */
    static boolean resultSent = false;
    private static boolean showStatusBar = false;
    private static boolean showActionBar = false;
    /**
     * False while the initial prompt is showing. The first touch on the overlay sets it and starts
     * scanning.
     */
    private static boolean scanningEnabled = true;

    private View initialView;

    /**
     * The screen passed to the PDF417 listener when the countdown ends, so that listener can call
     * showExitDialog, pauseScanning or restartCountdown on it.
     */
    private static CameraPDF417 instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new screen reports its own result, or "NA", once.
        resultSent = false;
        Bundle extras = getIntent().getExtras();

        showStatusBar = extras.getBoolean("showStatusBar", false);
        showActionBar = extras.getBoolean("showActionBar", false);

        // Keeping the status bar sets only the hide-navigation layout flag and shows or hides the
        // action bar. Otherwise the title is removed and the window goes fullscreen.
        // requestWindowFeature has to run before setContentView further down, or Android throws.
        if (showStatusBar) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);

            ActionBar actionBar = getActionBar();

            if(showActionBar) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The quad view below is built with the host orientation, so the portrait lock is set
        // before either view is made.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recognizerView = new RecognizerView(this);

        // RecognizerSettings can be pre-initialized in intent
        if (extras != null) {
            try {
                // When the key is rejected the screen finishes. Because resultSent is still false,
                // finish reports "NA".
                recognizerView.setLicenseKey(extras.getString("EXTRAS_LICENSE_KEY"), extras.getString("EXTRAS_LICENSEE"));
            } catch (InvalidLicenceKeyException e) {
                e.printStackTrace();
                Toast.makeText(this, "Invalid licence key", Toast.LENGTH_SHORT).show();
                finish();
            }

            // The items are cast one by one because getParcelableArray returns a Parcelable[], and
            // casting that array straight to RecognizerSettings[] would fail at run time.
            Parcelable[] settingsArrayRaw = extras.getParcelableArray("EXTRAS_RECOGNIZER_SETTINGS_ARRAY");
            RecognizerSettings[] settingsArray = new RecognizerSettings[settingsArrayRaw.length];
            for (int i = 0; i < settingsArrayRaw.length; i++) {
                settingsArray[i] = (RecognizerSettings) settingsArrayRaw[i];
            }
            recognizerView.setRecognitionSettings(settingsArray);
        }

        // All listeners, the settings and the aspect mode are applied before create().
        recognizerView.setScanResultListener(this);
        recognizerView.setCameraEventsListener(this);
        recognizerView.setRecognizerViewEventListener(this);
        recognizerView.setImageListener(this);
        recognizerView.setAnimateRotation(true);
        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        recognizerView.create();
        setContentView(recognizerView);

        // Outline overlay, moved by onDisplayQuadrilateralObject and reset by onNothingDetected.
        quadView = new QuadView(this, null, new QuadrilateralDrawer(this), 0.15, 0.15, recognizerView.getHostScreenOrientation());
        recognizerView.addChildView(quadView, false);

        // Full-screen layer that holds the guide image, watermark, flashlight button and prompt.
        // It is attached over the camera view further down.
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rlp);

        // The guide image is optional. When present it is cast to BitmapDrawable, so it must be
        // one.
        Drawable pdfDrawable = Utils.getDrawablePDF417();

        if (pdfDrawable != null) {
            Bitmap bmp = ((BitmapDrawable) pdfDrawable).getBitmap();

            // place the bitmap into the ImageView that will be placed over the RecognizerView
            ImageView iv = new ImageView(this);
            iv.setImageBitmap(bmp);
            RelativeLayout.LayoutParams lpPdfImage = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lpPdfImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpPdfImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpPdfImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // top and bottom margins keep the barcode away from the screen edges
            int bottomAndTopMargin = dpToPixels(100);

            lpPdfImage.topMargin = bottomAndTopMargin;
            lpPdfImage.bottomMargin = bottomAndTopMargin;
            iv.setLayoutParams(lpPdfImage);
            // now add the ImageView to the main RelativeLayout
            relativeLayout.addView(iv);
        }

        // Missing boolean extras read as false, so the watermark, flashlight, cropping and prompt
        // are all off unless requested.
        showWatermark = extras.getBoolean("WATERMARK");

        if(showWatermark) {
            //Watermark
            TextView textViewWatermark = new TextView(recognizerView.getContext());
            textViewWatermark.setTextColor(Color.WHITE);
            textViewWatermark.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());

            RelativeLayout.LayoutParams lpWatermark = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            lpWatermark.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpWatermark.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpWatermark.setMargins(NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());

            textViewWatermark.setLayoutParams(lpWatermark);
            relativeLayout.addView(textViewWatermark);
        }

        flashlightEnabled = extras.getBoolean("FLASHLIGHT");

        //Flashlight
        if(flashlightEnabled && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashlightOffDrawable = Utils.getDrawableFlashlightOff();
            flashlightOnDrawable = Utils.getDrawableFlashlightOn();

            flashlightButton = new ImageButton(recognizerView.getContext());
            flashlightButton.setImageDrawable(flashlightOffDrawable);

            RelativeLayout.LayoutParams lpFlashlight = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            lpFlashlight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpFlashlight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpFlashlight.setMargins(NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());
            flashlightButton.setLayoutParams(lpFlashlight);
            flashlightButton.bringToFront();
            flashlightButton.setBackground(null);
            relativeLayout.addView(flashlightButton);
        }

        // Cropping turns on frame capture in onImageAvailable and keeps the screen open after the
        // text is delivered.
        cropBarcode = extras.getBoolean("canCropBarcode");
        recognizerView.addChildView(relativeLayout, false);

        // Set before the countdown starts, so the countdown listener always receives this screen.
        instance = this;

        showInitialMessage = extras.getBoolean("SHOWINITIALMESSAGE");

        if(showInitialMessage) {
            // Returning true consumes every touch on the overlay. After the first touch has
            // started scanning, later touches do nothing.
            relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (!scanningEnabled) {
                        scanningEnabled = true;
                        recognizerView.resumeScanning();
                        initialView.setVisibility(View.GONE);
                        startCountdown();
                    }

                    return true;
                }
            });

            // Scanning and the countdown stay stopped until the first touch. startCountdown is
            // then called from the touch listener instead of here.
            recognizerView.pauseScanning();
            scanningEnabled = false;

            // Card type 0 takes the non-2 branches, so the default prompt is "TAP TO FOCUS"
            // rotated 90 degrees.
            initialView = CameraPDF417.createInitialView(this, relativeLayout, 0);
        } else {
            startCountdown();
        }

    }

    /**
     * Builds the start prompt, centres it in relativeLayout and returns it so the caller can hide
     * it later. A descriptor from the controller takes precedence; next comes the controller's
     * message map; otherwise a default text chosen by cardType is used. When the map supplies no
     * text, card type 2 gets "ALIGN AND TAP" unrotated.
     */
    public static View createInitialView(Activity activity, RelativeLayout relativeLayout, int cardType){
        View alignAndTapView = null;
        InitialDescriptor initialDescriptor = NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();
        Map<String, Object> initialMessage = NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();

        if(initialDescriptor == null){
            alignAndTapView = new TextView(activity);
            RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The map must hold the "initialMessage" text and the four colour entries as Integers.
            // Unboxing a missing entry throws a NullPointerException.
            if(initialMessage != null && !initialMessage.isEmpty()){
                ((TextView) alignAndTapView).setText((String)initialMessage.get("initialMessage"));
                ((TextView) alignAndTapView).setTextSize(33);
                ((TextView) alignAndTapView).setTextColor(Color.WHITE);
                ((TextView) alignAndTapView).setPadding(60, 15, 60, 15);
                ((TextView) alignAndTapView).setGravity(Gravity.CENTER);

                if (cardType != 2){
                    ((TextView) alignAndTapView).setRotation(90);
                }

                alignAndTapView.setLayoutParams(tvlp);
                relativeLayout.addView(alignAndTapView, tvlp);

                int red = (Integer)initialMessage.get("backgroundColorRed");
                int green = (Integer)initialMessage.get("backgroundColorGreen");
                int blue = (Integer)initialMessage.get("backgroundColorBlue");
                int alpha = (Integer)initialMessage.get("backgroundColorAlpha");
                // For example, alpha 128 with red, green and blue 0 gives a half-transparent black
                // box behind the text.
                int color = Color.argb(alpha, red, green, blue);
                alignAndTapView.setBackgroundColor(color);
            }else{
                if (cardType == 2) {
                    ((TextView) alignAndTapView).setText("ALIGN AND TAP");
                    ((TextView) alignAndTapView).setTextSize(33);
                    ((TextView) alignAndTapView).setTextColor(Color.WHITE);
                    ((TextView) alignAndTapView).setPadding(60, 15, 60, 15);
                    ((TextView) alignAndTapView).setGravity(Gravity.CENTER);
                    alignAndTapView.setLayoutParams(tvlp);
                    relativeLayout.addView(alignAndTapView, tvlp);
                } else {
                    ((TextView) alignAndTapView).setText("TAP TO FOCUS");
                    ((TextView) alignAndTapView).setTextSize(33);
                    ((TextView) alignAndTapView).setTextColor(Color.WHITE);
                    ((TextView) alignAndTapView).setPadding(60, 15, 60, 15);
                    ((TextView) alignAndTapView).setGravity(Gravity.CENTER);
                    ((TextView) alignAndTapView).setRotation(90);
                    alignAndTapView.setLayoutParams(tvlp);
                    relativeLayout.addView(alignAndTapView, tvlp);
                }
            }

        }else{
            // A descriptor without a layout id is rejected with an IllegalArgumentException.
            if(initialDescriptor.getLayoutId() == null){
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");
            }
            RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Inflating with a null parent ignores the root's layout attributes, so the centring
            // from tvlp is what places the view.
            alignAndTapView = activity.getLayoutInflater().inflate(initialDescriptor.getLayoutId(), null);
            relativeLayout.addView(alignAndTapView, tvlp);
        }

        return alignAndTapView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        recognizerView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resumed screen needs five fresh results and may capture one new frame.
        imageProcessed = false;
        scanCount = 0;
        recognizerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recognizerView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        recognizerView.stop();
    }

    @Override
    protected void onDestroy() {
        // The camera view is torn down before the activity's own teardown.
        recognizerView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recognizerView.changeConfiguration(newConfig);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        // The handler is still null if the user goes back while the prompt is showing.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        finish();
    }

    @Override
    public void onScanningDone(BaseRecognitionResult[] baseRecognitionResults, RecognitionType recognitionType) {
        // Each call carries one recognition result. For the first four, scanning is resumed to
        // collect the next one.
        scanCount++;
        // the result is accepted only after several successful scans
        if (scanCount >= 5) {
            // Only the first result is used, and it is taken to be a PDF417 result.
            Pdf417ScanResult result = (Pdf417ScanResult) baseRecognitionResults[0];
            // End activity and return result to the SDK
            handler.removeCallbacks(countdownRunnable);
            // With no cropping listener set, nothing is delivered, resultSent stays false and the
            // screen stays open.
            if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null){
                NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish(result.getStringData());
                resultSent = true;
                // With cropping on, the screen stays open so the crop task started in
                // onImageAvailable can finish.
                if(!cropBarcode) {
                    finish();
                }
            }

        } else {
            recognizerView.resumeScanning();
        }

    }

    @Override
    public void onCameraPreviewStarted() {
        // Each click asks for the opposite of torchOn. The callback is posted to the UI thread
        // because it touches the button, and the state and icon change only when b reports
        // success.
        if(flashlightEnabled && recognizerView.isCameraTorchSupported()) {
            flashlightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recognizerView.setTorchState(!torchOn, new SuccessCallback() {
                        @Override
                        public void onOperationDone(final boolean b) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (b) {
                                        torchOn = !torchOn;
                                        if (torchOn) {
                                            flashlightButton.setImageDrawable(flashlightOnDrawable);
                                        } else {
                                            flashlightButton.setImageDrawable(flashlightOffDrawable);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStartupError(Throwable throwable) {

    }

    @Override
    public void onNotSupported(NotSupportedReason notSupportedReason) {
        Log.e("ERROR", "Not supported reason: " + notSupportedReason);
    }

    @Override
    public void onAutofocusFailed() {

    }

    @Override
    public void onAutofocusStarted(Rect[] rects) {

    }

    @Override
    public void onAutofocusStopped(Rect[] rects) {

    }

    @Override
    public void onNothingDetected() {
        // No barcode in view: the outline goes back to its default target and is shown as failed.
        quadView.setDefaultTarget();
        quadView.publishDetectionStatus(DetectionStatus.FAIL);
    }

    @Override
    public void onDisplayPointsOfInterest(List<Point> list, DetectionStatus detectionStatus) {
        quadView.publishDetectionStatus(detectionStatus);
    }

    @Override
    public void onDisplayQuadrilateralObject(Quadrilateral quadrilateral, DetectionStatus detectionStatus) {
        quadView.setNewTarget(quadrilateral);
        quadView.publishDetectionStatus(detectionStatus);
    }

    public int dpToPixels(int dp) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Converts dp using xdpi over the 160 default density, as in the onCreate margin example.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The tick runs every 1000 ms. Starting from 10, the tenth tick brings countdown to 0, calls
     * onCountdownFinished and does not repost, so ticking stops until restartCountdown. A PDF417
     * listener must be set on the controller by then.
     */
    private void startCountdown(){
        initialCountdown = 10;
        countdown = initialCountdown;
        countdownExpired = false;

        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if(countdown == 0) {
                    NorrilinAndroidMobileSDKController.getInstance().getPDF417Listener().onCountdownFinished(instance);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler = new Handler();
        handler.postDelayed(countdownRunnable, 1000);
     }

    /**
     * Every exit path comes through here: back, an invalid key, a finished scan and the exit
     * dialog. The pending tick is removed, and "NA" is reported to the cropping listener, if one is
     * set, when no result has been sent.
     */
    @Override
    public void finish() {
        super.finish();
        setResult(Activity.RESULT_CANCELED);
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if(!resultSent && NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null){
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onPDF417Finish("NA");
        }
    }

    /**
     * Lets the user leave; a PDF417Listener may call it from onCountdownFinished. The button
     * finishes this activity, which reports "NA".
     */
    public void showExitDialog() {
        // The listener receives this screen through its field before the dialog is shown.
        ExitDialogClickListener exitDialogClickListener = new ExitDialogClickListener();
        exitDialogClickListener.activity = this;
        new AlertDialog.Builder(this).setPositiveButton("Exit", exitDialogClickListener).show();
    }

    /**
     * Lets the PDF417 listener stop recognition while it deals with the end of the countdown.
     */
    public final void pauseScanning() {
        recognizerView.pauseScanning();
    }

    /**
     * Intended for use after the countdown has reached zero. If a tick is still pending, a second
     * chain starts and the count falls twice as fast.
     */
    public final void restartCountdown() {
        countdown = initialCountdown;
        handler.postDelayed(countdownRunnable, 1000);
        recognizerView.resumeScanning();
    }

    @Override
    public void onImageAvailable(Image image) {
        // Runs only while four results have been counted and the fifth has not arrived, and at
        // most once per resume. A format not listed in the switch still sets imageProcessed, so no
        // frame is cropped until the next resume.
        if(scanCount == 4 && !imageProcessed && cropBarcode) {
            imageProcessed = true;
            switch (image.getImageFormat()) {
                case ALPHA_8:
                    // ARGB_8888 bitmaps hold their pixels as R, G, B, A bytes, so each source
                    // format is first converted to that order before copyPixelsFromBuffer.
                    Bitmap bitmapGray = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    ImagePlane planeGray = image.getImagePlanes()[0];
                    ByteBuffer bufferGray = convertGrayToRgba(planeGray.getBuffer(), image.getWidth(), image.getHeight(), planeGray.getRowStride());
                    bitmapGray.copyPixelsFromBuffer(bufferGray);
                    ByteArrayOutputStream baosGray = null;
                    try {
                        baosGray = new ByteArrayOutputStream();
                        // Every branch encodes a JPEG at quality 100 and passes the bytes with the
                        // controller's width to CroppingTaskPDF417. Any failure is only logged.
                        bitmapGray.compress(Bitmap.CompressFormat.JPEG, 100, baosGray);
                        new CroppingTaskPDF417(this, baosGray.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                    } catch (Exception e) {
                        Log.e("Saving ALPHA image: {}", e.toString());
                    } finally {
                        try {
                            if (baosGray != null) {
                                baosGray.close();
                            }
                        } catch (IOException e) {
                            Log.e("Saving ALPHA image: {}", e.toString());
                        }
                    }
                    break;
                case BGRA_8888:
                    Bitmap bitmapBgra = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    ImagePlane planeBgra = image.getImagePlanes()[0];
                    ByteBuffer bufferBgra = convertBgraToRgba(planeBgra.getBuffer(), image.getWidth(), image.getHeight(), planeBgra.getRowStride(), planeBgra.getPixelStride());
                    bitmapBgra.copyPixelsFromBuffer(bufferBgra);

                    ByteArrayOutputStream baosBgra = null;
                    try {
                        baosBgra = new ByteArrayOutputStream();
                        bitmapBgra.compress(Bitmap.CompressFormat.JPEG, 100, baosBgra);
                        new CroppingTaskPDF417(this, baosBgra.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                    } catch (Exception e) {
                        Log.e("Saving BGRA image: {}", e.toString());
                    } finally {
                        try {
                            if(baosBgra != null) {
                                baosBgra.close();
                            }
                        } catch (IOException e) {
                            Log.e("Saving BGRA image: {}", e.toString());
                        }
                    }
                    break;
                case YUV_NV21:
                    // NV21 uses width × height luma bytes plus half that for interleaved VU. For
                    // 640 × 480 that is 307200 + 153600 = 460800 bytes.
                    byte[] yuvarr = new byte[image.getWidth() * image.getHeight() * 3/2];
                    image.getImagePlanes()[0].getBuffer()
                            .get(yuvarr);
                    int rowStride = image.getImagePlanes()[0].getRowStride();
                    // The same stride is given for the luma and VU planes, because NV21 chroma
                    // rows are as many bytes wide as luma rows.
                    YuvImage yuvimg = new YuvImage(yuvarr, ImageFormat.NV21, image.getWidth(), image.getHeight(), new int[] {rowStride, rowStride});
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        // Only the image's region of interest is encoded, not the whole frame.
                        yuvimg.compressToJpeg(image.getROI(), 100, baos);
                        new CroppingTaskPDF417(this, baos.toByteArray(), NorrilinAndroidMobileSDKController.getInstance().getWidth()).execute();
                    } catch (Exception e) {
                        Log.e("Saving YUV image: {}", e.toString());
                    } finally {
                        try {
                            if (baos != null) {
                                baos.close();
                            }
                        } catch (IOException e) {
                            Log.e("Saving YUV image: {}", e.toString());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Convert BGRA8888 buffer to RGBA8888 buffer with same width and height.
     *
     * @param original - original BGRA8888 buffer
     * @param width - original buffer width
     * @param height - original buffer height
     * @param rowStride - row stride of the original buffer
     * @param pixelStride - How many bytes span one pixel
     * @return RGBA8888 buffer with same width and height
     */
    private ByteBuffer convertBgraToRgba(final ByteBuffer original, final int width, final int height, final int rowStride, final int pixelStride) {
        // Example: source bytes B=10, G=20, R=30, A=255 are written as 30, 20, 10, 255.
        ByteBuffer dest = ByteBuffer.allocate(width * height * 4); // 4 components per pixel for RGBA8888
        original.rewind();

        for (int i = 0; i < height; ++i) {
            // We have to use rowStride instead of just width because of internal
            // padding of the original buffer which depends on original image width
            int rowPos = i * rowStride;
            original.position(rowPos);
            for (int j = 0; j < width; ++j) {
                byte blue = original.get();
                byte green = original.get();
                byte red = original.get();
                byte alpha = original.get();
                dest.put(red);
                dest.put(green);
                dest.put(blue);
                dest.put(alpha);
                // reposition the buffer according to the original pixel stride
                if (pixelStride > 1) {
                    // Four bytes were just read, so the jump is pixelStride − 4. It is zero when
                    // pixelStride is 4, and 4 bytes of padding are skipped when it is 8.
                    original.position(original.position() - 4 + pixelStride);
                }
            }
        }

        // Rewinding lets copyPixelsFromBuffer read from the first pixel.
        dest.rewind();

        return dest;
    }

    /**
     * Convert Alpha8 buffer to RGBA8888 buffer with same width and height.
     *
     * @param original - original Alpha8 buffer
     * @param width - original buffer width
     * @param height - original buffer height
     * @param rowStride - row stride of the original buffer
     * @return RGBA8888 buffer with same width and height
     */
    private ByteBuffer convertGrayToRgba(final ByteBuffer original, final int width, final int height, final int rowStride) {
        ByteBuffer dest = ByteBuffer.allocate(width * height * 4); // 4 components per pixel for RGBA8888
        original.rewind();

        for (int i = 0; i < height; ++i) {
            // We have to use rowStride instead of just width because of internal
            // padding of the original buffer which depends on original image width
            int rowPos = i * rowStride;
            original.position(rowPos);
            for (int j = 0; j < width; ++j) {
                // The grey value also fills alpha. The JPEG encoding that follows drops alpha, so
                // only the grey RGB survives.
                byte gray = original.get();
                dest.put(gray);
                dest.put(gray);
                dest.put(gray);
                dest.put(gray);
            }
        }

        dest.rewind();

        return dest;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {

    }
}
