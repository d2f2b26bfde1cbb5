/*
 * Static helpers shared by the app's screens: view animations and fonts, bitmap loading, network
 * and file checks, a score-to-title table, and ad loading and display. Images flow through
 * loadImage, which sizes the decode with getOptimalBitmapOptions and getSamplig and then rotates
 * the result by the EXIF orientation from readOrientation. Interstitials come from
 * requestInterstitialAd and are shown by maybeShowInterstitial, which shows the one passed in only
 * once it has loaded and then calls back. The class keeps mutable static state, isLowDpi and
 * skippedAds, so every caller in the process shares it.
 */
package com.syveno.v2.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class Helpers {

	/**
	 * Read by loadImage: when true, the decode target drops from 400 to 150 pixels per side.
	 */
	public static boolean isLowDpi = false;

	/**
	 * Counts the maybeShowInterstitial calls in rate -1 mode that showed nothing; it goes back to
	 * 0 only when the preloaded ad is shown.
	 */
	private static int skippedAds = 0;

	/**
	 * After this many counted misses in rate -1 mode, the preloaded ad is forced; it is also the
	 * bound of the 1-in-3 draw.
	 */
	private static final int ADS_SKIP_INTERVAL = 3;

	/**
	 * Preference key for a time stamp in milliseconds, compared against System.currentTimeMillis.
	 */
	public static final String NO_ADS_INTERVAL_PREF = "noAdsIntervalPref";

	/**
	 * Seventy seconds in milliseconds; requestInterstitialAd adds it to the time stored under
	 * NO_ADS_INTERVAL_PREF.
	 */
	public static final long NO_ADS_INTERVAL = 70 * 1000;

	/**
	 * Returns true only on the first call for a given key in a preferences file. Only the presence
	 * of the key matters, so the stored boolean is never read. commit writes synchronously before
	 * the method returns.
	 */
	public static boolean checkIfFirstTime(final SharedPreferences prefs, final String variableName) {
		if (prefs.contains(variableName))
			return false;

		// didn't check before, should check from now on
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(variableName, true);
		editor.commit();

		return true;
	}
	
	
	public static void showAnimatedMessage(final Activity activity, final int viewId) {
		// The sequence is a fade-in over 1.5 s, a 5 s hold timed by pauseTimer, then a fade-out
		// over 1.5 s; fillAfter keeps the final alpha between the steps.
		final AlphaAnimation fadein = new AlphaAnimation(0.0f , 1.0f );
        fadein.setFillAfter(true);
        fadein.setDuration(1500);
        fadein.setRepeatCount(0);

        final AlphaAnimation fadeout = new AlphaAnimation(1.0f , 0.0f );
        fadeout.setFillAfter(true);
        fadeout.setDuration(1500);
        fadeout.setRepeatCount(0);
        
        // One Timer serves each message. Once it is cancelled it cannot schedule again, which is
        // why the schedule call below catches IllegalStateException.
        final Timer pauseTimer = new Timer();
        
        final View view = activity.findViewById(viewId);
        view.setVisibility(View.VISIBLE);
        
        // A tap skips the hold: the pending timer is cancelled and the fade-out starts at once
        // with 500 ms. The shortened duration stays on this fadeout object.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				pauseTimer.cancel();
				fadeout.setDuration(500);
				v.startAnimation(fadeout);
			}
		});
        
        fadein.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// If the user tapped before the fade-in ended, pauseTimer is already cancelled and
				// schedule throws. The exception is ignored because the tap has already started
				// the fade-out.
				try {
					pauseTimer.schedule(new TimerTask() {			
						@Override
						public void run() {
							// One run is all: cancelling ends the Timer's thread.
							pauseTimer.cancel();
							// The TimerTask runs on the Timer's own thread, so the animation has
							// to be started on the UI thread.
							activity.runOnUiThread(new Runnable() {						
								@Override
								public void run() {
									view.startAnimation(fadeout);
								}
							});
						}
					}, 5000);
				} catch (IllegalStateException e) {}
			}
		});
        
        fadeout.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// fillAfter leaves the view at alpha 0, so it is made invisible and its animation
				// cleared; an invisible view no longer receives taps.
				view.setVisibility(View.INVISIBLE);
				view.clearAnimation();
			}
		});
        
        view.startAnimation(fadein);
	}

	/**
	 * Appends each throwable, with a time stamp, to stackDump.txt at the root of external storage,
	 * because the second FileOutputStream argument is true. Entries are separated by two blank
	 * lines. Any failure while writing is only printed and never rethrown.
	 */
	public static void saveStackToFile(Throwable e) {
		try {
			FileOutputStream fos = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/" + "stackDump.txt", true);
			PrintStream ps = new PrintStream(fos, true);
			Date D = new Date(System.currentTimeMillis());
			ps.println("Time: " + D.toLocaleString());
			e.printStackTrace(ps);
			ps.println("");
			ps.println("");
			ps.flush();
			ps.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only connections whose type name is WIFI or MOBILE, in any letter case, are checked; a
		// connection of any other type does not make the result true.
		NetworkInfo[] connections = connManager.getAllNetworkInfo();

		boolean hasWifi = false, hasMobile = false;
		for (NetworkInfo connection : connections) {
			if (connection.getTypeName().equalsIgnoreCase("WIFI")) {
				if (connection.isConnected())
					hasWifi = true;
			}
			if (connection.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (connection.isConnected())
					hasMobile = true;
			}

		}
		return hasWifi || hasMobile;
	}

	public static void fixScaleXY(final Activity activity, final int viewId,
			final float scaleX, final float scaleY) {

		View view = activity.findViewById(viewId);
		// A 1 ms animation with fill-after acts as a static transform. Its start and end scales
		// are equal, so the view is simply drawn scaled about its centre while its layout bounds
		// stay unchanged.
		ScaleAnimation scaleAnim = new ScaleAnimation(scaleX, scaleX, scaleY,
				scaleY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(1);
		scaleAnim.setFillEnabled(true);
		scaleAnim.setFillAfter(true);
		view.startAnimation(scaleAnim);
	}

	public static void fixOffsetXY(final Activity activity, final int viewId,
			final float offsetX, final float offsetY) {

		View view = activity.findViewById(viewId);
		// The offsets are absolute pixels; as with fixScaleXY, only the drawing moves, not the
		// layout position.
		TranslateAnimation translateAnim = new TranslateAnimation(
				0, offsetX, 0, offsetY);
		translateAnim.setDuration(1);
		translateAnim.setFillEnabled(true);
		translateAnim.setFillAfter(true);
		view.startAnimation(translateAnim);
	}
	
	public static void fixRotate(final Activity activity, final int viewId,
			final float degrees) {

		View view = activity.findViewById(viewId);
		// Rotates from 0 to the given degrees about the view's centre and holds the end angle.
		RotateAnimation rotateAnim = new RotateAnimation(0, degrees,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(1);
		rotateAnim.setFillEnabled(true);
		rotateAnim.setFillAfter(true);
		view.startAnimation(rotateAnim);
	}

	/**
	 * Moves two views horizontally in an endless loop, one pass every 2 s at constant speed; both
	 * ranges are based on fromView's on-screen x. With fromView at x 100 and offsetX 50, fromView
	 * shifts from +100 to +150 px from its own position and toView from +50 to +100. stopBeat ends
	 * the loop.
	 */
	public static void startBeat(final Activity activity, final int fromViewId,
			final int toViewId, final int offsetX) {
		final ImageView fromView = (ImageView) activity
				.findViewById(fromViewId);
		final ImageView toView = (ImageView) activity
				.findViewById(toViewId);

		final int[] location = { 0, 0 };
		fromView.getLocationOnScreen(location);

		TranslateAnimation fromAnim = new TranslateAnimation(
				location[0], location[0] + offsetX,
				0, 0);
		fromAnim.setRepeatMode(TranslateAnimation.ZORDER_TOP);
		fromAnim.setInterpolator(new LinearInterpolator());
		TranslateAnimation toAnim = new TranslateAnimation(
				location[0] - offsetX, location[0],
				0, 0);
		toAnim.setRepeatMode(TranslateAnimation.ZORDER_TOP);
		toAnim.setInterpolator(new LinearInterpolator());
		
		fromAnim.setDuration(2000);
		fromAnim.setRepeatMode(Animation.ZORDER_TOP);
		fromAnim.setRepeatCount(Animation.INFINITE);
		fromView.startAnimation(fromAnim);

		toAnim.setDuration(2000);
		toAnim.setRepeatMode(Animation.ZORDER_TOP);
		toAnim.setRepeatCount(Animation.INFINITE);
		toView.startAnimation(toAnim);
	}

	public static void stopBeat(final Activity activity, final int fromViewId,
			final int toViewId) {
		// A missing view id leads to a NullPointerException, which is ignored, so a missing id
		// simply does nothing.
		try {
			activity.findViewById(fromViewId).clearAnimation();
			activity.findViewById(toViewId).clearAnimation();
		} catch (Exception e) {
		}
	}

	public static BitmapFactory.Options getOptimalBitmapOptions(
			final String path, final int reqSize) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inJustDecodeBounds makes the decode fill only outWidth and outHeight, without allocating
		// any pixels.
		opt.inJustDecodeBounds = true;

		try (FileInputStream in = new FileInputStream(path)) {
			BitmapFactory.decodeStream(in, null, opt);
			// If the file is not a decodable image, the bounds stay at -1. For any positive
			// reqSize, getSamplig then returns 1, because -1 / 2 is 0 in Java.
			return getSamplig(opt.outWidth, opt.outHeight, reqSize);
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable file falls back to 1/8 sampling.
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 8;
			return op;
		}
	}
	
	/**
	 * Any exception, such as the one a null path causes, gives false.
	 */
	public static boolean fileExists(String filePath) {
		try {
			File f = new File(filePath);
			return f.exists();
		} catch (Exception e) {
			return false;
		}
	}

	public static BitmapFactory.Options getOptimalBitmapOptions(
			final Resources res, final int resId, final int reqSize) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		// The same bounds-only pass, here for a drawable resource.
		BitmapFactory.decodeResource(res, resId, opt);

		return getSamplig(opt.outWidth, opt.outHeight, reqSize);

	}

	/**
	 * Returns the largest power of two that keeps both sides at or above reqSize. For 1600x1200
	 * with reqSize 400, the first halving gives 800x600 (kept) and the second gives 300 height
	 * (stop), so the result is 2.
	 */
	private static BitmapFactory.Options getSamplig(int w, int h, int reqSize) {
		// An image narrower or shorter than twice reqSize stops the loop at once. For example,
		// 700x900 with reqSize 400 halves its width to 350 and keeps full size.
		int i = 1;

		while (true) {
			w = w / 2;
			if (w >= reqSize) {
				h = h / 2;
				if (h < reqSize) {
					break;
				}
			} else {
				break;
			}
			i *= 2;

		}
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = i;
		return opts;
	}

	public static String readRawTextFile(final Context ctx, final int resId) {
		// Reads one byte at a time into memory. toString decodes the bytes with the platform
		// default charset. On an IOException, null is returned.
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			return null;
		}

		return byteArrayOutputStream.toString();
	}

	public static AdView InitAds(Activity activity, int viewId) {
		// init runs before the null check, so it happens even when the layout has no ad view with
		// this id.
		AppBrain.init(activity);
		
		AdView adView = ((AdView) activity.findViewById(viewId));
		
		if (adView == null)
			return null;
		
		
		
		// Requests from the listed test devices receive test ads.
		AdRequest.Builder builder = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("74F6209B54BF8F87F32BEB4086ABDBBA")
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("16AF73C3D8CB87F83F0A175A79ECA231");
		
		// Ad keywords come from the remote setting named keywords, separated by semicolons; each
		// piece is added as it is.
		final String keywords = AppBrain.getSettings().get("keywords");
		if (keywords != null) {
			final String[] words = keywords.split(";");
			if (words != null && words.length > 0) {
				for (String word : words) {
					builder.addKeyword(word);
				}
			}
		}
		
		adView.loadAd(builder.build());
		
		return adView;
	}
	
	public static InterstitialAd requestInterstitialAd(final Context context) { 
		AppBrain.init(context);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// For example, with 1,000,000 stored and the time now 1,050,000, the sum 1,070,000 is
		// still ahead, so null is returned. A missing value reads as 0 and never blocks. The time
		// is only read here, never written.
		if ((prefs.getLong(NO_ADS_INTERVAL_PREF, 0) + NO_ADS_INTERVAL) > System.currentTimeMillis()) return null;
		
		
		// The ad loads asynchronously, which is why maybeShowInterstitial checks isLoaded before
		// it shows the ad.
		final InterstitialAd interstitialAd = new InterstitialAd(context);
	    interstitialAd.setAdUnitId(context.getResources().getString(R.string.full_screen_ad_unit_id));
        
        
        AdRequest.Builder builder = new AdRequest.Builder()
        	.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        	.addTestDevice("16AF73C3D8CB87F83F0A175A79ECA231");
		
		final String keywords = AppBrain.getSettings().get("keywords");
		if (keywords != null) {
			final String[] words = keywords.split(";");
			if (words != null && words.length > 0) {
				for (String word : words) {
					builder.addKeyword(word);
				}
			}
		}
		interstitialAd.loadAd(builder.build());
		
		return interstitialAd;
	}
	
	/**
	 * Works recursively: it detaches background callbacks, clears ImageView content and then
	 * empties each ViewGroup after handling its children. AdapterView is excluded because it does
	 * not support removeAllViews. Every level of the recursion also requests a garbage collection.
	 */
	public static void unbindDrawables(View view) {
	      if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	      }
	      if (view instanceof ImageView) {
	    	  ((ImageView) view).setImageBitmap(null);
	    	  ((ImageView) view).setImageDrawable(null);
	      } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                  unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            
	            ((ViewGroup) view).removeAllViews();
	      }
	      
	      System.gc();
	}
	
	/**
	 * For example, on a screen with density 2.0, 16 dp gives 32 px.
	 */
	public static float dipToPixels(Context context, float dipValue) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	
	
	/**
	 * The thresholds must stay ascending, because getResultText picks the first entry whose
	 * scoreClass is at least the value.
	 */
	private static List<HeartResult> heartResults = new ArrayList<HeartResult>();
	
	static {
		heartResults.add(new HeartResult(38, R.string.result_class_1, null));
		heartResults.add(new HeartResult(45, R.string.result_class_2, null));
		heartResults.add(new HeartResult(51, R.string.result_class_3, null));
		heartResults.add(new HeartResult(57, R.string.result_class_4, null));
		heartResults.add(new HeartResult(63, R.string.result_class_5, null));
		heartResults.add(new HeartResult(69, R.string.result_class_6, null));
		heartResults.add(new HeartResult(75, R.string.result_class_7, null));
		heartResults.add(new HeartResult(81, R.string.result_class_8, null));
		heartResults.add(new HeartResult(86, R.string.result_class_9, null));
		heartResults.add(new HeartResult(90, R.string.result_class_10, null));
		heartResults.add(new HeartResult(93, R.string.result_class_11, null));
		heartResults.add(new HeartResult(96, R.string.result_class_12, null));
		heartResults.add(new HeartResult(98, R.string.result_class_13, null));
		heartResults.add(new HeartResult(100, R.string.result_class_14, null));
	}
	
	public static int getResultText(final int value) {
		int result = -1;
		
		for (int i = 0; i < heartResults.size(); i++) {
			// For example, 50 passes 38 and 45 and stops at 51, which gives result_class_3.
			if (value <= heartResults.get(i).getScoreClass()) {
				result = heartResults.get(i).getScoreTitle();
				break;
			}
		}
		
		// Any value above 100 matches no entry and gets the last title, so the -1 start value is
		// never returned.
		if (result == -1) {
			result = heartResults.get(heartResults.size() - 1).getScoreTitle();
		}
		
		return result;
	}
	
	private static Bitmap bitmap = null;
	private static String text = null;
	private static Activity activity = null;
	private static final String[] REQUIRED_PERMISSIONS= { "friends_photos", "read_friendlists",
			"user_friends", "user_photos"};
	private static boolean requestingPermissions = false;
	
	public static Bitmap screenShot(View view) {
	   // RGB_565 has no alpha channel, so transparent areas come out black. The view must already
	   // have a nonzero size, or createBitmap throws.
	   Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
	   Canvas canvas = new Canvas(bitmap);
	   view.draw(canvas);
	   return bitmap;
	}
	
	private static ProgressBar progressBar = null;
	
	
	public static float readOrientation(String imagePath) {
		int orientation = -1;
		
		try {
			// A missing tag gives -1. That case, NORMAL, and the mirrored or transposed
			// orientations all fall through to 0 degrees.
			ExifInterface exif = new ExifInterface(imagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
		} catch (IOException e) {
			e.printStackTrace();
			return 0f;
		}
		
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90f;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180f;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270f;		
		}
		
		return 0f;
	}
	
	public static void setFont(final Activity act, final int[] viewIds, final String ttfName) {
		// The typeface is loaded from assets once and shared by all the listed views; ids that do
		// not resolve to a TextView are skipped.
		final Typeface tf = Typeface.createFromAsset(act.getAssets(),
	        ttfName);
		
		for (final int viewId : viewIds) {
			final View view = act.findViewById(viewId);
			
			if (view instanceof TextView) {
				((TextView) view).setTypeface(tf);
			} else if (view instanceof EditText) {
				((EditText) view).setTypeface(tf);
			}
		}
	}
	
	/**
	 * Decides from the remote InterstitialRate setting whether to show an ad, and returns true
	 * when one was shown. runnable runs when the preloaded ad closes or fails, or when the
	 * AppBrain interstitial is dismissed. Where this method itself returns false, it does not call
	 * runnable.
	 */
	public static boolean maybeShowInterstitial(Context context, InterstitialAd gad, final Runnable runnable) {
		AdListener gadListener = new AdListener() {
			@Override
			public void onAdClosed() {
				runnable.run();
				super.onAdClosed();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				runnable.run();
				super.onAdFailedToLoad(errorCode);
			}
		};
		
		
		InterstitialListener abListener = new InterstitialListener() {
			@Override
			public void onDismissed(boolean clicked) {
				runnable.run();
			}

			@Override
			public void onAdFailedToLoad(InterstitialError error) {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onPresented() {
			}
		};
		
		InterstitialBuilder abBuilder = InterstitialBuilder
				.create()
				.setListener(abListener);
		
		int showRate = 1;
		
		try {
		// A missing setting uses the default 1, and a value that fails to parse leaves the 1 in
		// place.
		showRate = Integer.parseInt(AppBrain.getSettings().get("InterstitialRate", String.valueOf(showRate)));
		} catch (Exception e) {}
		
		// A rate n above 0 shows an ad with chance 1/n, so 1 always shows and 4 shows about one
		// call in four. The preloaded ad is used if it has loaded; otherwise the AppBrain
		// interstitial is used.
		if (showRate > 0 && new Random().nextInt(showRate) == 0) {
			if (gad != null && gad.isLoaded()) {
				gad.setAdListener(gadListener);
				gad.show();
				return true;
			} else {
				return abBuilder.show(context);
			}
		} else if (showRate == 0) {
			// A rate of 0 turns the ads off.
			return false;
			} else if (showRate == -1) {
			// Rate -1 shows the preloaded ad if it has loaded and either a 1-in-3 draw hits or
			// three misses have been counted since its last show. Otherwise AppBrain's maybeShow
			// decides, and a miss there adds to skippedAds. Any other negative rate returns false.
			if (gad != null && gad.isLoaded() && (new Random().nextInt((showRate > 0)? showRate : (ADS_SKIP_INTERVAL)) == 0 || skippedAds >= ADS_SKIP_INTERVAL)) {
				skippedAds = 0;
				gad.setAdListener(gadListener);
				gad.show();
				return true;
			} else if (abBuilder.maybeShow(context)){
				return true;
			} else {
				skippedAds++;
				return false;
			}
		} else return false;
		
		
	}
	
	public static Bitmap loadImage(final String imagePath) {
		if (imagePath == null) return null;
		
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
				Helpers.getOptimalBitmapOptions(imagePath, (isLowDpi)? 150 : 400));
		
		if (bitmap == null) return null;
		
		float rotation = readOrientation(imagePath);
		
		if (rotation != 0) {
			final Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// The rotated copy replaces the original, which is recycled at once to free its
			// pixels.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			return rotated;
		}
		
		return bitmap;
	}
	
	/**
	 * Text longer than 11 characters shrinks to 0.415 of its size. getTextSize() is in pixels, so
	 * the new size is set in pixels too.
	 */
	public static void fixFontSize(Activity act, int[] viewIds) {
		for (int viewId : viewIds) {
			View view = act.findViewById(viewId);
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				// Calling this again on text that is still long shrinks it again, to about 0.17 of
				// the original size after two calls.
				if (tv.getText().toString().length() > 11) {
					float textSize = tv.getTextSize();
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.415f);
				}
			}
		}
	}
}
