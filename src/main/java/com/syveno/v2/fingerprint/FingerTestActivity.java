/*
 * Runs a simulated two-finger compatibility test. Each finger panel must be held through a
 * 2-second scan animation that shows a randomly chosen fingerprint image. Once both are scanned,
 * the calculate button plays a shrink, blink and count-up sequence that reveals a score from 0 to
 * 100. The score is cached in default shared preferences under FINGER_PREF_KEY, so repeated
 * calculations reuse it until a finger is rescanned, and a prank setting can override it. Pressing
 * back reports the score to the caller and saves the fingerprint indices and score, which
 * restoreResult shows again on the next launch until restart clears them.
 */
package com.syveno.v2.fingerprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fields hold the whole test state. Each side has an animation-completed flag and a scanned
 * flag, and an index into fp_resources (-1 until picked). calcProcess blocks finger touches while
 * a calculation runs or a result is shown, and finalValue is the shown score or -1.
 * fingerCalcResultButton and calcButton are looked up from the same view id, so enabling one
 * enables the other.
 */
public class FingerTestActivity extends Activity {
    /** Animation for left finger */
    private Animation leftBckPanelAnim = null;
    /** Animation for left finger bar */
    private Animation leftBeamAnim = null;
    /** Beam image view */
    private ImageView leftBeam = null;
    /** Image of a left finger */
    private ImageView leftImage = null;
    /** Flag if left animation complete */
    private boolean leftAnimCompleted = false;
    /** Flag if left finger scanned */
    private boolean leftScanned = false;
    /** Id of left finger fp image */
    private int leftFingerResId = -1;

    /** Animation for right finger */
    private Animation rightBckPanelAnim = null;
    /** Animation for right finger bar */
    private Animation rightBeamAnim = null;
    /** Beam image view */
    private ImageView rightBeam = null;
    /** Image of a right finger */
    private ImageView rightImage = null;
    /** Flag if right animation complete */
    private boolean rightAnimCompleted = false;
    /** Flag if right finger scanned */
    private boolean rightScanned = false;
    /** Id of right finger fp image */
    private int rightFingerResId = -1;

    /** Button with analyzer icon */
    private ImageButton fingerCalcResultButton = null;
    /** Animation for 'scanning' text */
    private Animation blinkingAnim = null;
    /** TextView with a status in it */
    private TextView resultStatus = null;
    /** Image button of calc state */
    private ImageButton calcButton = null;
    /** Flag if round calc translation started */
    private boolean calcProcess = false;
    /** ad view */
    private AdView bottomAd;
    /** Interstitial ad */
    private InterstitialAd interstitialAd = null;

    /** FaceBook button image */
    private ImageButton imageFaceBookShare;
    /** FaceBook button image frame */
    private View imageFaceBookShareFrame;
    /** Restart button image */
    private ImageButton imageRestart;
    /** Restart button image frame */
    private View imageRestartFrame;
    /** "Blinking" text indicator */
    private View blinkText;
    /** preference key to check test results */
    protected static final String FINGER_PREF_KEY = "lastFingerTest";
    /** Fingerprint images to pick from */
    private static int[] fp_resources = {R.drawable.fp_01, R.drawable.fp_02, R.drawable.fp_03, R.drawable.fp_04,
            R.drawable.fp_05, R.drawable.fp_06, R.drawable.fp_07, R.drawable.fp_08, R.drawable.fp_09, R.drawable.fp_10,
            R.drawable.fp_11, R.drawable.fp_12, R.drawable.fp_13, R.drawable.fp_14, R.drawable.fp_15, R.drawable.fp_16,
            R.drawable.fp_17, R.drawable.fp_18, R.drawable.fp_19, R.drawable.fp_20, R.drawable.fp_21, R.drawable.fp_22,
            R.drawable.fp_23};
    /** Value from reminder arrived */
    private boolean fromReminder = false;
    /** Screen shot */
    private Bitmap shotBmp = null;
    /** Share to facebook layout */
    private View fbShareDialog = null;
    /** Share to facebook 'post' button */
    private Button postButton = null;
    /** Share to facebook 'cancel' button */
    private Button cancelButton = null;
    /** facebook preview image */
    private ImageView previewImage = null;
    /** facebook preview text */
    private TextView previewText = null;

    /** FaceBook call back */
    private CallbackManager callbackManager;
    /** FaceBook share dialog */
    private ShareDialog shareDialog;

    /** Progress bar */
    private ProgressBar progressBar = null;

    /** Test result, -1 if none */
    private int finalValue = -1;

