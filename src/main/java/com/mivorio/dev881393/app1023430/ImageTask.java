package com.mivorio.dev881393.app1023430;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.WeakReference;

/**
 * Loads one asset through Glide for an image view. The view may be recycled for another photo
 * meanwhile, so the result is only set while the view's tag still names this asset.
 */
public class ImageTask {
	/**
	 * Held weakly, so a load still pending doesn't keep the view reachable; once it is collected
	 * the result is only cached.
	 */
	private final WeakReference<ImageView> viewRef;
	private final String assetPath;

	public ImageTask(ImageView view, String assetPath) {
		this.viewRef = new WeakReference<>(view);
		this.assetPath = assetPath;
	}

	void start(final ViewerSettings settings) {
		// settings.context is always the application context, so the request is not bound to one
		// screen's lifecycle.
		Glide.with(settings.context)
				.load(Uri.parse("file:///android_asset/" + assetPath))
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						BitmapDrawable drawable = new BitmapDrawable(settings.context.getResources(), bitmap);
						// Cached even when the view has moved on to another photo, so the next
						// request for this asset finds it.
						settings.cache.put(assetPath, drawable);
						ImageView view = viewRef.get();
						if (view != null && assetPath.equals(view.getTag())) {
							view.setImageDrawable(drawable);
						}
					}
				});
	}
}
