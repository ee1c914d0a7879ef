package com.mivorio.dev881393.app1023430;

import android.app.WallpaperManager;

public final class WallpaperSupport {
	private WallpaperSupport() {}

	/** True when this device or user can't set a wallpaper. */
	public static boolean isDisabled() {
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
		// Either check failing disables it: no wallpaper support on the device, or setting a
		// wallpaper is not allowed.
		return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
	}
}
