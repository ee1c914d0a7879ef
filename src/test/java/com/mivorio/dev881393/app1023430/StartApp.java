/*
 * Launches the index from the package's launch intent, prints its title and, for each thumbnail
 * laid out in the grid, whether its image arrived, then saves a PNG of the window. If a photo
 * position is given, it taps that thumbnail, builds the viewer from the intent the index fired,
 * and prints and captures the current page in the same way. Native graphics mode makes the
 * screenshots draw real pixels. PhotoViewerTest reuses waitForDrawable, so changes to its timing
 * affect those tests too.
 */
package com.mivorio.dev881393.app1023430;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command's runner, left out of the test run: opens the index as the launcher does,
 * prints what it shows and saves a screenshot; given -Dphoto=N, taps thumbnail N and does the same
 * for the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Starting from the manifest's launch intent opens the index as the launcher would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Gallery214787 index = Robolectric.buildActivity(Gallery214787.class, launch).setup().get();
		RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
		String[] thumbnails = index.getResources().getStringArray(R.array.Gallery214787_photo_index_files);
		System.out.println("Screen: " + index.getTitle());
		// Only laid-out children are visited, and the file name is taken by child index, which
		// matches the adapter position only while the first child is position 0.
		for (int i = 0; i < recycler.getChildCount(); i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			waitForDrawable(thumbnail);
			System.out.println("  thumbnail " + i + ": " + thumbnails[i] + (thumbnail.getDrawable() != null ? " (shown)" : " (not loaded)"));
		}
		screenshot(index, "index");

		// An absent or empty property stops after the index.
		String photo = System.getProperty("photo", "");
		if (photo.isEmpty()) {
			return;
		}
		// A non-numeric value throws NumberFormatException, and a position not yet laid out makes
		// the holder lookup return null.
		int position = Integer.parseInt(photo);
		recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent open = shadowOf(index).getNextStartedActivity();
		Gallery214787_Content viewer = Robolectric.buildActivity(Gallery214787_Content.class, open).setup().get();
		PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
		// The fragment for the pager's current item holds the page being shown.
		View page = ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(pager, pager.getCurrentItem())).getView();
		ImageView image = (ImageView) page.findViewById(R.id.photo);
		waitForDrawable(image);
		System.out.println("Screen: " + viewer.getTitle() + ", photo " + pager.getCurrentItem() + " of " + viewer.pagerAdapter.getCount()
				+ (image.getDrawable() != null ? " (shown)" : " (not loaded)"));
		System.out.println("  title: " + ((TextView) page.findViewById(R.id.title)).getText());
		System.out.println("  caption: " + ((TextView) page.findViewById(R.id.caption)).getText());
		screenshot(viewer, "viewer");
	}

	/** Waits for Glide's load to reach the view, running the main looper meanwhile; the tests share it. */
	static void waitForDrawable(ImageView view) throws InterruptedException {
		// The wait is capped at 10 seconds and ends quietly on timeout with the drawable still
		// null, so callers check it themselves.
		long deadline = System.currentTimeMillis() + 10000;
		while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			// Running the main looper delivers work posted to the main thread, such as the
			// finished load.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and a missing target folder makes
		// FileOutputStream throw.
		File file = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getAbsolutePath());
	}
}
