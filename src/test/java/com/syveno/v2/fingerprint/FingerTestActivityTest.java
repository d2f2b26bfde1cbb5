/*
 * Robolectric tests of the finger test screen, each reaching it the way the app does: names typed
 * on MainActivity, calculate pressed, and the recorded start intent used to build
 * FingerTestActivity. Finger holds are simulated by sending down and up touch events to an overlay
 * view, with main-looper time advanced between them. Calculate then waits until the count-up has
 * finished. Results and fingerprint choices go through default SharedPreferences, which several
 * tests seed or read directly. The static helpers are also used by PrankActivityTest.
 */
package com.syveno.v2.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FingerTestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Advances the main looper's clock by ms, running every task and animation frame due in that
     * span without waiting in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Calculate on the main screen with two names: the intent it starts the finger test with. */
    static Intent calculateOnMain(MainActivity main) {
        // When MainActivity has restored stored names it locks the fields, so typing is skipped
        // and the stored names are used.
        if (((EditText) main.findViewById(R.id.name1)).isFocusable()) {
            ((EditText) main.findViewById(R.id.name1)).setText("Anna");
            ((EditText) main.findViewById(R.id.name2)).setText("Ben");
        }
        main.findViewById(R.id.resultCalcResultButton).performClick();
        // The click starts the finger test for a result; the recorded intent carries the names and
        // is replayed to build the screen.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    static FingerTestActivity openFromMain() {
        return Robolectric.buildActivity(FingerTestActivity.class, calculateOnMain(MainActivityTest.launch())).setup().get();
    }

    static void touch(Activity a, int overlayId, int action) {
        // An event at (10, 10) with zero down and event times, sent straight to the overlay so its
        // touch handling runs as it would for a real finger.
        a.findViewById(overlayId).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /** Holds a finger on the panel for the given time, then lifts it. */
    static void hold(Activity a, int overlayId, long ms) {
        touch(a, overlayId, MotionEvent.ACTION_DOWN);
        // The scan depends on how long the finger stays down: 2200 ms is the hold the tests use
        // for a completed scan, while an up with no wait cancels it.
        idle(ms);
        touch(a, overlayId, MotionEvent.ACTION_UP);
    }

    /** Presses calculate and waits for the count-up and the closing fades to begin. */
    static int calculate(FingerTestActivity f) throws InterruptedException {
        View restartFrame = f.findViewById(R.id.resultRestartFrame);
        // The restart frame gets a new animation once the result is shown, so the current one is
        // kept to detect that change.
        Object before = restartFrame.getAnimation();
        f.findViewById(R.id.resultCalcResultButton).performClick();
        // Advances 3100 ms of looper time at once before polling begins.
        idle(3100);
        // Each round sleeps 50 ms of real time and advances the looper by 50 ms, for up to 20
        // seconds of real time; the assertion after the loop fails if no new animation appeared.
        long end = System.nanoTime() + 20_000_000_000L;
        while (restartFrame.getAnimation() == before && System.nanoTime() < end) {
            Thread.sleep(50);
            idle(50);
        }
        assertNotSame("calculation did not finish", before, restartFrame.getAnimation());
        // The number shown at the end is the result, parsed as an int, so it must be plain digits.
        return Integer.parseInt(text(f, R.id.resultCalcText));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Index in fp_01..fp_23 of the fingerprint an image view shows, or -1. */
    private int printIndex(ImageView view) {
        Drawable shown = view.getDrawable();
        // Anything other than a bitmap, such as an empty image view, yields -1.
        if (!(shown instanceof BitmapDrawable))
            return -1;
        for (int i = 0; i < 23; i++) {
            // Drawables are looked up by name, so i = 0 finds fp_01 and i = 22 finds fp_23. Pixels
            // are compared with sameAs, and the first identical print wins.
            int id = app.getResources().getIdentifier(String.format("fp_%02d", i + 1), "drawable", app.getPackageName());
            if (((BitmapDrawable) app.getDrawable(id)).getBitmap().sameAs(((BitmapDrawable) shown).getBitmap()))
                return i;
        }
        return -1;
    }

    @Test
    public void heldFingersAreScannedAndEarlyLiftsAreNot() {
        FingerTestActivity f = openFromMain();
        View calc = f.findViewById(R.id.resultCalcResultButton);
        assertEquals("Anna" + app.getString(R.string.your_fingerprint), text(f, R.id.firstFingerLabel));
        assertFalse(calc.isEnabled());

        // lifted before the scan has run: cancelled
        touch(f, R.id.left_overlay, MotionEvent.ACTION_DOWN);
        // The beam appears on touch down, before any scan has finished.
        assertEquals(View.VISIBLE, f.findViewById(R.id.left_finger_beam).getVisibility());
        touch(f, R.id.left_overlay, MotionEvent.ACTION_UP);
        // Three seconds pass after the early lift, longer than a full hold, so a scan that had not
        // been cancelled would show by now.
        idle(3000);
        assertEquals(View.GONE, f.findViewById(R.id.left_finger_beam).getVisibility());

        hold(f, R.id.right_overlay, 2200);
        assertEquals(View.GONE, f.findViewById(R.id.right_finger_beam).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.scanning_text).getVisibility());
        // One scanned finger is not enough to turn calculate on.
        assertFalse(calc.isEnabled());

        hold(f, R.id.left_overlay, 2200);
        assertTrue(calc.isEnabled());
        // The left panel's animation keeps its final state after it ends.
        assertTrue(f.findViewById(R.id.left_bck_panel).getAnimation().getFillAfter());
        int left = printIndex((ImageView) f.findViewById(R.id.left_finger_image));
        int right = printIndex((ImageView) f.findViewById(R.id.right_finger_image));
        assertTrue(left >= 0 && right >= 0);
        // The two fingers must show different prints.
        assertNotEquals(left, right);
    }

    static void scanBoth(FingerTestActivity f) {
        // Scans left, then right, each with a full 2200 ms hold, which enables calculate.
        hold(f, R.id.left_overlay, 2200);
        hold(f, R.id.right_overlay, 2200);
    }

    @Test
    public void calculateShowsACachedResultWithItsClassThenShareAndRestart() throws Exception {
        FingerTestActivity f = openFromMain();
        scanBoth(f);

        int result = calculate(f);

        assertTrue(result >= 0 && result <= 100);
        // Calculate stores the shown score under FINGER_PREF_KEY.
        assertEquals(result, prefs.getInt(FingerTestActivity.FINGER_PREF_KEY, -1));
        assertEquals(app.getString(Helpers.getResultText(result)), text(f, R.id.fingerprintStatus));
        assertNotNull(f.findViewById(R.id.resultFaceBookShareFrame).getAnimation());

        // without a new scan the cached result comes again
        int cached = result == 50 ? 51 : 50;
        prefs.edit().putInt(FingerTestActivity.FINGER_PREF_KEY, cached).commit();
        assertEquals(cached, calculate(f));
    }

    @Test
    public void backReturnsTheResultWhichMainKeepsAndTheFingerScreenRestores() throws Exception {
        // Main is driven through its controller so it can be stopped while the finger screen
        // covers it and restarted afterwards.
        ActivityController<MainActivity> mainController = MainActivityTest.start();
        MainActivity main = mainController.get();
        Intent request = calculateOnMain(main);
        mainController.pause().stop();
        FingerTestActivity f = Robolectric.buildActivity(FingerTestActivity.class, request).setup().get();
        scanBoth(f);
        int result = calculate(f);
        int left = printIndex((ImageView) f.findViewById(R.id.left_finger_image));

        f.onBackPressed();

        assertTrue(f.isFinishing());
        ShadowActivity finger = shadowOf(f);
        assertEquals(result, finger.getResultIntent().getIntExtra(MainActivity.TEST_RESULT, -1));
        // Robolectric does not route results between activities, so the finger screen's result is
        // handed to main by hand.
        shadowOf(main).receiveResult(request, finger.getResultCode(), finger.getResultIntent());
        mainController.restart().resume();
        assertEquals(result, prefs.getInt("finger", -1));
        EditText name1 = (EditText) main.findViewById(R.id.name1);
        assertEquals("Anna", name1.getText().toString());
        // After a result the names stay filled in and the first field is locked.
        assertFalse(name1.isFocusable());
        assertTrue(main.findViewById(R.id.resultCalcResultButton).isEnabled());

        // Opening the finger screen again with the kept names restores the last result, its status
        // text with spaces turned into line breaks, and the same left print.
        FingerTestActivity again = Robolectric.buildActivity(FingerTestActivity.class, calculateOnMain(main)).setup().get();
        assertEquals(String.valueOf(result), text(again, R.id.resultCalcText));
        assertEquals(app.getString(Helpers.getResultText(result)).replace(" ", "\n"), text(again, R.id.fingerprintStatus));
        assertEquals(left, printIndex((ImageView) again.findViewById(R.id.left_finger_image)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.resultRestartFrame).getVisibility());
        // On the restored result the calculate button no longer takes clicks.
        assertFalse(again.findViewById(R.id.resultCalcResultButton).isClickable());
        // the shown result takes no new scan
        touch(again, R.id.right_overlay, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, again.findViewById(R.id.right_finger_beam).getVisibility());
    }

    /** Stores a shown result as back on the finger screen does, and opens the screen from main. */
    private FingerTestActivity openStored(int result) {
        // The stored print values 3 and 7 are the same zero-based indexes printIndex returns, so 3
        // shows fp_04.
        prefs.edit().putString("fingerName1", "Anna").putString("fingerName2", "Ben").putInt("finger", result)
                .putInt("lastFingerTest_left", 3).putInt("lastFingerTest_right", 7).putInt("lastFingerTest_result", result).commit();
        return openFromMain();
    }

    @Test
    public void restartClearsTheStoredResultAndScansAgain() {
        FingerTestActivity f = openStored(80);
        assertEquals(3, printIndex((ImageView) f.findViewById(R.id.left_finger_image)));

        f.findViewById(R.id.resultRestart).performClick();

        // Restart removes every one of these four keys.
        for (String key : new String[]{"lastFingerTest_left", "lastFingerTest_right", "lastFingerTest_result", "finger"})
            assertFalse(key, prefs.contains(key));
        assertEquals(app.getString(R.string.how_do_you_fit), text(f, R.id.fingerprintStatus));
        assertFalse(f.findViewById(R.id.resultCalcResultButton).isEnabled());
        assertEquals(View.VISIBLE, f.findViewById(R.id.left_bck_panel).getVisibility());
        // After restart the left image no longer matches any fp_ print.
        assertEquals(-1, printIndex((ImageView) f.findViewById(R.id.left_finger_image)));
        scanBoth(f);
        assertTrue(f.findViewById(R.id.resultCalcResultButton).isEnabled());
    }

    @Test
    public void sharePreviewPostsPhotoAndCaptionAndCancelOrBackCloseIt() {
        FingerTestActivity f = openStored(80);
        View overlay = f.findViewById(R.id.facebook_share_dialog);
        // For a score of 80 the caption ends with result_class_8.
        String preview = app.getString(R.string.finger_publish_text) + " 80%\n" + app.getString(R.string.this_means) + ": "
                + app.getString(R.string.result_class_8);

        f.findViewById(R.id.resultFaceBookShare).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(preview, text(f, R.id.facebook_prevew_text));
        assertNotNull(((ImageView) f.findViewById(R.id.facebook_prevew_image)).getDrawable());

        // Clears the log so the two ShareDialog entries written by posting are found at indexes 0
        // and 1.
        ShadowLog.clear();
        f.findViewById(R.id.facebook_share_post).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("caption: " + preview + "\n\n" + app.getString(R.string.facebook_feed_promo_text),
                ShadowLog.getLogsForTag("ShareDialog").get(0).msg);
        View content = f.findViewById(android.R.id.content);
        // The posted bitmap has the size of the activity's content view.
        assertEquals("bitmap: " + content.getWidth() + "x" + content.getHeight(), ShadowLog.getLogsForTag("ShareDialog").get(1).msg);

        f.findViewById(R.id.resultFaceBookShare).performClick();
        f.findViewById(R.id.facebook_share_cancel).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        f.findViewById(R.id.resultFaceBookShare).performClick();
        // Back with the preview open closes only the preview; the screen stays.
        f.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(f.isFinishing());
    }

    @Test
    public void withoutBothNamesTheFingerScreenCloses() {
        // Only the first name is given.
        Intent intent = new Intent(app, FingerTestActivity.class).putExtra("fingerName1", "Anna");
        assertTrue(Robolectric.buildActivity(FingerTestActivity.class, intent).setup().get().isFinishing());
    }
}
