/*
 * Checks Helpers on its own: the score-to-text table at its boundaries, and whether an
 * interstitial is requested depending on a stored timestamp. It also checks the sample size chosen
 * for a large photo and title shrinking on a dense screen.
 */
package com.syveno.v2.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resultTextsFollowTheScoreBounds() {
        // Pairs of score and expected text: 38 is the last score of class 1 and 39 the first of
        // class 2. Every score from 99 up, 101 included, maps to class 14.
        int[][] scoreClass = {{0, R.string.result_class_1}, {38, R.string.result_class_1}, {39, R.string.result_class_2},
                {50, R.string.result_class_3}, {90, R.string.result_class_10}, {98, R.string.result_class_13},
                {99, R.string.result_class_14}, {100, R.string.result_class_14}, {101, R.string.result_class_14}};
        for (int[] sc : scoreClass)
            assertEquals("score " + sc[0], sc[1], Helpers.getResultText(sc[0]));
    }

    @Test
    public void interstitialIsRequestedOnlyOutsideTheNoAdsIntervalAndAnUnfilledOneLetsTheCallerGoOn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A no-ads timestamp of now lies inside the interval, so no ad is requested and null comes
        // back.
        prefs.edit().putLong(Helpers.NO_ADS_INTERVAL_PREF, System.currentTimeMillis()).commit();
        assertNull(Helpers.requestInterstitialAd(app));

        // A timestamp older than NO_ADS_INTERVAL by one second puts the call outside the interval,
        // so an ad object is returned.
        prefs.edit().putLong(Helpers.NO_ADS_INTERVAL_PREF, System.currentTimeMillis() - Helpers.NO_ADS_INTERVAL - 1000).commit();
        InterstitialAd ad = Helpers.requestInterstitialAd(app);
        assertNotNull(ad);

        boolean[] ran = {false};
        // The ad has not loaded, so maybeShowInterstitial returns false and leaves the callback
        // unrun; the caller carries on itself.
        assertFalse(Helpers.maybeShowInterstitial(app, ad, () -> ran[0] = true));
        assertFalse(ran[0]);
    }

    @Test
    public void photoIsSampledByThePowerOfTwoThatKeepsItAboveTheTarget() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        // A 4000x3000 PNG written with desktop ImageIO; only its size matters here, and one bit
        // per pixel keeps the file small.
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_BYTE_BINARY), "png", photo);

        // 1000x750 stays above 400; 8 would give 500x375
        assertEquals(4, Helpers.getOptimalBitmapOptions(photo.getPath(), 400).inSampleSize);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void longTitleShrinksToTheSameShareOfItsSizeOnADenseScreen() {
        MainActivity a = MainActivityTest.launch();
        TextView title = (TextView) a.findViewById(R.id.titleText);
        title.setText("Fingerprint Love Test");
        float size = title.getTextSize();

        Helpers.fixFontSize(a, new int[]{R.id.titleText});

        // On xhdpi the title ends at 0.415 of its earlier size, within 0.01.
        assertEquals(size * 0.415f, title.getTextSize(), 0.01f);
    }
}