    /** Animation frame counter */
    private int animCounter = 0;

    /** Left finger panel */
    private View leftFingerPanel = null;
    /** Right finger panel */
    private View rightFingerPanel = null;

    /** preference manager */
    private SharedPreferences prefs = null;
    /** prank name for prank module */
    public static final String PRANK_TYPE = "fingerPrank";

    /**
     * Initial set up function
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, since window features must be
        // set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finger_test_layout);
        super.onCreate(savedInstanceState);

        // The banner and the interstitial are loaded up front. The interstitial may be used by the
        // calculate button or by back press, and onResume requests a new one whenever the field
        // has been cleared.
        bottomAd = Helpers.InitAds(this, R.id.ad_finger_view);
        interstitialAd = Helpers.requestInterstitialAd(this);

        Helpers.setFont(this, new int[]{R.id.titleText, R.id.fingerprintStatus, R.id.scanning_text, R.id.firstFingerLabel,
                        R.id.secondFingerLabel, R.id.resultCalcTextBlinking, R.id.resultCalcText},
                getString(R.string.title_font));
        Helpers.fixFontSize(this, new int[]{R.id.titleText});

        // The SDK is initialized before the callback manager and the share dialog are created. Of
        // the share outcomes, only an error gives the user feedback.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The error toast is posted through runOnUiThread so it is shown on the UI
                        // thread whichever thread reports the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "You need to install Facebook App to post!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

        // The reminder flag only matters when a cached score already exists; doCalc then jitters
        // that score slightly instead of repeating it exactly.
        if (getIntent() != null && getIntent().hasExtra("fromReminder")) {
            fromReminder = getIntent().getBooleanExtra("fromReminder", false);
        }

        // Both finger names are required. Without either one the activity closes at once, and the
        // return keeps the rest of setup from running.
        if (getIntent() == null || !(getIntent().hasExtra("fingerName1") && getIntent().hasExtra("fingerName2"))) {
            finish();
            return;
        }

        String fingerName1 = getIntent().getExtras().getString("fingerName1");
        String fingerName2 = getIntent().getExtras().getString("fingerName2");

        TextView firstFingerLabel = (TextView) findViewById(R.id.firstFingerLabel);
        // Each label is the passed name followed by a localized suffix string, first for the
        // user's finger and then for the partner's.
        firstFingerLabel.setText(fingerName1 + getString(R.string.your_fingerprint));
        TextView secondFingerLabel = (TextView) findViewById(R.id.secondFingerLabel);
        secondFingerLabel.setText(fingerName2 + getString(R.string.his_her_fingerprint));

        // One blink animation is shared by the scanning text of both panels, so whichever beam
        // finishes first cancels it.
        blinkingAnim = AnimationUtils.loadAnimation(FingerTestActivity.this, R.anim.anim_blink);

        fingerCalcResultButton = (ImageButton) findViewById(R.id.resultCalcResultButton);
        // Stays disabled until both panels report a completed scan followed by a finger release.
        fingerCalcResultButton.setEnabled(false);

        // Left finger animation support (overlay v animated bar)
        leftBeam = (ImageView) findViewById(R.id.left_finger_beam);
        leftImage = (ImageView)findViewById(R.id.left_finger_image);
        leftFingerPanel = findViewById(R.id.left_overlay);

        // Touch drives a small state machine per panel. A press starts a scan, a release before
        // the 2-second beam ends aborts it, a release after it ends marks the finger scanned, and
        // any other action hides the beam. Returning true consumes every event, which keeps the
        // gesture's later events coming to this panel.
        leftFingerPanel.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a calculation runs or a restored result is shown, touches are swallowed so
                // the fingerprints and score cannot change under the result.
                if (calcProcess) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Draws random indices until one differs from the right side's index, so the
                    // two panels never show the same print. With 23 images a retry is rare, and
                    // the initial -1 on the other side can never match.
                    do
                    {
                        leftFingerResId = new Random().nextInt(fp_resources.length);
                    }
                    while (leftFingerResId == rightFingerResId);
                    leftImage.setImageResource(fp_resources[leftFingerResId]);
                    // Rescanning a finger makes the calculate button wait for both sides again.
                    // Through clearPref it also drops the cached score, so the next calculation
                    // produces a new number.
                    fingerCalcResultButton.setEnabled(false);

                    clearPref();

                    // finger scan anim
                    leftBckPanelAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                    // The animation scales only the Y axis, from 1 to 0, about the panel's bottom
                    // edge (pivot at 1.0 of its height), so the back panel collapses downward over
                    // 2 seconds. fillAfter keeps it collapsed once the scan ends.
                    leftBckPanelAnim.setDuration(2000);
                    leftBckPanelAnim.setFillAfter(true); // hide missed part of image
                    leftBckPanelAnim.setFillBefore(true);
                    leftBckPanelAnim.setRepeatMode(Animation.REVERSE);
                    leftBckPanelAnim.setRepeatCount(0);
                    leftBckPanelAnim.setInterpolator(new LinearInterpolator());

                    View back = findViewById(R.id.left_bck_panel);
                    // Both flags are reset before the new animations start, so a release arriving
                    // mid-scan takes the abort branch.
                    leftAnimCompleted = false;
                    leftScanned = false;
                    back.setAnimation(leftBckPanelAnim);
                    back.startAnimation(leftBckPanelAnim);

                    leftBeam.setVisibility(View.VISIBLE);
                    leftBeam.setImageResource(R.drawable.scan_beam);
                    System.out.println("leftBeam - VISIBLE");
                    // h comes from Helpers.dipToPixels applied to the finger_beam_height integer.
                    // The beam translates 2 × h downward in the same 2 seconds as the panel
                    // collapse; for example, h = 120 moves it 240 down.
                    float h = Helpers.dipToPixels(FingerTestActivity.this, FingerTestActivity.this.getResources().getInteger(R.integer.finger_beam_height));
                    leftBeamAnim = new TranslateAnimation(0, 0, 0, h * 2.0f);
                    leftBeamAnim.setDuration(2000);
                    leftBeamAnim.setInterpolator(new LinearInterpolator());
                    // Without fillAfter the beam returns to its start position when the
                    // translation ends, and onAnimationEnd also sets it GONE.
                    leftBeamAnim.setFillAfter(false);
                    leftBeamAnim.setRepeatCount(0);
                    leftBeam.startAnimation(leftBeamAnim);

                    // The listener is attached within the same touch callback that started the
                    // animation, before the next frame draws it, so onAnimationStart still fires
                    // and shows the blinking text.
                    leftBeamAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation anim) { // Stop blinking here
                            // This only marks the timed scan as finished. The finger counts as
                            // scanned when it is lifted afterwards, in the second ACTION_UP
                            // branch.
                            leftAnimCompleted = true;
                            leftBeam.setVisibility(View.GONE);
                            blinkingAnim.cancel();
                            View scanText = FingerTestActivity.this.findViewById(R.id.scanning_text);
                            scanText.clearAnimation();
                            scanText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        @Override
                        public void onAnimationStart(Animation anim) {
                            View scanText = FingerTestActivity.this.findViewById(R.id.scanning_text);
                            scanText.setVisibility(View.VISIBLE);
                            scanText.startAnimation(blinkingAnim);
                        }
                    });

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && !leftAnimCompleted) { // Stop scan
                    // Aborting cancels both animations. The null checks cover a release that
                    // arrives without an earlier press on this panel.
                    if (leftBckPanelAnim != null) {
                        leftBckPanelAnim.cancel();
                    }
                    if (leftBeamAnim != null) {
                        leftBeamAnim.cancel();
                    }
                    leftBeam.setVisibility(View.GONE);
                    leftBeam.setImageBitmap(null);
                    System.out.println("leftBeam - GONE");
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        && leftAnimCompleted) {
                    // A release after the beam has finished counts the finger as scanned. The
                    // button is enabled only if the other side is already scanned too.
                    leftScanned = true;
                    fingerCalcResultButton.setEnabled(leftScanned && rightScanned);
                }
                else {
                    // Any other action, such as a move or cancel, just hides the beam view and
                    // leaves the completion flags untouched.
                    System.out.println("Other event");
                    leftBeam.setVisibility(View.GONE);
                    System.out.println("leftBeam - GONE");
                }
                return true;
            }
        });

        // Right finger animation support (overlay v animated bar)
        rightBeam = (ImageView) findViewById(R.id.right_finger_beam);
        rightImage = (ImageView)findViewById(R.id.right_finger_image);
        rightFingerPanel = findViewById(R.id.right_overlay);

        // The right panel mirrors the left one. Its picks are kept distinct from leftFingerResId,
        // and it has its own completion and scanned flags.
        rightFingerPanel.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (calcProcess) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    do
                    {
                        rightFingerResId = new Random().nextInt(fp_resources.length);
                    }
                    while ( rightFingerResId == leftFingerResId);
                    rightImage.setImageResource(fp_resources[rightFingerResId]);
                    fingerCalcResultButton.setEnabled(false);

                    clearPref();

                    // finger scan anim
                    rightBckPanelAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                    rightBckPanelAnim.setDuration(2000);
                    rightBckPanelAnim.setFillAfter(true); // hide missed part of image
                    rightBckPanelAnim.setFillBefore(true);
                    rightBckPanelAnim.setRepeatMode(Animation.REVERSE);
                    rightBckPanelAnim.setRepeatCount(0);
                    rightBckPanelAnim.setInterpolator(new LinearInterpolator());

                    View back = findViewById(R.id.right_bck_panel);
                    rightAnimCompleted = false;
                    rightScanned = false;
                    back.setAnimation(rightBckPanelAnim);
                    back.startAnimation(rightBckPanelAnim);

                    rightBeam.setVisibility(View.VISIBLE);
                    rightBeam.setImageResource(R.drawable.scan_beam);
                    System.out.println("rightBeam - VISIBLE");
                    float h = Helpers.dipToPixels(FingerTestActivity.this, FingerTestActivity.this.getResources().getInteger(R.integer.finger_beam_height));
                    rightBeamAnim = new TranslateAnimation(0, 0, 0, h * 2.0f);
                    rightBeamAnim.setDuration(2000);
                    rightBeamAnim.setInterpolator(new LinearInterpolator());
                    rightBeamAnim.setFillAfter(false);
                    rightBeamAnim.setRepeatCount(0);
                    rightBeam.startAnimation(rightBeamAnim);

                    rightBeamAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation anim) { // Stop blinking here
                            rightAnimCompleted = true;
                            rightBeam.setVisibility(View.GONE);
                            blinkingAnim.cancel();
                            View scanText = FingerTestActivity.this.findViewById(R.id.scanning_text);
                            scanText.clearAnimation();
                            scanText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        @Override
                        public void onAnimationStart(Animation anim) {
                            View scanText = FingerTestActivity.this.findViewById(R.id.scanning_text);
                            scanText.setVisibility(View.VISIBLE);
                            scanText.startAnimation(blinkingAnim);
                        }
                    });

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && !rightAnimCompleted) { // Stop scan
                    if (rightBckPanelAnim != null) {
                        rightBckPanelAnim.cancel();
                    }
                    if (rightBeamAnim != null) {
                        rightBeamAnim.cancel();
                    }
                    rightBeam.setVisibility(View.GONE);
                    rightBeam.setImageBitmap(null);
                    System.out.println("rightBeam - GONE");
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        && rightAnimCompleted) {
                    // Either panel may finish last; the button is enabled by whichever release
                    // finds both scanned flags set.
                    rightScanned = true;
                    fingerCalcResultButton.setEnabled(leftScanned && rightScanned);
                }
                else {
                    System.out.println("Other event");
                    rightBeam.setVisibility(View.GONE);
                    System.out.println("rightBeam - GONE");
                }
                return true;
            }
        });

        blinkText = this.findViewById(R.id.resultCalcTextBlinking);
        imageFaceBookShare = (ImageButton)findViewById(R.id.resultFaceBookShare);
        imageFaceBookShareFrame = findViewById(R.id.resultFaceBookShareFrame);
        // The share and restart frames start invisible. They are faded in at the end of doCalc or
        // shown directly by restoreResult.
        imageFaceBookShareFrame.setVisibility(View.INVISIBLE);
        imageRestart = (ImageButton)findViewById(R.id.resultRestart);
        imageRestartFrame = findViewById(R.id.resultRestartFrame);
        imageRestartFrame.setVisibility(View.INVISIBLE);

        resultStatus = (TextView) findViewById(R.id.fingerprintStatus);

        // This is the same view as fingerCalcResultButton. Its click runs the calculation,
        // possibly after an interstitial.
        calcButton = (ImageButton)findViewById(R.id.resultCalcResultButton);
        calcButton.setOnClickListener( new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            public void onClick(View vv) {
                boolean showAd = true;
                try {
                    // The remote setting is read as text and parsed, so "false" turns the ad off.
                    // If reading it throws, showAd stays true.
                    showAd = Boolean.parseBoolean(AppBrain.getSettings().get("doCalcAd", "true"));
                } catch (Exception e) {
                }
                if (showAd) {
                    // When the helper returns false, no ad was shown and doCalc runs at once. When
                    // it returns true, the runnable is left to run doCalc, and the field is
                    // cleared so onResume requests a fresh ad.
                    if (!Helpers.maybeShowInterstitial(FingerTestActivity.this, interstitialAd, new Runnable() {
                        @Override
                            public void run() {
                                doCalc();
                            }
                        })) {
                        doCalc();
                    } else {
                        interstitialAd = null;
                    }
                } else {
                    doCalc();
                }
            }
        });
        calcButton.setEnabled(false);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The share panel is an overlay inside the layout. It stays hidden until the share button
        // is pressed, and a back press closes it first.
        fbShareDialog = findViewById(R.id.facebook_share_dialog);
        fbShareDialog.setVisibility(View.GONE);

        imageFaceBookShare.setOnClickListener ( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Builds the caption from the score and its description. For a score of 79 it is
                // the publish text, " 79%", a line break, then the meaning label and the string
                // from Helpers.getResultText(79). previewText and previewImage are assigned later
                // in onCreate, which works because this code runs only on a click.
                previewText.setText(getString(R.string.finger_publish_text) + " "
                        + finalValue + "%\n" +
                        getString(R.string.this_means) + ": " +
                        getString(Helpers.getResultText(finalValue)));

                // The screenshot of the content view is kept in shotBmp, so the post button shares
                // the same image the preview shows.
                shotBmp = Helpers.screenShot(getWindow().getDecorView().findViewById(android.R.id.content));
                previewImage.setImageBitmap(shotBmp);
                fbShareDialog.setVisibility(View.VISIBLE);
            }});

        progressBar = (ProgressBar)findViewById(R.id.calcProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        previewImage =  (ImageView)findViewById(R.id.facebook_prevew_image);
        previewText = (TextView)findViewById(R.id.facebook_prevew_text);

        postButton = (Button)findViewById(R.id.facebook_share_post);
        postButton.setOnClickListener ( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The posted caption is the preview text, two line breaks and a promo string.
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(shotBmp)
                        .setCaption(previewText.getText().toString() + "\n\n" + getString(R.string.facebook_feed_promo_text))
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                // canShow is checked for photo content, and a toast replaces the dialog when it
                // fails. The overlay is hidden in both cases.
                if (ShareDialog.canShow(SharePhotoContent.class))
                {
                    shareDialog.show(FingerTestActivity.this, content);
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "You need to install Facebook App to post!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                fbShareDialog.setVisibility(View.GONE);
            }});

        cancelButton = (Button)findViewById(R.id.facebook_share_cancel);
        cancelButton.setOnClickListener ( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                fbShareDialog.setVisibility(View.GONE);
            }});

        // Restart returns the screen to its state before scanning. Result views are hidden, the
        // status goes back to the prompt, both fingerprints are cleared and the panels become
        // clickable. calcProcess is released so touches are handled again.
        imageRestart.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                blinkText.clearAnimation();
                blinkText.setVisibility(View.INVISIBLE);
                imageFaceBookShareFrame.clearAnimation();
                imageFaceBookShareFrame.setVisibility(View.INVISIBLE);
                imageRestartFrame.clearAnimation();
                imageRestartFrame.setVisibility(View.INVISIBLE);
                resultStatus.clearAnimation();
                resultStatus.setVisibility(View.INVISIBLE);

                TextView resultCalcText = (TextView) findViewById(R.id.resultCalcText);
                resultCalcText.clearAnimation();
                resultCalcText.setVisibility(View.INVISIBLE);

                calcButton.clearAnimation();
                // The button stays disabled until both fingers are scanned again. It is made
                // clickable again because doCalc and restoreResult turn its clicks off.
                calcButton.setEnabled(false);
                calcButton.setClickable(true);

                View resultCalcIcon = FingerTestActivity.this.findViewById(R.id.result_calc_icon);
                resultCalcIcon.clearAnimation();
                resultCalcIcon.setVisibility(View.VISIBLE);

                resultStatus.clearAnimation();
                resultStatus.setVisibility(View.VISIBLE);
                resultStatus.setText(R.string.how_do_you_fit);

                // Only the scanned flags are reset here; each panel sets its completion flag
                // afresh on its next press.
                leftScanned = rightScanned = false;
                leftImage.setImageBitmap(null);
                rightImage.setImageBitmap(null);
                leftFingerPanel.setClickable(true);
                rightFingerPanel.setClickable(true);

                calcProcess = false;
                // The back panels stayed collapsed through fillAfter. Clearing their animations
                // and making them visible returns them to full size.
                View back = findViewById(R.id.left_bck_panel);
                back.clearAnimation();
                back.setVisibility(View.VISIBLE);
                back = findViewById(R.id.right_bck_panel);
                back.clearAnimation();
                back.setVisibility(View.VISIBLE);

                // With finalValue at -1 and the saved result removed, a back press reports no
                // result and the next launch restores nothing. The cached score under
                // FINGER_PREF_KEY stays until a finger is rescanned.
                finalValue = -1;
                clearResult(prefs);
            }
        });
        // Runs last because it needs prefs and every view field above to be assigned.
        restoreResult();
    }

    /**
     * Animates the calculation and shows the test result
     */
    protected void doCalc() {
        // Input is locked first. Both panels and the button stop taking clicks, and calcProcess
        // makes the touch listeners ignore events until restart.
        final TextView resultCalcText = (TextView) findViewById(R.id.resultCalcText);
        resultCalcText.clearAnimation();
        resultCalcText.setVisibility(View.INVISIBLE);

        resultStatus.clearAnimation();
        resultStatus.setVisibility(View.INVISIBLE);

        leftFingerPanel.setClickable(false);
        rightFingerPanel.setClickable(false);
        calcButton.setClickable(false);
        calcProcess = true;
        // The button shrinks to nothing about its centre over 3 seconds, while the icon does the
        // same and the status text fades out. The rest of the sequence is chained off this
        // animation's end.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setFillEnabled(true);
        scale.setDuration(3000);
        scale.setRepeatCount(0);
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // A fresh blink animation is loaded here instead of reusing blinkingAnim, which
                // the scan callbacks cancel.
                final Animation blinkAnimation = AnimationUtils.loadAnimation(FingerTestActivity.this, R.anim.anim_blink);

                // The timer task runs on a background thread, so all view work is posted with
                // runOnUiThread. The blink text started below plays during this 1.5-second wait.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() { @Override public void run() {
                    timer.cancel(); // one run: cancelling ends the Timer's thread
                    FingerTestActivity.this.runOnUiThread(new Runnable() { @Override public void run() {
                        // A cached score is reused, so repeated calculations for the same pair of
                        // scans give the same number.
                        int testRes = prefs.getInt(FINGER_PREF_KEY, -1);
                        if (testRes == -1) { // Generate random test result only here
                            Random random = new Random();
                            // The score is drawn from a normal distribution around 70 with a
                            // spread of 15 and truncated to an int. An integer from -2 to 3 is
                            // then added, and the result is clamped to 0..100. For example, a
                            // Gaussian draw of 0.5 gives (int) 77.5 = 77, plus nextInt 4 minus 2,
                            // which is 79. A draw of -5 gives -5 - 2 = -7, which is clamped to 0.
                            testRes = Math.max(0, Math.min(100,
                                    (int) (70.0 + random.nextGaussian() * 15.0) + (random.nextInt(6) - 2)));
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt(FINGER_PREF_KEY, testRes);
                            editor.commit();
                        }
                        else if (fromReminder) {
                            // Coming from a reminder, a cached score gets a small jitter with a
                            // spread of 2.5 and is clamped again. For example, 79 + 0.8 × 2.5 =
                            // 81. The jittered value is shown but not written back.
                            testRes = Math.max(0, Math.min(100, (int) (testRes + new Random().nextGaussian() * 2.5)));
                        }
                        // When the prank entry is enabled, its stored value replaces the score,
                        // falling back to the computed one if the value is absent. The cache is
                        // then set to -1, which reads the same as no cache, so the next
                        // calculation draws a new score.
                        if (prefs.getBoolean(PRANK_TYPE + ".res_1_enabled", false)) {
                            testRes = prefs.getInt(PRANK_TYPE + ".res_1_value", testRes);
                            PrankActivity.nextResult(FingerTestActivity.this, PRANK_TYPE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt(FINGER_PREF_KEY, -1);
                            editor.commit();
                        }
                        TextView resultCalcText = ((TextView)findViewById(R.id.resultCalcText));
                        // finalValue is assigned here, before the count-up timer below starts
                        // reading it.
                        resultCalcText.setText(String.valueOf(finalValue = testRes));

                        blinkText.clearAnimation();
                        blinkText.setVisibility(View.INVISIBLE);

                        // The button and the result text grow back from nothing over 3 seconds,
                        // about as long as the 30 count-up ticks take.
                        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scale.setFillAfter(true);
                        scale.setFillEnabled(true);
                        scale.setDuration(3000);
                        scale.setRepeatCount(0);

                        calcButton.setAnimation(scale);
                        calcButton.startAnimation(scale);

                        scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scale.setFillAfter(true);
                        scale.setFillEnabled(true);
                        scale.setDuration(3000);
                        scale.setRepeatCount(0);

                        resultCalcText.setAnimation(scale);
                        resultCalcText.startAnimation(scale);

                        // animCounter is shared with the timer runnable below and is changed only
                        // in code posted to the UI thread.
                        animCounter = 1;
                        final Timer resultTimer = new Timer();
                        resultTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run() {
                                FingerTestActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Counts up linearly with integer division over 30 ticks
                                        // of 100 ms. For finalValue 79 it shows 2 at tick 1, 39 at
                                        // tick 15 and 79 at tick 30. The post-increment leaves
                                        // animCounter at 31 after tick 30, which stops the timer.
                                        int textValue = Math.min(finalValue * animCounter++ / 30, finalValue);
                                        resultCalcText.setText(String.valueOf(textValue));
                                        if (animCounter > 30) {
                                            resultTimer.cancel();

                                            // After the count-up, the status fades in over 2.5
                                            // seconds with the score's description. The share and
                                            // restart frames share one fade with a 2.5-second
                                            // start offset, so they appear after the status.
                                            AlphaAnimation fs = new AlphaAnimation(0.0f, 1.0f);
                                            fs.setDuration(2500);
                                            fs.setInterpolator(new DecelerateInterpolator());
                                            fs.setRepeatCount(0);
                                            fs.setFillAfter(true);

                                            resultStatus.setText(Helpers.getResultText(finalValue));
                                            resultStatus.setAnimation(fs);
                                            resultStatus.startAnimation(fs);

                                            AlphaAnimation fs1 = new AlphaAnimation(0.0f, 1.0f);
                                            fs1.setDuration(2500);
                                            fs1.setStartOffset(2500);
                                            fs1.setInterpolator(new DecelerateInterpolator());
                                            fs1.setRepeatCount(0);
                                            fs1.setFillAfter(true);

                                            imageFaceBookShareFrame.setAnimation(fs1);
                                            imageFaceBookShareFrame.startAnimation(fs1);

                                            imageRestartFrame.setAnimation(fs1);
                                            imageRestartFrame.startAnimation(fs1);
                                        }
                                    }
                                });
                            }
                        }, 100, 100);
                    }});
                }}, 1500); // 1.5 s later show Result

                blinkText.setAnimation(blinkAnimation);
                blinkText.startAnimation(blinkAnimation);
            }
        });
        calcButton.setAnimation(scale);
        calcButton.startAnimation(scale);

        View resultCalcIcon = findViewById(R.id.result_calc_icon);
        ScaleAnimation scale1 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale1.setFillAfter(true);
        scale1.setFillEnabled(true);
        scale1.setDuration(3000);
        scale1.setRepeatCount(0);

        resultCalcIcon.setAnimation(scale1);
        resultCalcIcon.startAnimation(scale1);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(3000);
        alpha.setRepeatCount(0);
        alpha.setFillAfter(true);

        resultStatus.setAnimation(alpha);
        resultStatus.startAnimation(alpha);

    }

    /**
     * Clears finger test cached results
     */
    private void clearPref() {
        // Removes the cached score only when one is stored. An absent key and a stored -1 both
        // read as -1 and count as no cache.
        if (prefs.getInt(FINGER_PREF_KEY, -1) != -1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(FINGER_PREF_KEY);
            editor.commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // An open share overlay is closed first, and the back press goes no further.
        if (fbShareDialog.getVisibility() == View.VISIBLE) {
            fbShareDialog.setVisibility(View.GONE);
            return;
        }

        // The caller receives finalValue as the result, -1 if no calculation has finished. The
        // result is saved before any ad or finish.
        Intent intent = new Intent();
        intent.putExtra(MainActivity.TEST_RESULT, finalValue);
        setResult(RESULT_OK, intent);
        storeResult();

        boolean showAd = true;
        try
        {
            // Same remote-setting pattern as the calculate button, using "finishAd"; a failure
            // leaves showAd true.
            showAd = Boolean.parseBoolean(AppBrain.getSettings().get("finishAd", "true"));
        } catch (Exception e)
        {
        }
        if (showAd)
        {
            // If an ad was shown, its runnable finishes the activity later. Otherwise the default
            // back handling closes it now.
            if (!Helpers.maybeShowInterstitial(this, interstitialAd, new Runnable()
            {
                @Override
                public void run()
                {
                    finish();
                }
            }))
            {
                super.onBackPressed();
            }
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the shown fingerprints and result, or clears them if there is no result
     */
    private void storeResult()
    {
        // The three keys are only written together, which keeps restoreResult's all-three check
        // consistent. If any part is unknown, the whole set is removed instead.
        SharedPreferences.Editor editor = prefs.edit();
        if (leftFingerResId != -1 && rightFingerResId != -1 && finalValue != -1) {
            editor.putInt(FINGER_PREF_KEY + "_left", leftFingerResId);
            editor.putInt(FINGER_PREF_KEY + "_right", rightFingerResId);
            editor.putInt(FINGER_PREF_KEY + "_result", finalValue);
        }
        else {
            editor.remove(FINGER_PREF_KEY + "_left");
            editor.remove(FINGER_PREF_KEY + "_right");
            editor.remove(FINGER_PREF_KEY + "_result");
        }
        editor.commit();
    }

    /**
     * Shows a previously stored result screen, if one was saved
     */
    private void restoreResult() {
        // All three keys must exist and none may read -1. Otherwise the normal scan screen stays
        // as set up in onCreate.
        if (prefs.contains(FINGER_PREF_KEY + "_left")
            && prefs.contains(FINGER_PREF_KEY + "_right")
            && prefs.contains(FINGER_PREF_KEY + "_result")) {

            finalValue = prefs.getInt(FINGER_PREF_KEY + "_result", -1);
            if (finalValue == -1)
                return;
            leftFingerResId = prefs.getInt(FINGER_PREF_KEY + "_left", -1);
            if (leftFingerResId == -1)
                return;
            rightFingerResId = prefs.getInt(FINGER_PREF_KEY + "_right", -1);
            if (rightFingerResId == -1)
                return;
            // The stored values are indices into fp_resources, not drawable ids.
            leftImage.setImageResource(fp_resources[leftFingerResId]);
            rightImage.setImageResource(fp_resources[rightFingerResId]);

            // Shows the finished-result state. The panels stop taking clicks, the back panels are
            // hidden, and calcProcess is set so touches are ignored until restart.
            leftFingerPanel.setClickable(false);
            rightFingerPanel.setClickable(false);

            View back = findViewById(R.id.left_bck_panel);
            back.setVisibility(View.INVISIBLE);
            back = findViewById(R.id.right_bck_panel);
            back.setVisibility(View.INVISIBLE);
            calcProcess = true;

            // Every space in the description becomes a line break, so a two-word description shows
            // on two lines.
            String statusText = getString(Helpers.getResultText(finalValue)).replace(" ", "\n");
            resultStatus.setText(statusText);
            resultStatus.setVisibility(View.VISIBLE);

            imageFaceBookShareFrame.setVisibility(View.VISIBLE);
            imageRestartFrame.setVisibility(View.VISIBLE);
            TextView resultCalcText = (TextView) findViewById(R.id.resultCalcText);
            resultCalcText.setVisibility(View.VISIBLE);
            resultCalcText.setText(String.valueOf(finalValue));

            // The button is enabled but not clickable, so a restored result cannot be recalculated
            // before restart.
            calcButton.setEnabled(true);
            calcButton.setClickable(false);

            View resultCalcIcon = FingerTestActivity.this.findViewById(R.id.result_calc_icon);
            resultCalcIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the stored finger test result
     */
    public static void clearResult(SharedPreferences pref)
    {
        // Static so other screens can clear the saved result with their own preferences. It also
        // removes the "finger" key, but not the cached score under FINGER_PREF_KEY.
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(FINGER_PREF_KEY + "_left");
        editor.remove(FINGER_PREF_KEY + "_right");
        editor.remove(FINGER_PREF_KEY + "_result");
        editor.remove("finger");
        editor.commit();
    }

    /**
     * Standard override
     */
    @Override
    protected void onPause()
    {
        // The null check covers a banner that Helpers.InitAds did not provide; the same check
        // guards resume and destroy.
        if (bottomAd != null) {
            bottomAd.pause();
        }
        super.onPause();
    }

    /**
     * Standard override
     */
    @Override
    protected void onResume()
    {
        if (bottomAd != null) {
            bottomAd.resume();
        }
        // A null interstitial means the last one was handed to an ad call or none was loaded, so a
        // new request is made on resume.
        if (interstitialAd == null) {
            interstitialAd = Helpers.requestInterstitialAd(this);
        }
        super.onResume();
    }

    /**
     * Standard override
     */
    @Override
    protected void onDestroy()
    {
        if (bottomAd != null) {
            bottomAd.destroy();
        }
        super.onDestroy();
        Helpers.unbindDrawables(this.getWindow().getDecorView().findViewById(android.R.id.content));
    }
}
