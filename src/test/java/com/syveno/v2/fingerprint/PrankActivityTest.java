/*
 * Tests the prank settings screen, reached from the main screen's prank button, and its effect on
 * the next finger test. Its three slots are chained: checking a slot enables its seek bar and the
 * next slot's box, and unchecking the first clears and disables the slots after it. Back saves
 * each slot under fingerPrank.res_N_enabled and res_N_value. The next calculation shows slot 1's
 * value and moves the later slots up.
 */
package com.syveno.v2.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrankActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void chainedSlotsAreSavedOnBackAndTheNextCalculationUsesAndShiftsThem() throws Exception {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.button_prank_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrankActivity.class.getName(), intent.getComponent().getClassName());
        // The prank screen opens with FingerTestActivity's prank type and the test background
        // image.
        assertEquals(FingerTestActivity.PRANK_TYPE, intent.getStringExtra("prankType"));
        assertEquals(R.drawable.background_image_test, intent.getIntExtra("background", 0));
        PrankActivity p = Robolectric.buildActivity(PrankActivity.class, intent).setup().get();

        CheckBox[] box = {p.findViewById(R.id.prank_1_checkbox), p.findViewById(R.id.prank_2_checkbox), p.findViewById(R.id.prank_3_checkbox)};
        SeekBar[] bar = {p.findViewById(R.id.prank_1_seekBar), p.findViewById(R.id.prank_2_seekBar), p.findViewById(R.id.prank_3_seekBar)};
        assertEquals("1. " + app.getString(R.string.prank_slot), box[0].getText().toString());
        assertFalse(bar[0].isEnabled());
        assertFalse(box[1].isEnabled());
        assertEquals(app.getString(R.string.result_class_7), ((TextView) p.findViewById(R.id.prank_1_text)).getText().toString());

        box[0].setChecked(true);
        assertTrue(bar[0].isEnabled());
        assertTrue(box[1].isEnabled());
        assertFalse(box[2].isEnabled());
        box[1].setChecked(true);
        box[2].setChecked(true);
        assertTrue(bar[2].isEnabled());

        box[0].setChecked(false);
        // Unchecking slot 1 unchecks and disables slots 2 and 3.
        assertFalse(box[1].isChecked() || box[2].isChecked() || box[1].isEnabled() || box[2].isEnabled());

        box[0].setChecked(true);
        box[1].setChecked(true);
        bar[0].setProgress(90);
        bar[1].setProgress(30);
        // The label under slot 1 follows its bar: 90 gives result_class_10, the same text
        // getResultText gives for a score of 90.
        assertEquals(app.getString(R.string.result_class_10), ((TextView) p.findViewById(R.id.prank_1_text)).getText().toString());
        // Draws bar 1 into an off-screen bitmap so its drawing code runs with the new progress.
        bar[0].draw(new Canvas(Bitmap.createBitmap(bar[0].getWidth(), bar[0].getHeight(), Bitmap.Config.ARGB_8888)));

        p.onBackPressed();

        assertTrue(p.isFinishing());
        assertTrue(prefs.getBoolean("fingerPrank.res_1_enabled", false));
        assertEquals(90, prefs.getInt("fingerPrank.res_1_value", -1));
        // Slot 3 was unchecked before back, so it is saved as disabled.
        assertFalse(prefs.getBoolean("fingerPrank.res_3_enabled", true));

        FingerTestActivity f = FingerTestActivityTest.openFromMain();
        FingerTestActivityTest.scanBoth(f);
        // With slot 1 on at 90, the calculation shows 90 whatever the scans produced.
        assertEquals(90, FingerTestActivityTest.calculate(f));
        // The prank result is stored as -1 under FINGER_PREF_KEY rather than as the score.
        assertEquals(-1, prefs.getInt(FingerTestActivity.FINGER_PREF_KEY, 0));
        assertTrue(prefs.getBoolean("fingerPrank.res_1_enabled", false));
        // Slot 2's 30 has moved into slot 1, slot 2 is now off, and slot 3's value reads 50.
        assertEquals(30, prefs.getInt("fingerPrank.res_1_value", -1));
        assertFalse(prefs.getBoolean("fingerPrank.res_2_enabled", true));
        assertEquals(50, prefs.getInt("fingerPrank.res_3_value", -1));
    }

    @Test
    public void withoutPrankTypeThePrankScreenCloses() {
        // Built with no intent extras, so no prank type is given.
        PrankActivity p = Robolectric.buildActivity(PrankActivity.class).setup().get();
        assertTrue(p.isFinishing());
    }
}
