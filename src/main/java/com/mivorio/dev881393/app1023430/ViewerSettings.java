package com.mivorio.dev881393.app1023430;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The image loader that the index and the viewer share: decoded photos are kept by asset path,
 * and a photo that isn't kept yet is loaded by its ImageTask.
 */
public final class ViewerSettings {
	private static final int CACHED_PHOTOS = 20;
	private static ViewerSettings instance;

	final Context context;
	/**
	 * Sized in entries, not bytes: up to 20 drawables, whatever their dimensions.
	 */
	final LruCache<String, BitmapDrawable> cache = new LruCache<>(CACHED_PHOTOS);

	private ViewerSettings(Context context) {
		this.context = context;
	}

	public static synchronized ViewerSettings getInstance(Context context) {
		if (instance == null) {
			// Kept as the application context, since the instance outlives every screen; the first
			// caller's context is the one used.
			instance = new ViewerSettings(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the kept drawable for the asset, or starts the task and returns null; the task then
	 * sets the drawable on its view.
	 */
	public BitmapDrawable loadDrawable(String assetPath, ImageTask task) {
		BitmapDrawable drawable = cache.get(assetPath);
		if (drawable == null) {
			// Two tasks can load the same uncached asset; each one caches its result.
			task.start(this);
		}
		return drawable;
	}
}
