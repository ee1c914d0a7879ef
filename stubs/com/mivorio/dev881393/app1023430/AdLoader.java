// Stand-in for the ad service, which is not rebuilt: it serves no ad and leaves the container empty.
package com.mivorio.dev881393.app1023430;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev881393.app1023430.ads.AdPlacement;

public final class AdLoader {
	private AdLoader() {}

	public static void loadAd(Activity activity, LinearLayout container) {
		loadAd(activity, container, AdPlacement.CONTENT);
	}

	public static void loadAd(Activity activity, LinearLayout container, AdPlacement placement) {
	}
}
