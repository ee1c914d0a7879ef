package com.mivorio.dev881393.app1023430;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the screen's theme overrides, sets its content, and gives it
 * the action bar's title and up arrow.
 */
public abstract class MivorioActivity extends FragmentActivity {

	/**
	 * Finds a screen's parent among the class names the screen lists.
	 */
	public static class NavigationHelper {
		/** The style argument names the look the caller is drawn in; the parent doesn't depend on it. */
		public boolean isParentReachable(MivorioActivity activity, String style) {
			// The up arrow itself is decided by the screen's own isParentReachable, not by this
			// check.
			return parentClassName(activity) != null;
		}

		/** The first listed class other than the screen itself, or null for a root screen. */
		String parentClassName(MivorioActivity activity) {
			// Entries naming the screen's own class are skipped, so a screen may list itself; an
			// empty array makes it a root screen.
			for (String className : activity.getParentClassNamesArray()) {
				if (!className.equals(activity.getClass().getName())) {
					return className;
				}
			}
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before setContentView inflates the views, so they are drawn with the overrides.
		getTheme().applyStyle(getDetailOverridesResId(), true);
		super.onCreate(savedInstanceState);
		setContentView();

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (!isToolbarEnabled()) {
				actionBar.hide();
			}
			// If a screen reports reachable but lists no other class, pressing the arrow falls
			// through to super.
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}

		// Ads load once the screen has started, not during its creation.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			String parent = new NavigationHelper().parentClassName(this);
			if (parent != null) {
				Intent up = new Intent().setClassName(this, parent);
				// CLEAR_TOP brings back a parent already in the task instead of stacking a new
				// one, and finish() drops this screen.
				up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(up);
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Empty by default; runs once, from a post to the main looper made at the end of onCreate.
	 */
	public void onDelayedAdLoad() {
	}

	protected abstract void setContentView();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();
}
