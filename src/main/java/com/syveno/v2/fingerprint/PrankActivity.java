/*
 * Lets the user set up to three chained results for one prank type: each has a check box that
 * turns it on, a seek bar for its value, and a label showing Helpers.getResultText for that value.
 * The type arrives as the "prankType" intent extra and prefixes every preference key, so each type
 * keeps its own "res_1" to "res_3" enabled and value entries in the default SharedPreferences.
 * onCreate loads those entries and wires the listeners. onBackPressed writes them back before
 * possibly showing an interstitial. nextResult, callable from elsewhere with only a Context,
 * shifts the saved results up one slot.
 */
package com.syveno.v2.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PrankActivity extends Activity {
    private AppCompatCheckBox prank1CheckBox;
    private TextThumbSeekBar prank1SeekBar;
    private TextView prank1Text;
    private AppCompatCheckBox prank2CheckBox;
    private TextThumbSeekBar prank2SeekBar;
    private TextView prank2Text;
    private AppCompatCheckBox prank3CheckBox;
    private TextThumbSeekBar prank3SeekBar;
    private TextView prank3Text;
    /**
     * Null until onCreate reads the extra; onBackPressed saves only when it is set, so a screen
     * opened without the extra finishes without touching preferences.
     */
    private String prankType = null;

    private InterstitialAd interstitialAd;
    /**
     * Stays null when onCreate takes the early finish branch, which is why each lifecycle method
     * checks it before resume, pause or destroy.
     */
    private AdView adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prank_activity);
        // Without a prank type there are no keys to read or write, so the else branch closes the
        // screen at once.
        if (getIntent() != null && getIntent().hasExtra("prankType")) {
            prankType = getIntent().getStringExtra("prankType");

            if (getIntent().hasExtra("background"))
                findViewById(R.id.prank_root).setBackgroundResource(getIntent().getIntExtra("background", R.drawable.background));

            adBanner = Helpers.InitAds(this, R.id.ad_prank_view);
            interstitialAd = Helpers.requestInterstitialAd(this);

            Helpers.setFont(this, new int[]{R.id.prank_title, R.id.prank_1_checkbox, R.id.prank_1_seekBar, R.id.prank_1_text, R.id.prank_2_checkbox, R.id.prank_2_seekBar, R.id.prank_2_text, R.id.prank_3_checkbox, R.id.prank_3_seekBar, R.id.prank_3_text}, getString(R.string.title_font));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            prank1CheckBox = (AppCompatCheckBox) findViewById(R.id.prank_1_checkbox);
            prank1SeekBar = (TextThumbSeekBar) findViewById(R.id.prank_1_seekBar);
            prank1Text = (TextView) findViewById(R.id.prank_1_text);
            prank2CheckBox = (AppCompatCheckBox) findViewById(R.id.prank_2_checkbox);
            prank2SeekBar = (TextThumbSeekBar) findViewById(R.id.prank_2_seekBar);
            prank2Text = (TextView) findViewById(R.id.prank_2_text);
            prank3CheckBox = (AppCompatCheckBox) findViewById(R.id.prank_3_checkbox);
            prank3SeekBar = (TextThumbSeekBar) findViewById(R.id.prank_3_seekBar);
            prank3Text = (TextView) findViewById(R.id.prank_3_text);

            // Keeps the chain intact: unchecking the first box also unchecks the second and third,
            // and the second box can be ticked only while the first is. The third box's enabled
            // state follows whether the second is already checked, so ticking the first box alone
            // does not unlock the third.
            prank1CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                prank1SeekBar.setEnabled(isChecked);
                prank1Text.setEnabled(isChecked);
                disableSeekBar(prank1SeekBar, isChecked);
                if (!isChecked) {
                    prank2CheckBox.setChecked(false);
                    prank3CheckBox.setChecked(false);
                }
                prank2CheckBox.setEnabled(isChecked);
                prank3CheckBox.setEnabled(prank2CheckBox.isChecked());
            });
            // The listener is attached first so a stored true runs the dependent enable logic. A
            // stored false does not change the box, so the setEnabled and disableSeekBar calls
            // after the seek bar's listener set the initial state.
            prank1CheckBox.setChecked(prefs.getBoolean(prankType + ".res_1_enabled", false));
            prank1CheckBox.setText("1. " + prank1CheckBox.getText());

            prank1SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    prank1Text.setText(Helpers.getResultText(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The listener is attached before the stored value is applied so the label follows the
            // restored progress; the defaults 75, 50 and 25 apply when nothing was saved for this
            // type.
            prank1SeekBar.setProgress(prefs.getInt(prankType + ".res_1_value", 75));
            prank1SeekBar.setEnabled(prank1CheckBox.isChecked());
            disableSeekBar(prank1SeekBar, prank1CheckBox.isChecked());

            prank2CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                prank2SeekBar.setEnabled(isChecked);
                prank2Text.setEnabled(isChecked);
                disableSeekBar(prank2SeekBar, isChecked);
                if (!isChecked)
                    prank3CheckBox.setChecked(false);
                prank3CheckBox.setEnabled(isChecked);
            });
            // Restored before the enabled check. A saved true while the first box is off is undone
            // on the next lines, and that setChecked(false) runs the listener, which also unchecks
            // and disables the third box.
            prank2CheckBox.setChecked(prefs.getBoolean(prankType + ".res_2_enabled", false));
            prank2CheckBox.setEnabled(prank1CheckBox.isChecked());
            if (!prank2CheckBox.isEnabled())
                prank2CheckBox.setChecked(false);
            prank2CheckBox.setText("2. " + prank2CheckBox.getText());
            prank2SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    prank2Text.setText(Helpers.getResultText(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            prank2SeekBar.setProgress(prefs.getInt(prankType + ".res_2_value", 50));
            prank2SeekBar.setEnabled(prank2CheckBox.isChecked());
            disableSeekBar(prank2SeekBar, prank2CheckBox.isChecked());

            prank3CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                prank3SeekBar.setEnabled(isChecked);
                prank3Text.setEnabled(isChecked);
                disableSeekBar(prank3SeekBar, isChecked);
            });
            // Same pattern for the last link: a stored true survives only if the second box is
            // checked, otherwise it is cleared here.
            prank3CheckBox.setChecked(prefs.getBoolean(prankType + ".res_3_enabled", false));
            prank3CheckBox.setEnabled(prank2CheckBox.isChecked());
            if (!prank3CheckBox.isEnabled())
                prank3CheckBox.setChecked(false);
            prank3CheckBox.setText("3. " + prank3CheckBox.getText());
            prank3SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    prank3Text.setText(Helpers.getResultText(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            prank3SeekBar.setProgress(prefs.getInt(prankType + ".res_3_value", 25));
            prank3SeekBar.setEnabled(prank3CheckBox.isChecked());
            disableSeekBar(prank3SeekBar, prank3CheckBox.isChecked());
        } else {
            finish();
        }
    }

    /**
     * Swaps the progress drawable for the enabled or disabled look while keeping the value. The
     * old drawable's bounds are copied onto the new one because a freshly loaded drawable has
     * empty bounds until the next layout. The cast requires the current progress drawable to be a
     * LayerDrawable, otherwise it throws ClassCastException.
     */
    public void disableSeekBar(SeekBar seekBar, boolean enabled)
    {
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        int icon = enabled ? R.drawable.seekbar_progress : R.drawable.seekbar_progress_disabled;
        Drawable seekBarProgress = ResourcesCompat.getDrawable(getResources(), icon, null);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        new ColorMatrixColorFilter(matrix);
        // The value is saved before it is zeroed so the restore afterwards is a real change, which
        // makes the bar apply it to the newly installed drawable.
        int save = seekBar.getProgress();
        // Set progress to zero before swapping the progress drawable
        seekBar.setProgress(0);
        Rect barBounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(seekBarProgress);
        seekBar.getProgressDrawable().setBounds(barBounds);
        //Go Back to original number
        seekBar.setProgress(save);

    }

    @Override
    protected void onResume() {
        if (adBanner != null)
            adBanner.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adBanner != null)
            adBanner.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null)
            adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Saves all six values under the type's keys. commit writes synchronously, so a later
        // onCreate or nextResult reads what was on screen.
        if (this.prankType != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(prankType + ".res_1_enabled", prank1CheckBox.isChecked());
            edit.putInt(prankType + ".res_1_value", prank1SeekBar.getProgress());
            edit.putBoolean(prankType + ".res_2_enabled", prank2CheckBox.isChecked());
            edit.putInt(prankType + ".res_2_value", prank2SeekBar.getProgress());
            edit.putBoolean(prankType + ".res_3_enabled", prank3CheckBox.isChecked());
            edit.putInt(prankType + ".res_3_value", prank3SeekBar.getProgress());
            edit.commit();
        }

        boolean showAppBrain = true;
        try {
            // Any value other than "true" (ignoring case) turns the interstitial off; if reading
            // the setting throws, the default true stands.
            showAppBrain = Boolean.parseBoolean(AppBrain.getSettings().get("prankAd", "true"));
        } catch (Exception e) {
        }

        if (showAppBrain) {
            // A true return means the helper has taken over closing, and the callback it receives
            // calls finish(); on false the normal back handling closes the screen.
            if (!Helpers.maybeShowInterstitial(PrankActivity.this, interstitialAd, () -> finish())) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Moves the saved second and third results into the first and second slots and resets the
     * third to off with value 50, discarding the old first result. Reads go to prefs, not the
     * pending editor, so each read sees the values from before this call. Example: slot 2 on/40
     * and slot 3 off/60 become slot 1 on/40, slot 2 off/60, slot 3 off/50. Missing entries read as
     * off and 50.
     */
    public static void nextResult(Context context, String prankType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(prankType + ".res_1_enabled", prefs.getBoolean(prankType + ".res_2_enabled", false));
        edit.putInt(prankType + ".res_1_value", prefs.getInt(prankType + ".res_2_value", 50));
        edit.putBoolean(prankType + ".res_2_enabled", prefs.getBoolean(prankType + ".res_3_enabled", false));
        edit.putInt(prankType + ".res_2_value", prefs.getInt(prankType + ".res_3_value", 50));
        edit.putBoolean(prankType + ".res_3_enabled", false);
        edit.putInt(prankType + ".res_3_value", 50);
        edit.commit();
    }
}
