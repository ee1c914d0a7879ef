/*
 * Robolectric tests drive the gallery index screen from the package's launch intent. They cover
 * the thumbnails, tapping into the viewer, sharing and wallpaper from the long-press menu, the
 * storage permission flow, the fallbacks when no app offers "Set as", and a wallpaper that fails
 * to set. pickFromContextMenu fills a menu from a cell and selects the entry of one group:
 * Menu.FIRST is the wallpaper entry and Menu.FIRST + 2 the share entry. chosen unwraps the chooser
 * each outgoing intent goes through, so tests can check the real action and data.
 */
package com.mivorio.dev881393.app1023430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {
	/**
	 * The index's photo folder relative to the assets root; the provider URIs the tests expect are
	 * built from it.
	 */
	private static final String PHOTOS = "Gallery214787/gallery_1023430_881393_214787/";

	/**
	 * Robolectric's application, used for the package manager, permission grants and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private Gallery214787 launch() {
		// Launching through the launch intent checks that the manifest's launcher entry leads to
		// Gallery214787. setup() takes the activity through its start-up lifecycle until it is
		// visible.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Gallery214787.class, launch).setup().get();
	}

	/** Long-presses thumbnail position and picks the entry of the given group. */
	private static void pickFromContextMenu(Gallery214787 index, int position, int groupId) {
		RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
		// A fresh menu, filled by the cell's own createContextMenu, plays the part of the menu a
		// long press would show.
		ContextMenuBuilder menu = new ContextMenuBuilder(index);
		recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Each entry's item id must be the thumbnail's adapter position, which is how the
			// screen knows which photo was picked.
			if (item.getGroupId() == groupId) {
				assertEquals(position, item.getItemId());
				// The screen must claim the entry by returning true.
				assertTrue(index.onContextItemSelected(item));
				return;
			}
		}
		// Reached only when the cell offered no entry of that group.
		throw new AssertionError("no menu entry in group " + groupId);
	}

	private static Intent chosen(Intent chooser) {
		// Sharing and "Set as" both go through a chooser, so anything else fails here.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
	}

	private static File wallpaperFolder() {
		// Wallpaper copies are expected in this folder under the public Pictures directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Depressing Wallpapers");
	}

	private void grantStorage() {
		// With the shadow's grant, the permission check passes without a request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void launcherShowsOneLoadedThumbnailPerIndexFile() throws Exception {
		Gallery214787 index = launch();
		RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
		String[] files = index.getResources().getStringArray(R.array.Gallery214787_photo_index_files);

		assertEquals(index.getString(R.string.Gallery214787_activity_title), index.getActionBar().getTitle());
		// One laid-out child per index file, so every cell is on screen.
		assertEquals(files.length, recycler.getChildCount());
		for (int i = 0; i < files.length; i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			// Glide loads asynchronously and a thumbnail that isn't kept starts empty, so the test
			// waits for it.
			StartApp.waitForDrawable(thumbnail);
			assertNotNull(files[i], thumbnail.getDrawable());
		}
		// The spacing decoration keeps the cells apart.
		Rect offsets = new Rect();
		recycler.getDecoratedBoundsWithMargins(recycler.getChildAt(1), offsets);
		// The decorated bounds include the item offsets, so a width above the child's own shows
		// spacing on both sides.
		assertTrue(offsets.width() > recycler.getChildAt(1).getWidth());
		// The ad container must be part of the layout.
		assertNotNull(index.findViewById(R.id.contentAdLayout));
	}

	@Test
	public void tappingThumbnailOpensViewerOnThatPhoto() {
		Gallery214787 index = launch();
		RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);

		// Tapping the third thumbnail; its position 2 must travel as the index_position extra.
		recycler.findViewHolderForAdapterPosition(2).itemView.performClick();

		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(Gallery214787_Content.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("index_position", -1));
		// With CLEAR_TOP, a viewer already in the task is brought forward instead of a second one
		// being stacked.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Starting the viewer from the captured intent checks that it opens its pager on the
		// tapped position.
		Gallery214787_Content viewer = Robolectric.buildActivity(Gallery214787_Content.class, open).setup().get();
		assertEquals(2, viewer.pager.getCurrentItem());
	}

	@Test
	public void shareFromLongPressSendsTheFullPhotoThroughTheProvider() {
		Gallery214787 index = launch();

		// The share entry on position 1; the expected stream ends in photo2.jpg, so positions map
		// to photo numbers offset by one.
		pickFromContextMenu(index, 1, Menu.FIRST + 2);

		Intent send = chosen(shadowOf(index).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream is a content URI of the app's asset provider: its authority followed by the
		// asset path.
		assertEquals(Uri.parse("content://com.mivorio.dev881393.app1023430.provider.FileAssetProvider/" + PHOTOS + "photo2.jpg"),
				send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
	}

	@Test
	public void wallpaperCopiesUnderAFreeNameAndOffersSetAs() {
		grantStorage();
		// The registered TestMediaStore records the path of each file the screen inserts, in
		// order, in its paths list.
		TestMediaStore media = TestMediaStore.register();
		Gallery214787 index = launch();

		pickFromContextMenu(index, 0, Menu.FIRST);
		File first = new File(wallpaperFolder(), "wallpaper.jpg");
		assertTrue(first.isFile());
		// The copy was recorded as the first path, and "Set as" points at row 1.
		assertEquals(first.getAbsolutePath(), media.paths.get(0));
		Intent setAs = chosen(shadowOf(index).getNextStartedActivity());
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/1"), setAs.getData());

		// The next copy takes the next free name, and a row already in the MediaStore is reused.
		media.paths.add(new File(wallpaperFolder(), "wallpaper1.jpg").getAbsolutePath());
		// wallpaper.jpg is taken, so the copy becomes wallpaper1.jpg. That path was added
		// beforehand, so the list stays at 2 and the existing row 2 is used instead of a new one.
		pickFromContextMenu(index, 3, Menu.FIRST);
		assertTrue(new File(wallpaperFolder(), "wallpaper1.jpg").isFile());
		assertEquals(2, media.paths.size());
		assertEquals(Uri.parse("content://media/external/images/media/2"), chosen(shadowOf(index).getNextStartedActivity()).getData());
	}

	/** Checks that the screen asked for the storage permission with request code 2, and answers as the system does. */
	private static void answerStorageRequest(ShadowActivity shadow, int result) {
		// Robolectric records a permission request as a started activity with
		// ACTION_REQUEST_PERMISSIONS.
		Intent request = shadow.getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		assertEquals(2, shadow.getLastRequestedPermission().requestCode);
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		assertEquals(storage[0], shadow.getLastRequestedPermission().requestedPermissions[0]);
		// The reply goes back through the activity-result path with the permission names and
		// results extras, as the system's reply does.
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
	}

	@Test
	public void wallpaperWaitsForTheStoragePermission() {
		// No grantStorage here, so the first pick has to ask.
		TestMediaStore.register();
		Gallery214787 index = launch();
		ShadowActivity shadow = shadowOf(index);

		// Asked straight away while no rationale is due; a refusal does nothing.
		pickFromContextMenu(index, 0, Menu.FIRST);
		answerStorageRequest(shadow, PackageManager.PERMISSION_DENIED);
		// After a refusal nothing is started: no chooser and no new request.
		assertNull(shadow.getNextStartedActivity());

		// With a rationale due, the dialog's positive button asks.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		pickFromContextMenu(index, 1, Menu.FIRST);
		// While a rationale is due, nothing is started until the dialog is answered.
		assertNull(shadow.getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(index.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work, so the request from the button click goes through.
		shadowOf(Looper.getMainLooper()).idle();

		// A grant carries on with the photo that was picked.
		grantStorage();
		answerStorageRequest(shadow, PackageManager.PERMISSION_GRANTED);
		assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadow.getNextStartedActivity()).getAction());
		// The copy takes the first free name, since nothing was copied after the refusal.
		assertTrue(new File(wallpaperFolder(), "wallpaper.jpg").isFile());
	}

	@Test
	public void withoutSetAsTheAlternativeOrTheWallpaperManagerTakesThePhoto() {
		grantStorage();
		TestMediaStore.register();
		// Starting an intent that no registered activity handles now fails, and no app is
		// registered for ACTION_ATTACH_DATA, so ShareSupport.isSetAsSupported is false.
		shadowOf(app).checkActivities(true);
		Gallery214787 index = launch();

		// A change this screen didn't cause shows nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// A broadcast before any pick must not report success, so the screen only reacts to
		// changes it set itself.
		assertNull(ShadowToast.getTextOfLatestToast());

		pickFromContextMenu(index, 2, Menu.FIRST);
		ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
		// With neither "Set as" nor the picker available, the photo went straight to the
		// WallpaperManager.
		assertNotNull(wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));
		// No toast until the change broadcast arrives.
		assertNull(ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(index.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// Where the system's wallpaper picker exists, it is opened instead.
		Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
		// With a ResolveInfo for ACTION_SET_WALLPAPER, resolveActivity finds it and
		// ShareSupport.isFallbackAvailable turns true.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, new android.content.pm.ResolveInfo());
		pickFromContextMenu(index, 2, Menu.FIRST);
		Intent started = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
	}

	/** A WallpaperManager whose service refuses the picture with an IOException. */
	@Implements(WallpaperManager.class)
	public static class FailingWallpaperManager extends ShadowWallpaperManager {
		/**
		 * Replaces the service call, so every setStream call fails.
		 */
		@Implementation
		@Override
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
			// The int return only satisfies the compiler; fail always throws.
			return FailingWallpaperManager.<RuntimeException>fail(new IOException("refused"));
		}

		/**
		 * The cast to T is erased at run time, so the IOException leaves a method that doesn't
		 * declare it.
		 */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> int fail(Throwable failure) throws T {
			throw (T) failure;
		}
	}

	@Test
	@Config(shadows = FailingWallpaperManager.class)
	public void aWallpaperThatCanNotBeSetShowsTheFailure() {
		grantStorage();
		TestMediaStore.register();
		shadowOf(app).checkActivities(true);
		Gallery214787 index = launch();

		pickFromContextMenu(index, 0, Menu.FIRST);
		// The failure toast shows at once, with no broadcast involved.
		assertEquals(index.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// A later change broadcast must not turn into a success toast after a failed set.
		assertFalse(index.getString(R.string.wallpaper_set_successfully).equals(ShadowToast.getTextOfLatestToast()));
	}
}
