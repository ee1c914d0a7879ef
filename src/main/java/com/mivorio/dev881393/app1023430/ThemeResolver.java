package com.mivorio.dev881393.app1023430;

import android.content.Context;

public final class ThemeResolver {
	private ThemeResolver() {}

	/** The theme the manifest gives the application. */
	public static int getThemeResId(Context context) {
		// Zero when the manifest gives the application no theme.
		return context.getApplicationInfo().theme;
	}
}
