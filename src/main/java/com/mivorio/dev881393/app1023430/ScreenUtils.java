package com.mivorio.dev881393.app1023430;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ScreenUtils {
	private ScreenUtils() {}

	/** Columns are only re-counted when the screen is wider than its base width, i.e. in landscape. */
	public static boolean adjustsColumnCount(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** The screen's width in portrait, in pixels: the width the requested column count is meant for. */
	public static int getBaseWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The shorter side is the portrait width in either orientation, e.g. 1280x720 gives 720.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
