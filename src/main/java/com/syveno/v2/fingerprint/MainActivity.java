/*
 * Runs the main screen of a two-name test. The user enters two names, which are saved in default
 * shared preferences and passed to FingerTestActivity, sometimes after an interstitial ad. The
 * returned score is stored under "finger", and onResume uses that key to decide whether to show
 * the saved names read-only or reset the inputs. Back closes the share overlay first, then shows
 * an exit overlay whose buttons schedule a reminder broadcast through AlarmManager before
 * finishing. onStart may show a one-time consent dialog, depending on the device's country and a
 * fixed cutoff time.
 */
package com.syveno.v2.fingerprint;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {

	// requests
    public static final int IMAGE_TEST_REQUEST = 624;
    public static final int DATE_TEST_REQUEST  = 625;
    public static final int NAME_TEST_REQUEST  = 626;
    /**
     * onActivityResult acts only on this request code, and stores the returned score under the
     * "finger" preference key.
     */
    public static final int FINGER_TEST_REQUEST  = 627;
    public static final int HEART_TEST_REQUEST  = 628;

    // menu items
    private static final int MENU_ABOUT_ITEM_ID = 0;

    /**
     * Intent extra key under which the launched test returns its integer score; onActivityResult
     * reads it with -1 as the default.
     */
    public static final String TEST_RESULT = "test_result";

    private SharedPreferences prefs     = null;

    // views
    private EditText editName1 = null;
    private EditText editName2 = null;
    private TextView resultStatus = null;

    private ImageButton calcButton  = null;

    /**
     * Static, so it is shared by every instance of this activity. The calculate button sets it
     * true, and startWithAd then overwrites it from the "startAd" setting before deciding whether
     * to show an ad.
     */
    private static boolean testRun = false;
    /**
     * Set in onCreate from the launching intent's "fromReminder" extra and forwarded to the test
     * activity. Being static, it keeps its last value for later instances whose intent lacks that
     * extra.
     */
    private static boolean fromReminder = false;

    private ImageButton imageRestart = null;
    private View imageRestartFrame     = null;

    private ImageButton imageFaceBookShare =null;
    private View        imageFaceBookShareFrame =null;

    private AdView       adBanner            = null;
    /**
     * Requested in onCreate, and again in onResume when null. startWithAd's runnable clears it
     * after launching the test, so each launch uses up one ad object.
     */
    private InterstitialAd interstitialAd = null;

    private String myHashCode = null;

    private Bitmap shotBmp = null;

    private View fbShareDialog = null;
    private Button postButton   = null;
    private Button cancelButton = null;
    private ImageView previewImage = null;
    private TextView  previewText = null;

    private ProgressBar progressBar = null;

    private int finalValue = -1;

    private int animCounter = 0;
    private float   rotation = 0.0f;
    private float  oldRotation = 0.0f;

    private View exitDialogView = null;

    // test for interstitial ad
    private void startWithAd(final Intent intent, final int requestCode){

        // Defaults to showing the ad. If the settings lookup throws, this true stays; otherwise
        // Boolean.parseBoolean gives false for any value other than a case-insensitive "true".
        testRun = true;

        try {
            testRun = Boolean.parseBoolean(com.appbrain.AppBrain.getSettings().get("startAd", "true"));
        }catch(Exception ex){
        }

        // Runs either right away or as the callback after the ad. It nulls the ad before
        // launching, so a shown interstitial is not reused and onResume requests a new one.
        final Runnable startTest = new Runnable(){
                                                    @Override
                                                    public void run() {
                                                        interstitialAd = null;
                                                        startActivityForResult(intent, requestCode);
                                                    }
                                                };

        // check if interstitial ad enabled
        if (testRun && (interstitialAd != null)) {
            // try to show ad
            if (!Helpers.maybeShowInterstitial(this, interstitialAd, startTest))
                startTest.run();
        }
        else{
            // run now
            startTest.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to come before any content is set, so it precedes
        // setContentView; calling it afterwards makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // AppBrain is initialized before its settings and ads objects are read, later in this
        // method and in startWithAd and onBackPressed.
        com.appbrain.AppBrain.init(this);

        interstitialAd = Helpers.requestInterstitialAd(this);

        // check lowres device for drawing opti
        Helpers.isLowDpi = getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW ||
                getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;

        // init ads
        adBanner = Helpers.InitAds(this, R.id.ad_main_view);

        // set fonts
        Helpers.setFont(this, new int[]{R.id.titleText,
                                        R.id.resultStatus,
                                        R.id.firstNameLabel,
                                        R.id.secondNameLabel,
                                        R.id.name1,
                                        R.id.name2,
                                        R.id.exit_label,
                                        R.id.exit_text,
                                        R.id.exit_alt
                                        }, getString(R.string.title_font));

        Helpers.fixFontSize(this, new int[]{R.id.titleText});

        resultStatus = (TextView) findViewById(R.id.resultStatus);

        com.appbrain.AppBrain.getAds().setUserData(com.appbrain.AppBrainUserData.create().
                addKeyword("love").
                addKeyword("dating").
                addKeyword("boyfriend").
                addKeyword("girlfriend").
                addKeyword("relationship"));

        // Runs on every layout pass of the title, but the tag set after the first resize turns
        // later passes into no-ops, so the text shrinks at most once. It measures the love_test
        // string with the view's paint, converts the bounds height with Helpers.dipToPixels, and
        // rescales when 0.8 of that exceeds twice the current text size. Example: a text size of
        // 40 px and a converted height of 120 give 96 > 80, so the new size is 40*40*2.1/120 = 28
        // px.
        findViewById(R.id.titleText).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int curW = v.getMeasuredWidth();
                int curH = v.getMeasuredHeight();

                // A non-null tag means an earlier pass already rescaled. A view whose measured
                // width is still zero is skipped until a later layout gives it a size.
                if (v.getTag() != null){
                    // do nothing here, text already resized
                }
                else
                if (curW > 0) {

                    if (v instanceof TextView) {

                        TextView textV = (TextView) v;

                        Paint p = textV.getPaint();

                        String text = MainActivity.this.getString(R.string.love_test);

                        Rect bounds = new Rect();
                        p.getTextBounds(text, 0, text.length(), bounds);

                        float font_size = textV.getTextSize();

                        // need to scale ?
                        float textH = Helpers.dipToPixels(MainActivity.this, bounds.height());

                        if (textH * 0.8 > font_size * 2) {

                            // resize by the 2.1 factor
                            textV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textV.getTextSize() * font_size * 2.1f / textH));

                            textV.setTag("RESIZED");

                        }
                    }
                }
            }
        });

        // base share text frame
        imageFaceBookShare          = (ImageButton) findViewById(R.id.resultFaceBookShare);
        imageFaceBookShareFrame     = findViewById(R.id.resultFaceBookShareFrame);

        imageRestart                = (ImageButton) findViewById(R.id.resultRestart);
        imageRestartFrame           = findViewById(R.id.resultRestartFrame);

        fbShareDialog               = findViewById(R.id.facebook_share_dialog);
        // The share overlay starts hidden. onBackPressed checks its visibility before anything
        // else, so Back closes it first.
        fbShareDialog.setVisibility(View.GONE);

        imageFaceBookShare.setOnClickListener(new View.OnClickListener() {

                                                  @Override
                                                  public void onClick(View v) {
                                                      new AppWallDialog(MainActivity.this).show();
                                                  }
                                              }
        );

        imageRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clear last results
                SharedPreferences.Editor e = prefs.edit();

                // Removes all five stored test scores plus the saved names. onResume's restore
                // condition then fails, and the inputs come back empty on the next resume.
                e.remove("image");
                e.remove("date");
                e.remove("name");
                e.remove("finger");
                e.remove("heart");

                e.remove("fingerName1");
                e.remove("fingerName2");

                // commit writes synchronously, so the removals are on disk before clearResult and
                // the UI reset run.
                e.commit();

                // clear finger test results
                FingerTestActivity.clearResult(prefs);

                // show name edits
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Mirrors the else branch of onResume, making the inputs editable again.
                        // Clearing both texts fires the text watcher, which disables the calculate
                        // button because both lengths are now zero.
                        editName1.setText("");
                        editName2.setText("");

                        editName1.setFocusable(true);
                        editName2.setFocusable(true);

                        editName1.setFocusableInTouchMode(true);
                        editName2.setFocusableInTouchMode(true);

                        editName1.setEnabled(true);
                        editName2.setEnabled(true);

                        resultStatus.setText(R.string.how_do_you_fit);
                    }
                });
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.calcProgressBar);

        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it later does
        // not shift other views.
        progressBar.setVisibility(View.INVISIBLE);

        // get dialogs widgets
        previewImage = (ImageView)findViewById(R.id.facebook_prevew_image);
        previewText  = (TextView)findViewById(R.id.facebook_prevew_text);

        postButton = (Button)findViewById(R.id.facebook_share_post);
        postButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both overlay buttons only hide it again; no other action is taken here.
                fbShareDialog.setVisibility(View.GONE);
            }
        });

        cancelButton = (Button)findViewById(R.id.facebook_share_cancel);
        cancelButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                fbShareDialog.setVisibility(View.GONE);
            }
        });

        // set test name listeners
        editName1 = (EditText)findViewById(R.id.name1);
        editName2 = (EditText)findViewById(R.id.name2);

        TextWatcher twatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The product of the two lengths is non-zero only when both names have at least
                // one character. For example, lengths 3 and 0 give 0 and disable the button, while
                // 3 and 5 give 15 and enable it.
                boolean canEnable = (editName1.getText().toString().length() * editName2.getText().toString().length()) !=0;
                calcButton.setEnabled(canEnable);
            }
        };

        // The watchers are attached before calcButton is looked up. This works only because no
        // text changes until the button field is assigned below.
        editName1.addTextChangedListener(twatcher);
        editName2.addTextChangedListener(twatcher);

        editName1.setFocusable(true);
        editName2.setFocusable(true);

        // control calculate button
        calcButton = (ImageButton)findViewById(R.id.resultCalcResultButton);

        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                testRun = true;

                // Locks the fields while the test runs. onResume later either redisplays them
                // read-only or unlocks them, depending on the stored score.
                editName1.setFocusable(false);
                editName2.setFocusable(false);

                String fingerName1 = editName1.getText().toString();
                String fingerName2 = editName2.getText().toString();

                SharedPreferences.Editor e = prefs.edit();
                // The names are persisted so onResume can show them again once a score other than
                // -1 has been stored under "finger".
                e.putString("fingerName1", fingerName1);
                e.putString("fingerName2", fingerName2);
                e.commit();

                // start the game
                Intent i = new Intent(MainActivity.this,FingerTestActivity.class);

                i.putExtra("fingerName1", fingerName1);
                i.putExtra("fingerName2", fingerName2);

                i.putExtra("fromReminder", fromReminder);

                // The request code lets onActivityResult recognise this test's result and store
                // its score.
                MainActivity.this.startWithAd(i, FINGER_TEST_REQUEST);
            }
        });

        // Starts disabled; only the text watcher or onResume's restore branch enables it.
        calcButton.setEnabled(false);

        // init exit dialog
        initExitDialog();

        // check extra (from reminder callee ?)
        if (getIntent() != null){
            // Overwritten only when the extra is present. Otherwise the static keeps the value
            // from an earlier launch, and the calculate listener reads it only at click time.
            if (getIntent().hasExtra("fromReminder")){
                fromReminder = getIntent().getBooleanExtra("fromReminder", false);
            }
        }

        ImageButton prankSettings = (ImageButton) findViewById(R.id.button_prank_settings);

        prankSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this,PrankActivity.class);

                i.putExtra("prankType",FingerTestActivity.PRANK_TYPE);
                i.putExtra("background", R.drawable.background_image_test);

                startActivity(i);
            }
        });
    }

    /**
     * Returns early when nothing has focus, since there is then no window token to hide the
     * keyboard from.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        View focusView = getCurrentFocus();
        if (focusView == null)   return;

        imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	/**
	 * Counts how many of the five stored scores are set, treating -1, the default for a missing
	 * key, as a test not taken. For example, if only "finger" holds 80, the result is 1.
	 */
	private int calcTestCnt(){
		
		int firstResult = prefs.getInt("image", -1);
		int secondResult = prefs.getInt("date", -1);
		int thirdResult = prefs.getInt("name", -1);
		int fingerResult = prefs.getInt("finger", -1);
        int heartResult = prefs.getInt("heart",-1);
		
		int testsRes[] = new int[]{firstResult,secondResult,thirdResult,fingerResult, heartResult};
		
		int cnt = 0;
		for(int res:testsRes){
			if (res != -1)
				++cnt;
		}
		
		return cnt;
	}

    @Override
    protected void onPause() {

        // The banner is paused here, resumed in onResume and destroyed in onDestroy, each guarded
        // because adBanner may be null.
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
	protected void onResume() {

        // startWithAd clears the interstitial after each launch, so a fresh one is requested
        // whenever the activity comes back.
        if (interstitialAd == null)
            interstitialAd = Helpers.requestInterstitialAd(this);

        if (adBanner != null)
            adBanner.resume();

        // restore names of a finished finger test
        if (prefs.contains("fingerName1") && prefs.contains("fingerName2") && prefs.contains("finger") && (prefs.getInt("finger",-1) != -1)) {

            // Restore branch: it runs only when both names and a "finger" score other than -1 are
            // stored. A stored -1, such as from a returned intent without a score extra, counts as
            // no finished test. onActivityResult runs before onResume, so a just-returned score is
            // already visible here.
            editName1.setText(prefs.getString("fingerName1", null));
            editName2.setText(prefs.getString("fingerName2", null));

            editName1.setFocusable(false);
            editName2.setFocusable(false);

            // The button stays enabled, so the same saved names can be run again while the fields
            // themselves are no longer focusable.
            calcButton.setEnabled(true);

        } else {

            editName1.setText("");
            editName2.setText("");

            editName1.setFocusable(true);
            editName2.setFocusable(true);

            editName1.setFocusableInTouchMode(true);
            editName2.setFocusableInTouchMode(true);

            editName1.setEnabled(true);
            editName2.setEnabled(true);

            // Empty texts leave nothing to calculate, so the button is disabled until both fields
            // have text again.
            calcButton.setEnabled(false);
        }
	
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
	
		if (requestCode == FINGER_TEST_REQUEST) {
			
			// A score is stored only when the launched activity returned an intent; any result
			// code is accepted.
			if (data != null){
				SharedPreferences.Editor e = prefs.edit();
				e.putInt("finger", data.getIntExtra(TEST_RESULT, -1));
				e.commit();
			}
		}	
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

        boolean exitDialogEnabled = true;

        try {
            // The exit overlay can be switched off through this setting. If the lookup throws, the
            // default true stays.
            exitDialogEnabled = Boolean.parseBoolean(com.appbrain.AppBrain.getSettings().get("ExitDialog", "true"));
        }
        catch(Exception ignored){}

        // check for fb share dialog active
        if (fbShareDialog.getVisibility() == View.VISIBLE) {
            fbShareDialog.setVisibility(View.GONE);
            // Returning here keeps this Back press from also opening the exit overlay or finishing
            // the activity.
            return;
        }

        // exit dialog enabled
        if (exitDialogView != null && exitDialogEnabled){

            // The first Back only shows the overlay. A second Back while it is visible schedules
            // the 30-day reminder and exits.
            if (exitDialogView.getVisibility() == View.VISIBLE) {
                setupReminder(LONG_TIME_REMIDER_DAYS);
                super.onBackPressed();
            }
            else
                showExitDialog();
        }
        else
            super.onBackPressed();
	}
	
	/**
	 * Shows "?" for -1, the marker used throughout for a test not taken.
	 */
	private void setTestResultText(int textId,int res){
		TextView tw = (TextView)findViewById(textId);
		if (res != -1)
			tw.setText(String.valueOf(res));
		else
			tw.setText("?");
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is about to show, so the size check keeps
		// the About item from being added twice.
		if (menu.size() == 0){
            menu.add(Menu.NONE, MENU_ABOUT_ITEM_ID, Menu.NONE, "About");
		}
	
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ABOUT_ITEM_ID){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("About");
			builder.setMessage(Helpers.readRawTextFile(this, R.raw.about));
			builder.setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button is wired, so this switch handles just that case.
                    switch(which){
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            });

			builder.show();
		}
		
		return super.onOptionsItemSelected(item);
	}

    private void initExitDialog(){

        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.title_font));

        // The overlay is part of the main layout and starts hidden; its visibility is what
        // onBackPressed tests to choose between showing it and exiting.
        exitDialogView = findViewById(R.id.exit_dialog);
        exitDialogView.setVisibility(View.GONE);

        // Being clickable, the overlay consumes taps, so they do not reach the name fields and
        // buttons beneath it.
        exitDialogView.setClickable(true);

        // three days button
        TPGButton button = (TPGButton)findViewById(R.id.reminderThreeDaysButton);

        button.setText(R.string.three_days);
        button.setTextScale(0.60f);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each overlay button schedules its own reminder length and then finishes the
                // activity.
                setupReminder(3);
                MainActivity.this.finish();
            }
        });

        // week button
        button = (TPGButton)findViewById(R.id.reminderWeekButton);
        button.setText(R.string.one_week);
        button.setTextScale(0.60f);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupReminder(7);
                MainActivity.this.finish();
            }
        });

        button = (TPGButton)findViewById(R.id.exitButton);
        button.setText(R.string.exit);

        button.setTextScale(0.65f);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain exit button uses the 30-day length, like the second Back press, so
                // setupReminder tags this broadcast and skips the cancel step.
                setupReminder(LONG_TIME_REMIDER_DAYS);
                MainActivity.this.finish();
            }
        });

        // change texts fonts to header font
        ((TPGButton)findViewById(R.id.reminderWeekButton)).setCustomTypeface(titleTypeface);
        ((TPGButton)findViewById(R.id.reminderThreeDaysButton)).setCustomTypeface(titleTypeface);
        ((TPGButton)findViewById(R.id.exitButton)).setCustomTypeface(titleTypeface);
    }

    private void showExitDialog(){

        // The fade-in is attached and started after the view becomes visible, so the overlay
        // animates in instead of appearing at once.
        Animation showAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // set visible
        exitDialogView.setVisibility(View.VISIBLE);

        exitDialogView.setAnimation(showAnim);
        exitDialogView.startAnimation(showAnim);
    }

    /**
     * setupReminder treats this length specially. It adds the "test30DaysExtra" flag to the
     * broadcast and does not cancel the pending alarm first.
     */
    private static final int LONG_TIME_REMIDER_DAYS = 30;

    public boolean isDebug() {
        // True when the app is built with the debuggable flag set; setupReminder uses it to
        // shorten the delay.
        return (getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void setupReminder(int inDays){

        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());

        // Debuggable builds fire after one minute, whatever inDays is.
        if (isDebug()){
            alarmTime.add(Calendar.MINUTE, 1);
        }
        else {
            // Calendar.add carries into the month and year fields, so adding 30 days near the end
            // of a year lands in the next year.
            alarmTime.add(Calendar.DAY_OF_YEAR, inDays);
        }

        AlarmManager alMan = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, ReminderAlarmReceiver.class);

        // Only 30-day reminders carry this flag. Because the PendingIntent is shared, a later
        // shorter reminder replaces the extras and drops it.
        if (inDays == LONG_TIME_REMIDER_DAYS)
        i.putExtra("test30DaysExtra", true);

        // Extras are not part of PendingIntent matching, so every reminder length resolves to the
        // same PendingIntent for this request code; FLAG_UPDATE_CURRENT gives it this call's extras.
        PendingIntent pendInt = PendingIntent.getBroadcast(this, 475940, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // cancel old alarms, if any & needed
        if (inDays != LONG_TIME_REMIDER_DAYS) {
            // For the 30-day case the cancel is skipped. AlarmManager.set with an equal
            // PendingIntent still replaces any earlier alarm.
            try {
                alMan.cancel(pendInt);
            } catch (Exception ignored) {
            }
        }

        // RTC does not wake the device; the broadcast is delivered when the device next wakes
        // after the set time.
        alMan.set(AlarmManager.RTC, alarmTime.getTimeInMillis(), pendInt);
    }

    // check for eu region, display "cookies" message
    @Override
    protected void onStart() {


        // 1st) Init EU countries list
        List<String> europeanCountriesList = new ArrayList<String>();

        // Entries are compared against the uppercased result of getUserCountry, which returns
        // lowercase codes, "none" or null.
        final String[] eu_countries_codes = {"BE", // Belgium
                "BG", // Bulgaria
                "CZ", // Czech Republic
                "DK", // Denmark
                "DE", // Germany
                "EE", // Estonia
                "IE", // Ireland
                "EL", // Greece
                "GR", // Greece (old code)
                "ES", // Spain
                "FR", // France
                "HR", // Croatia
                "IT", // Italy
                "CY", // Cyprus
                "LV", // Latvia
                "LT", // Lithuania
                "LU", // Luxembourg
                "HU", // Hungary
                "MT", // Malta
                "NL", // Netherlands
                "AT", // Austria
                "PL", // Poland
                "PT", // Portugal
                "RO", // Romania
                "SI", // Slovenia
                "SK", // Slovakia
                "FI", // Finland
                "SE", // Sweden
                "UK", // United Kingdom
                "GB"  // United Kingdom (ISO code)
        };

        // add eu countries
        for (String curCode: eu_countries_codes)
            europeanCountriesList.add(curCode);

        // 2nd) check for region
        String currentRegion = MainActivity.getUserCountry(this);


        // When this resource string is non-empty, it is used whatever the region, and the region
        // check below is skipped.
        String cookiesMessage = getString(R.string.cookies_message);

        // set date end
        final Calendar oldDate = Calendar.getInstance();
        // No message is shown until the current time passes this fixed cutoff.
        oldDate.set(2015,Calendar.SEPTEMBER,29);

        int msgID = R.string.cookies_message;

        // without a cookies message, fall back to the default one for EU or unknown regions
        if (cookiesMessage == null || cookiesMessage.length() <= 0) {
            // With an empty message resource, a known country outside the list suppresses the
            // dialog (-1), while a listed country or a null region uses the default message.
            // "none" uppercases to "NONE", which is not listed, so it also suppresses the dialog.
            if ((currentRegion != null) && (!europeanCountriesList.contains(currentRegion.toUpperCase())))
                msgID = -1;
            else
                msgID = R.string.cookies_default_message;
        }

        // check date expired
        if ((msgID != -1) && (System.currentTimeMillis() > oldDate.getTimeInMillis())) {

            // need to show message, only first time!
            final SharedPreferences runPrefs = getSharedPreferences("localPreferences", MODE_PRIVATE);

            // The flag is kept in a separate "localPreferences" file, so the restart button's
            // clearing does not touch it. It stays true until OK is pressed, so Cancel, or
            // dismissing the dialog, brings it back on every later onStart, including returns from
            // the test screen.
            if (runPrefs.getBoolean("isFirstRun", true)) {

                // show dialog !

                new AlertDialog.Builder(MainActivity.this).
                        setTitle("EU Consent").
                        setMessage(msgID).
                        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel finishes the activity without clearing the flag, so the
                                // dialog is shown again on the next start.
                                MainActivity.this.finish();
                            }
                        }).
                        setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK clears the flag, which stops the dialog from appearing
                                // on later starts.
                                runPrefs.edit().putBoolean("isFirstRun", false).commit();
                            }
                        }).
                        show();
            }
        }


        super.onStart();
    }

    /**
     * Prefers the SIM's country code, then the network's unless the phone is CDMA, and returns
     * either in lowercase. A phone-type device with neither gives "none". Devices reporting no
     * phone or SIP only get null, as does any exception thrown during the lookup.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // The length check rejects empty or malformed codes, so they fall through to the
            // network lookup.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }

            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_SIP) {
                // do nothing, no country could be obtained
            }
            else { // phone device, but country not available
                // Separates a phone with no readable country from a device without telephony,
                // which gets null.
                return "none";
            }
        }
        catch (Exception e) { e.printStackTrace(); }

        return null;
    }
}
