/*
 * Drives the barcode scanning screen through Robolectric and checks what it reports, through the
 * recording listener, and what it shows, through the window's view tree. start builds a screen
 * with the given boolean flags and drops the "NA" it reports at startup, and scan hands it barcode
 * results. The frame builders produce camera Images of the fixture photo, and the main looper's
 * clock is advanced to fire the ten-second countdown. AsyncTask work runs inline, so only the
 * posted callbacks need the looper idled.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import static com.norrilin.mobilesdk.Fixtures.HEIGHT;
import static com.norrilin.mobilesdk.Fixtures.WIDTH;
import static com.norrilin.mobilesdk.Fixtures.photoPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.microblink.image.Image;
import com.microblink.image.ImageFormat;
import com.microblink.image.ImagePlane;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.recognition.RecognizerView;
import com.norrilin.mobilesdk.Fixtures;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.detect.InitialDescriptor;
import com.norrilin.mobilesdk.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The screen as the host builds it. The licence stand-in refuses the key, so each screen has
 * already reported "NA" and is finishing; scans and frames are handed in behind that, as the
 * camera library would hand them to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPDF417Test {
    private Fixtures.Listener listener;
    /**
     * The same process-wide instance the screen reads, so settings made in a test reach screens
     * started after them.
     */
    private final NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();

    @Before
    public void setUp() {
        listener = Fixtures.reset();
        // Background work of AsyncTasks runs on the calling thread; results still arrive through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the executor so the inline one does not carry over into other tests.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Each flag becomes a boolean extra set to true; an absent flag stays off.
     */
    private CameraPDF417 start(String... flags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPDF417.class)
                .putExtra("EXTRAS_LICENSE_KEY", "key")
                .putExtra("EXTRAS_LICENSEE", "licensee")
                .putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new Parcelable[] {new RecognizerSettings()});
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        CameraPDF417 screen = Robolectric.buildActivity(CameraPDF417.class, intent).setup().get();
        // remove drops only the first match, the one startup report, so NAs the test itself causes
        // remain.
        listener.calls.remove("pdf417 NA");
        return screen;
    }

    private static void scan(CameraPDF417 screen, int times) {
        for (int i = 0; i < times; i++) {
            // Each call is one recognition result carrying the text DL1234.
            screen.onScanningDone(new BaseRecognitionResult[] {new Pdf417ScanResult("DL1234")}, null);
        }
    }

    private static void waitSeconds(int seconds) {
        // Advances the main looper's clock, running every message due in that span, such as the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Depth-first, parent before children, including the root itself.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * First match in that order, or null when there is none.
     */
    private static <T extends View> T view(CameraPDF417 screen, Class<T> type) {
        List<T> found = views(screen.getWindow().getDecorView(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static TextView text(CameraPDF417 screen, String text) {
        for (TextView view : views(screen.getWindow().getDecorView(), TextView.class)) {
            // contentEquals compares the characters, so spanned and plain text both match.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    private static Image bgraFrame() {
        // Each row holds 200 pixels of 4 bytes plus 8 bytes of padding, 808 bytes in all, so the
        // screen must step by the row stride rather than by the width.
        int rowStride = WIDTH * 4 + 8;
        ByteBuffer buffer = ByteBuffer.allocate(rowStride * HEIGHT);
        int[] argb = photoPixels(true);
        for (int y = 0; y < HEIGHT; y++) {
            buffer.position(y * rowStride);
            for (int x = 0; x < WIDTH; x++) {
                int c = argb[y * WIDTH + x];
                // Bytes go in blue, green, red order with an opaque alpha of 255.
                buffer.put(new byte[] {(byte) Color.blue(c), (byte) Color.green(c), (byte) Color.red(c), (byte) 255});
            }
        }
        return new Image(ImageFormat.BGRA_8888, WIDTH, HEIGHT, new ImagePlane[] {new ImagePlane(buffer, rowStride, 4)}, new Rect(0, 0, WIDTH, HEIGHT));
    }

    private static Image grayFrame() {
        // One byte per pixel plus 4 bytes of row padding, 204 bytes a row.
        int rowStride = WIDTH + 4;
        ByteBuffer buffer = ByteBuffer.allocate(rowStride * HEIGHT);
        int[] argb = photoPixels(true);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The red channel serves as the gray level, 230 on the card and 30 on the
                // background; absolute puts leave the buffer position at 0.
                buffer.put(y * rowStride + x, (byte) Color.red(argb[y * WIDTH + x]));
            }
        }
        return new Image(ImageFormat.ALPHA_8, WIDTH, HEIGHT, new ImagePlane[] {new ImagePlane(buffer, rowStride, 1)}, new Rect(0, 0, WIDTH, HEIGHT));
    }

    @Test
    public void refusedLicenceKeyToastsAndReportsNA() {
        // No licence extras at all, and not built through start, so the startup NA is kept and
        // checked.
        CameraPDF417 screen = Robolectric.buildActivity(CameraPDF417.class, new Intent()
                .putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new Parcelable[0])).setup().get();
        assertEquals("Invalid licence key", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("pdf417 NA"), listener.calls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fifthScanReportsTheTextOnceAndStopsTheCountdown() {
        CameraPDF417 screen = start();
        RecognizerView recognizerView = view(screen, RecognizerView.class);
        // Scanning is paused before each of the first four results and must be running again after
        // each one, with nothing reported.
        for (int i = 0; i < 4; i++) {
            recognizerView.pauseScanning();
            scan(screen, 1);
            assertFalse(recognizerView.isScanningPaused());
        }
        assertEquals(List.of(), listener.calls);
        scan(screen, 1);
        // Ten seconds after the fifth result no countdown appears, so reporting the text also
        // stopped it.
        waitSeconds(10);
        assertEquals(List.of("pdf417 DL1234"), listener.calls);
    }

    @Test
    public void bgraFrameAtTheFourthScanIsCroppedToTheControllersWidth() {
        controller.setWidth(300);
        CameraPDF417 screen = start("canCropBarcode");
        // A frame handed in after only three results starts nothing; no callback follows it.
        scan(screen, 3);
        screen.onImageAvailable(bgraFrame());
        assertEquals(List.of(), listener.calls);
        scan(screen, 1);
        // The frame after the fourth result is the one cropped once the fifth result arrives.
        screen.onImageAvailable(bgraFrame());
        scan(screen, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "pdf417 DL1234", "card back=false"), listener.calls);
        assertEquals(300, listener.card.getWidth());
        // The 120x80 card resized to width 300 keeps its 3:2 aspect, so its height is 200, with 3
        // pixels of slack.
        assertEquals(200, listener.card.getHeight(), 3);
    }

    @Test
    public void grayFrameIsCroppedAtTheCropsOwnSize() {
        // Width stays 0 from reset, so the crop keeps its own size, 960x640 here, with the width
        // allowed 20 pixels of slack.
        CameraPDF417 screen = start("canCropBarcode");
        scan(screen, 4);
        screen.onImageAvailable(grayFrame());
        scan(screen, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "pdf417 DL1234", "card back=false"), listener.calls);
        assertEquals(640, listener.card.getHeight());
        assertEquals(960, listener.card.getWidth(), 20);
    }

    @Test
    public void backReportsNAOnceAlsoInALaterScreen() {
        scan(start(), 5);
        // Its own startup NA is removed by start, so the NA checked comes from the back press
        // alone.
        CameraPDF417 later = start();
        later.onBackPressed();
        assertEquals(List.of("pdf417 DL1234", "pdf417 NA"), listener.calls);
    }

    @Test
    public void exitDialogAfterTheCountdownReportsNAOnce() {
        // The listener answers the countdown by opening the exit dialog; pressing its positive
        // button leaves the screen.
        listener.exitOnCountdown = true;
        start();
        waitSeconds(10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("countdown", "pdf417 NA"), listener.calls);
    }

    @Test
    public void leavingWithoutACroppingListenerDoesNotCrash() {
        // With no cropping listener there is nowhere to report text, so only the countdown, which
        // goes to the PDF417 listener, is recorded.
        controller.setCardCroppingListener(null);
        listener.exitOnCountdown = true;
        start();
        waitSeconds(10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Also leaves a second screen by back press while the listener is still null.
        start().onBackPressed();
        assertEquals(List.of("countdown"), listener.calls);
    }

    @Test
    public void countdownFiresAfterTenSecondsRestartsAndStopsOnLeaving() {
        CameraPDF417 screen = start();
        // Nine seconds in, nothing; the tenth second fires the countdown with this screen as its
        // argument.
        waitSeconds(9);
        assertEquals(List.of(), listener.calls);
        waitSeconds(1);
        assertEquals(List.of("countdown"), listener.calls);
        assertSame(screen, listener.countdownScreen);
        screen.restartCountdown();
        waitSeconds(10);
        assertEquals(List.of("countdown", "countdown"), listener.calls);
        // A restarted countdown is dropped when the screen is left: ten seconds later only the
        // back press's NA has been added.
        screen.restartCountdown();
        screen.onBackPressed();
        waitSeconds(10);
        assertEquals(List.of("countdown", "countdown", "pdf417 NA"), listener.calls);
    }

    @Test
    public void initialPromptPausesScanningUntilTheFirstTap() {
        // Reset cleared initialMessage and the descriptor, so the prompt shows its default text.
        CameraPDF417 screen = start("SHOWINITIALMESSAGE");
        RecognizerView recognizerView = view(screen, RecognizerView.class);
        TextView prompt = text(screen, "TAP TO FOCUS");
        assertTrue(recognizerView.isScanningPaused());
        // While the prompt shows, scanning stays paused and the countdown does not run.
        waitSeconds(10);
        assertEquals(List.of(), listener.calls);
        ((View) prompt.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // After the touch on its parent, the prompt is gone, scanning runs and the ten-second
        // countdown starts.
        assertEquals(View.GONE, prompt.getVisibility());
        assertFalse(recognizerView.isScanningPaused());
        waitSeconds(10);
        assertEquals(List.of("countdown"), listener.calls);
    }

    @Test
    public void initialPromptTakesTheAppsLayoutThenItsMessage() {
        // The message map gives the prompt text and its background colour channels, each 0 to 255.
        controller.setInitialMessage(Map.of("initialMessage", "Align the card", "backgroundColorRed", 0,
                "backgroundColorGreen", 0, "backgroundColorBlue", 255, "backgroundColorAlpha", 128));
        controller.setInitialDescriptor(new InitialDescriptor(android.R.layout.simple_list_item_1));
        // With a descriptor set, its layout is inflated in place of the message; text1 belongs to
        // that platform layout.
        assertNotNull(start("SHOWINITIALMESSAGE").findViewById(android.R.id.text1));
        controller.setInitialDescriptor(null);
        TextView prompt = text(start("SHOWINITIALMESSAGE"), "Align the card");
        // Removing the descriptor brings back the message, shown on a background of argb(128, 0,
        // 0, 255).
        assertEquals(Color.argb(128, 0, 0, 255), ((ColorDrawable) prompt.getBackground()).getColor());
    }

    @Test(expected = IllegalArgumentException.class)
    public void initialLayoutWithoutAnIdIsRefused() {
        // A descriptor whose layout id is null makes starting the screen throw.
        controller.setInitialDescriptor(new InitialDescriptor(null));
        start("SHOWINITIALMESSAGE");
    }

    @Test
    public void overlayShowsGuideWatermarkAndAFlashlightThatSwitchesTheTorch() {
        // Declares a camera flash for the device; compare the last test, where FLASHLIGHT alone
        // shows no button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Bitmap guide = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The guide must be a BitmapDrawable; the screen's first ImageView shows this very bitmap.
        Utils.setDrawablePDF417(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), guide));
        Drawable on = new ColorDrawable(Color.YELLOW);
        Drawable off = new ColorDrawable(Color.GRAY);
        Utils.setDrawableFlashlightOn(on);
        Utils.setDrawableFlashlightOff(off);
        controller.setWatermark("Demo", 1, 2, 3, 4);
        controller.setFlashlightMargins(5, 6, 7, 8);
        CameraPDF417 screen = start("WATERMARK", "FLASHLIGHT");

        assertSame(guide, ((BitmapDrawable) view(screen, ImageView.class).getDrawable()).getBitmap());
        ViewGroup.MarginLayoutParams watermark = (ViewGroup.MarginLayoutParams) text(screen, "Demo").getLayoutParams();
        assertEquals(List.of(1, 2, 3, 4), List.of(watermark.leftMargin, watermark.topMargin, watermark.rightMargin, watermark.bottomMargin));
        ImageButton flashlight = view(screen, ImageButton.class);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) flashlight.getLayoutParams();
        assertEquals(List.of(5, 6, 7, 8), List.of(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));
        assertSame(off, flashlight.getDrawable());
        // The preview is reported as started before the taps, which then switch between the on and
        // off images.
        screen.onCameraPreviewStarted();
        flashlight.performClick();
        assertSame(on, flashlight.getDrawable());
        flashlight.performClick();
        assertSame(off, flashlight.getDrawable());
    }

    @Test
    public void barsFollowTheStatusAndActionBarOptions() {
        // Status and action bars both shown: the action bar exists and is visible.
        assertTrue(start("showStatusBar", "showActionBar").getActionBar().isShowing());
        // Status bar alone: the action bar exists but is hidden.
        assertFalse(start("showStatusBar").getActionBar().isShowing());
        CameraPDF417 fullscreen = start("FLASHLIGHT");
        assertNull(fullscreen.getActionBar());
        // Neither flag: there is no action bar and the window is fullscreen; FLASHLIGHT without a
        // declared camera flash adds no button.
        assertNotEquals(0, fullscreen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNull(view(fullscreen, ImageButton.class));
    }
}
