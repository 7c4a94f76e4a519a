/*
 * Stand-in for the old ad service's banner view (an ad service is not rebuilt): an empty View that
 * the ad bar can hold. loadAd and destroy do nothing, so no ad is ever fetched or shown.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String publisher_id) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
