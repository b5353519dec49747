/*
 * Shows the app's start menu and routes the user from it to the editors and help screens. Name and
 * colors come from the default shared preferences, while a separate private file "myapp" keeps the
 * first-run flag, the last seen version and a launch counter. onCreate paints the screen, fills
 * the list through the inner adapter and sends taps to other activities by matching the item text.
 * It also runs whatsNew, callAdMob and rateUs in that order. onResume reads name and colors again,
 * so changes made on other screens show on return.
 */
package com.calvorix.GreenScreenMagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuStarting extends Activity  {
	/**
	 * Name of the private preferences file that holds the version, the first-time flag and the
	 * usage counter, apart from the default preferences that hold the name and colors.
	 */
	private static final String PRIVATE_PREF = "myapp";
	private static final String VERSION_KEY = "version_number";
	private static final String USAGE_COUNTER = "usageCounter";
	// Global color var's
	int spBgColor;
	/**
	 * Both colors are refreshed in onCreate and onResume, and the adapter reads spTxtColor each
	 * time it draws a row, so rows drawn after a resume use the newer color.
	 */
	int spTxtColor;
	// reference to the list of menu items
	private String[] startingMenu;
	SplashMenuArrayAdapter viewAdapter;
	protected boolean _active = true;
	/**
	 * DialogInterface button ids kept as fields so rateUs can place its three buttons in fixed
	 * slots.
	 */
	int POSITIVE_BUTTON = DialogInterface.BUTTON_POSITIVE;
	int NEUTRAL_BUTTON = DialogInterface.BUTTON_NEUTRAL;
	int NEGATIVE_BUTTON = DialogInterface.BUTTON_NEGATIVE;

	/**
	 * Kept as a field because the neutral-button listener writes it after rateUs has already
	 * returned.
	 */
	int usageCounter;
	int bgColorBk;
	int txtColorBk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences getPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// With no stored name the default single space makes the greeting read "Hello" followed by
		// two spaces.
		String mUserName = getPreferences.getString("spUserName", " ");
		spBgColor = getPreferences.getInt("backgroundColor", Color.rgb(0, 85, 0));
		spTxtColor = getPreferences.getInt("txtColor", Color.YELLOW);

		// The layout must be set before any findViewById below, or those lookups find nothing.
		setContentView(R.layout.menu_starting);
		// Set background color
		findViewById(R.id.vStartingMenu).setBackgroundColor(spBgColor);

		TextView helloName = (TextView)findViewById(R.id.splashHello);
		helloName.setText("Hello "+mUserName);
		helloName.setTextColor(spTxtColor);
		helloName.setBackgroundColor(spBgColor);
		
		// Runs before the list is built; on a first run it starts the help activity on top of this
		// menu.
		whatsNew();
		// Get a list of menu items
		startingMenu = getResources().getStringArray(R.array.starting_menu);
		// A custom text view
		viewAdapter = new SplashMenuArrayAdapter(this,
				R.layout.text_template_1_roll, startingMenu);
		// Initialize views
		final ListView list = (ListView) findViewById(R.id.list);
		// set the adapter to display it
		list.setAdapter(viewAdapter);
		// register for context menu here if desired

		registerForContextMenu(list);
		
		// This identifies the items in the listview
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				// Spaces are stripped and case is ignored, so an item shown as "Chroma Editor"
				// matches "ChromaEditor"; text that matches no branch does nothing.
				String menuItem = list.getItemAtPosition(position).toString()
						.replaceAll(" ", "");  

				// Identify the starting_menu selection
				if (menuItem.equalsIgnoreCase("ChromaEditor")) {
					startActivity(new Intent(getApplicationContext(),
							ChromaEditor.class));
					}
				else if (menuItem.equalsIgnoreCase("MainEditor")) {
					startActivity(new Intent(getApplicationContext(),
							MainEditor.class));
					} 
				else if (menuItem.equalsIgnoreCase("BasicInstructions")) {
						// The help page path is set before LoadAssetHTML is started so that screen
						// knows which asset to open.
						GV.setHelpPage("help/BasicInstructions.html");
						startActivity(new Intent(getApplicationContext(),
								LoadAssetHTML.class));
					}
				else if (menuItem.equalsIgnoreCase("LearningCenter")) {
					startActivity(new Intent(getApplicationContext(),
							MenuHelp.class));
					}
			}
		});
		
		// Runs after setContentView because it looks up the ad view; rateUs comes last so its
		// dialog is shown over the finished menu.
		callAdMob();
		rateUs();
	}

	// marks the screen inactive on touch
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Only a touch-down changes the flag, and returning true marks every touch that reaches
		// the activity as handled.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		SharedPreferences getPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Runs after onCreate on every start as well, re-reading the same keys and defaults; here
		// the greeting's own background color is not set again.
		String mUserName = getPreferences.getString("spUserName", " ");
		spBgColor = getPreferences.getInt("backgroundColor", Color.rgb(0, 85, 0));
		spTxtColor = getPreferences.getInt("txtColor", Color.YELLOW);
		TextView helloName = (TextView)findViewById(R.id.splashHello);
		helloName.setText("Hello "+mUserName);
		helloName.setTextColor(spTxtColor);
		View v = findViewById(R.id.vStartingMenu);
		v.setBackgroundColor(spBgColor);
		// Forces a redraw so the new background color appears at once.
		v.invalidate();
	}

	/**
	 * Renders each menu string in the current text color; rows always use text_template_1_roll,
	 * the layout passed to super.
	 */
	public class SplashMenuArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] values;
		int LayoutResourceId;
		View rowView;

		public SplashMenuArrayAdapter(Context context,
				int LayoutResourceId, String[] values) {
			super(context, R.layout.text_template_1_roll, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only when none is offered is a new one inflated,
			// with no parent.
			View v = convertView;
			if (v == null) {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.text_template_1_roll, null);
			}
			TextView textView = (TextView) v.findViewById(R.id.tvTemplate_1_1);
			// Color and text are set on every call because a recycled row may still hold an older
			// color or another item's text.
			textView.setTextColor(spTxtColor);
			textView.setText(values[position]);
			return v;
		}
	}
	@Override
	public void onBackPressed() {
	    finish();
	    super.onBackPressed();
	}
	private void whatsNew(){
		// Restore preferences
		SharedPreferences sharedPref = getSharedPreferences(
				PRIVATE_PREF, Context.MODE_PRIVATE);

		// Stays 0 if the package lookup throws, and then the version check below cannot pass.
		int currentVersionNumber = 0;
		int savedVersionNumber = sharedPref.getInt(VERSION_KEY, 0);
		boolean firstTimeUser = sharedPref.getBoolean("firstTimeUser", true);
		// The flag defaults to true, so the first launch shows the help page instead of the dialog
		// and leaves the saved version at 0.
		if (firstTimeUser){
			GV.setHelpPage("help/BasicInstructions.html");
			startActivity(new Intent(getApplicationContext(),
					LoadAssetHTML.class));
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("firstTimeUser",false);
			editor.commit();
		}
		else {
	        try {
	            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
	            currentVersionNumber = pi.versionCode;
	        } catch (Exception e) {
	        }
	        // Example: versionCode 5 with saved 0 gives 5 > 0 and 5 > 1, so the dialog shows and 5
	        // is stored; the next launch has 5 > 5 false. A versionCode of 1 never shows it.
	        if (currentVersionNumber > savedVersionNumber
	                && currentVersionNumber > 1) {
	    		AlertDialog alert = new AlertDialog.Builder(MenuStarting.this)
	    		.create();
	    		alert.setTitle("What's new!");
	    		alert.setIcon(R.drawable.icon);
	    		alert.setMessage(getResources().getString(R.string.whatsNew));
	    		alert.setButton("Ok", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		});
	    		alert.show();        
	    		SharedPreferences.Editor editor = sharedPref.edit();
	    		editor.putInt(VERSION_KEY,currentVersionNumber);
	    		editor.commit();
	        }
		}
	}
	private void rateUs(){
		// Restore preferences
		final SharedPreferences sharedPref = getSharedPreferences(
				PRIVATE_PREF, Context.MODE_PRIVATE);
		// The count goes up once per onCreate and the dialog shows only when it is exactly 10;
		// after that it keeps climbing past 10 unless the neutral button resets it.
		usageCounter = sharedPref.getInt(USAGE_COUNTER, 0);
		usageCounter++;
		if (usageCounter == 10) {
			AlertDialog alert = new AlertDialog.Builder(MenuStarting.this)
				.create();
			alert.setTitle(getResources().getString(R.string.rateUsTitle));
			alert.setIcon(R.drawable.icon);
			alert.setMessage(getResources().getString(R.string.rateUsMessage));
			alert.setButton(POSITIVE_BUTTON, 
				getResources().getString(R.string.rateUsButtonPositive),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(
									"market://details?id=" + getPackageName()));
							startActivity(intent);
						}
					});
			alert.setButton(NEUTRAL_BUTTON, 
				getResources().getString(R.string.rateUsButtonNeutral),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// show() does not block, so by the time this runs the 10 stored below
							// is already saved; writing 0 here makes the prompt return after ten
							// more launches.
							usageCounter = 0;
							// store the reset so the prompt comes back later
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putInt(USAGE_COUNTER, usageCounter);
							editor.commit();
						}
					});
			alert.setButton(NEGATIVE_BUTTON,
				getResources().getString(R.string.rateUsButtonNegative),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			alert.show();
		}
		// The counter is saved on every launch, whether or not the dialog was shown.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(USAGE_COUNTER,usageCounter);
		editor.commit();
	}

	private void callAdMob(){
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// Requests from the emulator and from the device whose id is read from a string resource
		// are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice(getResources().getString(R.string.test_phone_hash_tag))
	    .build();
		adView.loadAd(adRequest);
	}
}
