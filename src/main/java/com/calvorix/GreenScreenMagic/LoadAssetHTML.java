package com.calvorix.GreenScreenMagic;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the bundled help page that the caller put in GV.getHelpPage().
 */
public class LoadAssetHTML extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("file:///android_asset/" + GV.getHelpPage());
	}
}
