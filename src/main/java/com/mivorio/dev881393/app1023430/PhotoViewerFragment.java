/*
 * Builds a viewer page. newInstance stores the asset path, title, caption and caption flag in a
 * Bundle and hands the shared loader over directly. onCreateView inflates the page, tags the photo
 * view with its asset path, then shows a kept drawable at once or leaves the ImageTask to set it
 * later, and applies the stored caption flag. setCaptionVisible writes the flag back into the
 * arguments before it touches the view, so a page rebuilt later comes up in the latest state.
 */
package com.mivorio.dev881393.app1023430;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: a photo with its title and caption. Everything it shows is kept in its
 * arguments, so the pager can recreate it through the empty constructor.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_ASSET_PATH = "assetPath";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTION_VISIBLE = "captionVisible";

	/**
	 * Set only by newInstance, so it is null when the fragment was rebuilt without it.
	 */
	private ViewerSettings settings;
	/**
	 * Null until onCreateView has run, which is why setCaptionVisible checks it before use.
	 */
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, ViewerSettings settings) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
		fragment.setArguments(args);
		fragment.settings = settings;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (settings == null) {
			// Recreated by the system: the loader isn't in the arguments.
			settings = ViewerSettings.getInstance(getActivity());
		}
		Bundle args = getArguments();
		View page = inflater.inflate(R.layout.photo_page, container, false);

		String assetPath = args.getString(ARG_ASSET_PATH);
		ImageView photo = page.findViewById(R.id.photo);
		// The tag has to be set before loadDrawable. ImageTask only applies its result while the
		// tag still equals this path, so a view reused for another photo ignores a late result.
		photo.setTag(assetPath);
		// A non-null result is the kept drawable. A null result means the task was started, and
		// the photo stays empty until the task's callback sets it.
		BitmapDrawable drawable = settings.loadDrawable(assetPath, new ImageTask(photo, assetPath));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
		}
		// Lets a long press on the photo open the activity's context menu.
		getActivity().registerForContextMenu(photo);

		((TextView) page.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		captionView = page.findViewById(R.id.caption);
		captionView.setText(args.getString(ARG_CAPTION));
		// The first display sets the visibility without a fade.
		setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);
		return page;
	}

	public void setCaptionVisible(boolean visible, boolean animate) {
		// The flag is stored even when no view exists yet, so the next onCreateView picks it up.
		getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
		if (captionView == null) {
			return;
		}
		if (animate) {
			AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			// The fade lasts the platform's short animation time. Showing runs alpha from 0 to 1,
			// and hiding runs it from 1 to 0.
			fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			captionView.startAnimation(fade);
		}
		captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
