/*
 * Shows a list of help topics in the user's saved colors and opens the matching HTML help page
 * when a topic is tapped. onCreate reads the text and background colors from the default shared
 * preferences, falling back to yellow on dark green. The inner adapter reads the text color from
 * the activity each time it builds a row. A tap turns the topic title into an asset path, stores
 * it in GV and starts LoadAssetHTML.
 */
package com.calvorix.GreenScreenMagic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuHelp extends Activity{

	private String[] helpMenu;
	private int spTxtColor, spBgColor; 
	boolean installed;
	protected static final String PREF_FILE_NAME = "MyPreferences";
	SplashMenuArrayAdapter viewAdapter;
	
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle); 
	setContentView(R.layout.menu_help);
	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	spTxtColor = sharedPreferences.getInt("txtColor" , Color.YELLOW); 
	spBgColor  = sharedPreferences.getInt("backgroundColor", Color.rgb(0x00, 0x55, 0x00));
	
	// The root layout and the list both take the stored background color.
	findViewById(R.id.helpLayout).setBackgroundColor(spBgColor);
	helpMenu = getResources().getStringArray(R.array.help_menu);
	viewAdapter = new SplashMenuArrayAdapter(this, R.layout.text_template_1_roll, helpMenu);
	final ListView list = (ListView)findViewById(R.id.list);
	
	list.setBackgroundColor(spBgColor);
	  // Assign Adapter
	list.setAdapter(viewAdapter);
	registerForContextMenu(list);
	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Removes the spaces from the tapped title to form the file name, so a topic titled
			// Getting Started maps to help/GettingStarted.html.
			String fileSelected = list.getItemAtPosition(position).toString().replaceAll(" ", "");
			GV.setHelpPage("help/" + fileSelected + ".html"); 
			startActivity(new Intent(getApplicationContext(), LoadAssetHTML.class));
				}});
	
	callAdMob();
	
	} 
	
	
	/**
	 * A non-static inner class, so each row can read the activity's spTxtColor.
	 */
	public class SplashMenuArrayAdapter extends ArrayAdapter<String>{
		private final Context context;
		private final String[] values;
		int LayoutResourceId;
		View rowView;

	public SplashMenuArrayAdapter(Context context, int resID, String[] values) {
		super(context, R.layout.text_template_1_roll, values);
		this.context = context;
		this.values = values;
		}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
	
	// Reuses a recycled row when the list offers one and inflates a new one otherwise. Color and
	// text are set every time because a reused row still holds another position's values.
	View v = convertView;
	
	if(v == null){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.text_template_1_roll, null);
	}
	TextView textView = (TextView) v.findViewById(R.id.tvTemplate_1_1); 
	textView.setTextColor(spTxtColor);
	textView.setText(values[position]);
	return v;
		}
	}
	
	/**
	 * Same banner setup as the editor: test requests for the emulator and for the device in
	 * test_phone_hash_tag.
	 */
	private void callAdMob(){
		AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice(getResources().getString(R.string.test_phone_hash_tag))
        .build();
        adView.loadAd(adRequest);
	}
	
}
