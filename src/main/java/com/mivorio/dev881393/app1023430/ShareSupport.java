package com.mivorio.dev881393.app1023430;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Routes to set a wallpaper through other apps, as the package manager knows them.
 */
public final class ShareSupport {
	private ShareSupport() {}

	/** True when some app takes an image through "Set as". */
	public static boolean isSetAsSupported() {
		Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
		// Any activity that takes ACTION_ATTACH_DATA with an image type counts; flags 0 sets no
		// matching filter.
		return !packageManager().queryIntentActivities(setAs, 0).isEmpty();
	}

	/** True when the system's wallpaper picker can be opened instead. */
	public static boolean isFallbackAvailable() {
		// resolveActivity returns null when nothing handles the intent.
		return packageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
	}

	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static PackageManager packageManager() {
		// Uses the application context, so this only works after MivorioApplication.onCreate.
		return MivorioApplication.getAppContext().getPackageManager();
	}
}
