/*
 * Builds a dialog that lists apps from three parallel string-array resources (names, icon names
 * and store packages) and opens the store page of the tapped app. The constructor does all the
 * work: it inflates the layout, fills the list and creates the dialog, and show then displays it.
 * List items are just the indices 0 to n-1. The adapter and the click listener use those indices
 * to read their arrays, so the arrays must keep the same order and have at least as many entries
 * as app_names.
 */
package com.syveno.v2.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

public class AppWallDialog {

	private ListView appWall = null;
	private AlertDialog alertDialog = null;
	private Activity mActivity = null;

	public AppWallDialog(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("Activity cannot be NULL!");

		mActivity = activity;
		LayoutInflater li = LayoutInflater.from(activity);
		View adView = li.inflate(R.layout.app_wall_layout, null);

		appWall = (ListView) adView.findViewById(R.id.appWall);
		// The item count comes from app_names alone; for example, five names give the items 0 to
		// 4.
		Integer[] itemId = new Integer[activity.getResources().getStringArray(
				R.array.app_names).length];
		for (int i = 0; i < itemId.length; i++)
			itemId[i] = i;

		WallItemAdapter adapter = new WallItemAdapter(activity,
				R.layout.app_wall_item, itemId);
		appWall.setAdapter(adapter);

		appWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position equals the row index, so packages[position] is the package that belongs
				// to the name shown in that row.
				String[] packages = mActivity.getResources().getStringArray(
						R.array.app_packages);
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The market scheme is handled by an installed store app, if there is one.
				i.setData(Uri.parse("market://details?id="
						+ packages[position]));

				// A device without a market app has nothing to open the link with.
				try {
					mActivity.startActivity(i);
				} catch (ActivityNotFoundException ignored) {
				}
			}
		});

		appWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);

		ad.setTitle(R.string.our_apps);
		ad.setView(adView);

		ad.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// The dialog is created once here, and every call to show reuses it.
		alertDialog = ad.create();
	}

	public void show() {
		if (alertDialog != null)
			alertDialog.show();
	}

	/**
	 * Resolves a drawable by its resource name within the application's package. getIdentifier
	 * returns 0 for an unknown name, which gives null, and an ImageView given null shows no image.
	 */
	public static Drawable getAndroidDrawable(Context context, String name)
	{
		Resources resources = context.getResources();

		int drawableResourceId = resources.getIdentifier(name, "drawable",
				context.getApplicationContext().getPackageName());

		if (drawableResourceId == 0)
			return null;
		else
			return resources.getDrawable(drawableResourceId);
	}

	/**
	 * Reads the name and icon-name arrays once; getView then uses the item position to index both
	 * of them.
	 */
	private class WallItemAdapter extends ArrayAdapter<Integer> {
		private String[] appNames = null;
		private String[] appIcons = null;

		public WallItemAdapter(Context context, int textViewResourceId,
				Integer[] objects) {
			super(context, textViewResourceId, objects);
			appNames = context.getResources().getStringArray(R.array.app_names);
			appIcons = context.getResources().getStringArray(R.array.icon_names);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(getContext());
			View rowView = li.inflate(R.layout.app_wall_item, null);

			ImageView ivAppIcon = null;
			TextView tvAppName = null;
			RatingBar rbAppRating = null;

			ivAppIcon = (ImageView) rowView.findViewById(R.id.app_wall_item_icon);
			// The icon name at the same index is resolved through getAndroidDrawable.
			Drawable icon = getAndroidDrawable(getContext(), appIcons[position]);
			ivAppIcon.setImageDrawable(icon);

			tvAppName = (TextView) rowView.findViewById(R.id.app_wall_item_name);
			tvAppName.setText(appNames[position]);

			rbAppRating = (RatingBar) rowView.findViewById(R.id.app_wall_item_rating);

			return rowView;
		}
	}
}
