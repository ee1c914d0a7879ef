/*
 * Robolectric tests that reach the photo viewer the way a user does: each test builds the index
 * activity, taps a thumbnail, and starts the viewer with the intent the index fired. Assertions
 * then go through the pager's page fragments, the options menu, context menus built on a page's
 * photo and the intents the viewer starts. Together they cover paging, the caption toggle and its
 * survival across recreation, sharing, saving a wallpaper into the test MediaStore and offering it
 * to set-as, the storage permission request, and the Up arrow. The index field is set only by
 * open, so a test that reads it must call open first.
 */
package com.mivorio.dev881393.app1023430;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
	/**
	 * Asset folder prefix; each photo file name from the resource arrays is appended to it, both
	 * for the loader cache key and for the share content URI.
	 */
	private static final String ASSETS = "Gallery214787/gallery_1023430_881393_214787/";
	private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced on every call to open; the Up-arrow test reads it to check the index's action bar.
	 */
	private Gallery214787 index;

	@Test
	public void opensOnTappedPhotoWithItsTitleAndCaptionAndPagesToTheNext() throws Exception {
		Gallery214787_Content viewer = open(1).get();
		assertShowsPage(viewer, 1);

		// Moving the pager brings up that page, and assertShowsPage then waits for its photo to
		// load.
		viewer.pager.setCurrentItem(2);
		assertShowsPage(viewer, 2);
		// The page margin is expected to be 16 dp in pixels, rounded; at a density of 1.5 that is
		// 24.
		assertEquals(Math.round(16 * viewer.getResources().getDisplayMetrics().density), viewer.pager.getPageMargin());
	}

	@Test
	public void captionsToggleHidesAndShowsEveryLivePageAndPagesMadeLater() {
		Gallery214787_Content viewer = open(1).get();

		// After hiding captions on page 1, pages 0 to 2 are checked; moving to page 3 checks a
		// page brought up after the toggle, which must come up hidden too.
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
		assertCaptions(viewer, View.GONE, 0, 1, 2);
		viewer.pager.setCurrentItem(3);
		assertCaptions(viewer, View.GONE, 2, 3);
		viewer.pager.setCurrentItem(0);
		assertCaptions(viewer, View.GONE, 0, 1);

		shadowOf(viewer).clickMenuItem(R.id.captions);
		assertCaptions(viewer, View.VISIBLE, 0, 1);
		viewer.pager.setCurrentItem(3);
		assertCaptions(viewer, View.VISIBLE, 2, 3);
	}

	@Test
	public void hiddenCaptionsStayHiddenAfterRecreation() {
		ActivityController<Gallery214787_Content> controller = open(1);
		shadowOf(controller.get()).clickMenuItem(R.id.captions);

		// recreate tears the activity down and builds it again from saved state, so both the
		// current page and the hidden-caption setting must come through it.
		Gallery214787_Content viewer = controller.recreate().get();

		assertEquals(1, viewer.pager.getCurrentItem());
		assertCaptions(viewer, View.GONE, 0, 1, 2);
		viewer.pager.setCurrentItem(3);
		assertCaptions(viewer, View.GONE, 2, 3);
		shadowOf(viewer).clickMenuItem(R.id.captions);
		assertCaptions(viewer, View.VISIBLE, 2, 3);
	}

	@Test
	public void shareFromOptionsMenuAndPhotoLongPressSendsTheCurrentPhoto() {
		Gallery214787_Content viewer = open(2).get();
		MenuItem share = shadowOf(viewer).getOptionsMenu().findItem(R.id.share);
		// The share action's icon is identified by the drawable resource it was created from.
		assertEquals(R.drawable.ic_share_black_24dp, shadowOf(share.getIcon()).getCreatedFromResId());

		assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
		// Position 2 is expected to share photo3.jpg, wrapped in a chooser.
		assertSends(shadowOf(viewer).getNextStartedActivity(), "photo3.jpg");

		viewer.pager.setCurrentItem(3);
		// Context-menu entries are picked by group id, not item id: here Menu.FIRST + 2 is share,
		// and at the set-as test Menu.FIRST is set-as-wallpaper.
		assertTrue(viewer.onContextItemSelected(longPressItem(viewer, 3, Menu.FIRST + 2)));
		assertSends(shadowOf(viewer).getNextStartedActivity(), "photo4.jpg");
	}

	@Test
	public void setAsWallpaperSavesThePhotoAndOffersItToSetAs() throws Exception {
		// Granting the storage permission up front means no request is made and set-as runs at
		// once.
		shadowOf(app).grantPermissions(PERMISSION);
		// The fake MediaStore must be registered before the viewer saves a file, so the insert
		// lands in it.
		TestMediaStore media = TestMediaStore.register();
		Gallery214787_Content viewer = open(1).get();

		assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
		// The first save is expected as wallpaper.jpg in media row 1; the second, below, as
		// wallpaper1.jpg in row 2.
		assertSetAs(viewer, media, "wallpaper.jpg", 1, "photo2.jpg");

		viewer.pager.setCurrentItem(2);
		assertTrue(viewer.onContextItemSelected(longPressItem(viewer, 2, Menu.FIRST)));
		assertSetAs(viewer, media, "wallpaper1.jpg", 2, "photo3.jpg");
	}

	@Test
	public void setAsWallpaperAsksForStorageAndGoesOnOnlyWhenGranted() throws Exception {
		TestMediaStore media = TestMediaStore.register();
		Gallery214787_Content viewer = open(0).get();

		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
		// Request code 2 is the code the permission result is then fed back with.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[]{PERMISSION}, request.requestedPermissions);
		// Robolectric records the permission dialog as a started activity; taking it off here
		// keeps it from being read as the set-as chooser later.
		shadowOf(viewer).getNextStartedActivity(); // the system's permission dialog

		// A denial must start nothing and write no file.
		viewer.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertFalse(new File(wallpaperDir(), "wallpaper.jpg").exists());

		viewer.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		// Granting afterwards goes on with page 0's photo1.jpg, saved as wallpaper.jpg in row 1.
		assertSetAs(viewer, media, "wallpaper.jpg", 1, "photo1.jpg");
	}

	@Test
	public void withoutSetAsHandlerWallpaperIsSetDirectlyAndToastWaitsForItsBroadcast() throws Exception {
		shadowOf(app).grantPermissions(PERMISSION);
		TestMediaStore.register();
		Gallery214787_Content viewer = open(1).get();
		// With activity checking on, an intent no activity answers is not started, so the viewer
		// has no set-as handler to use.
		shadowOf(app).checkActivities(true);

		// A wallpaper-changed broadcast before any request must show no toast.
		wallpaperChanged();
		assertNull(ShadowToast.getTextOfLatestToast());

		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		assertNull(shadowOf(viewer).getNextStartedActivity());
		// With no handler the bitmap goes straight to the system wallpaper, yet the toast still
		// waits.
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Only the first broadcast after the request shows the success toast; the second adds
		// none, so the count stays at 1.
		wallpaperChanged();
		assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		wallpaperChanged();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void upArrowLeadsBackToTheIndexWhichHasNone() {
		Gallery214787_Content viewer = open(0).get();
		// The viewer shows the home-as-up arrow and the index does not.
		assertNotEquals(0, viewer.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertEquals(0, index.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));

		// Up goes to the index with FLAG_ACTIVITY_CLEAR_TOP, and the viewer finishes itself.
		Intent up = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Gallery214787.class.getName(), up.getComponent().getClassName());
		assertNotEquals(0, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(viewer.isFinishing());
	}

	/** Opens the viewer as the index does when thumbnail {@code position} is tapped. */
	private ActivityController<Gallery214787_Content> open(int position) {
		// A fresh index is built on each call and kept in the index field.
		index = Robolectric.buildActivity(Gallery214787.class).setup().get();
		RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
		// Clicking the item view fires the index's click handling, which starts the viewer; the
		// holder must already be laid out, otherwise the lookup returns null.
		recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
		// The viewer is built from the exact intent the index started, so that intent decides the
		// opening page.
		return Robolectric.buildActivity(Gallery214787_Content.class, shadowOf(index).getNextStartedActivity()).setup();
	}

	private static View page(Gallery214787_Content viewer, int position) {
		// The page's content is the view of the fragment the adapter returns for that position.
		return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, position)).getView();
	}

	/** The current page is {@code position}: its photo from the shared loader, its title and caption shown. */
	private static void assertShowsPage(Gallery214787_Content viewer, int position) throws InterruptedException {
		Resources res = viewer.getResources();
		assertEquals(position, viewer.pager.getCurrentItem());
		View page = page(viewer, position);
		ImageView photo = (ImageView) page.findViewById(R.id.photo);
		// Photos load asynchronously, so wait before checking the drawable.
		StartApp.waitForDrawable(photo);
		assertNotNull(photo.getDrawable());
		String asset = ASSETS + res.getStringArray(R.array.Gallery214787_photo_files)[position];
		// assertSame requires the shown drawable to be the very object held in the ViewerSettings
		// cache under the asset path.
		assertSame(ViewerSettings.getInstance(viewer).cache.get(asset), photo.getDrawable());
		assertEquals(res.getStringArray(R.array.Gallery214787_photo_titles)[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
		TextView caption = (TextView) page.findViewById(R.id.caption);
		assertEquals(res.getStringArray(R.array.Gallery214787_photo_captions)[position], caption.getText().toString());
		// Captions are visible unless toggled off.
		assertEquals(View.VISIBLE, caption.getVisibility());
	}

	private static void assertCaptions(Gallery214787_Content viewer, int visibility, int... positions) {
		for (int position : positions) {
			// The message names the page, so a failure says which one.
			assertEquals("page " + position, visibility, page(viewer, position).findViewById(R.id.caption).getVisibility());
		}
	}

	/** Long-presses the photo of page {@code position} and returns its context-menu entry of {@code group}. */
	private static MenuItem longPressItem(Gallery214787_Content viewer, int position, int group) {
		// The context menu is built directly on the page's photo view, as a long press would build
		// it, without being shown.
		ContextMenuBuilder menu = new ContextMenuBuilder(viewer);
		page(viewer, position).findViewById(R.id.photo).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		// Fails the test when no entry carries that group.
		throw new AssertionError("no context-menu item in group " + group);
	}

	private static void assertSends(Intent chooser, String file) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream URI is the file asset provider's authority followed by the asset path, for
		// example ending in photo3.jpg.
		assertEquals(Uri.parse("content://com.mivorio.dev881393.app1023430.provider.FileAssetProvider/" + ASSETS + file),
				send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
	}

	private static void assertSetAs(Gallery214787_Content viewer, TestMediaStore media, String saved, int row, String asset) throws Exception {
		File file = new File(wallpaperDir(), saved);
		try (InputStream in = viewer.getAssets().open(ASSETS + asset)) {
			// The saved file must be a byte-for-byte copy of the asset.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// Rows are numbered from 1, so row r is paths entry r - 1.
		assertEquals(file.getAbsolutePath(), media.paths.get(row - 1));
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// Set-as is ACTION_ATTACH_DATA on that row's media URI, the URI the TestMediaStore insert
		// hands back.
		assertEquals(Uri.parse("content://media/external/images/media/" + row), setAs.getData());
	}

	private static File wallpaperDir() {
		// Saved wallpapers go under a subfolder of the public Pictures directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Depressing Wallpapers");
	}

	private void wallpaperChanged() {
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Running the main looper lets the broadcast reach its receiver before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
