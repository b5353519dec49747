/*
 * Stand-in for the ad service's banner view (Google Mobile Ads), which no registry here serves.
 * Ads are not rebuilt: this view shows nothing and loadAd loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
