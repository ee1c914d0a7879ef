/*
 * Shows a fixed set of photos bundled as app assets in a swipeable pager, one PhotoViewerFragment
 * per entry of the photo files array, with titles and captions taken from parallel arrays at the
 * same index. Caption visibility is a single activity-wide flag. It is saved across recreation,
 * applied to the visible pages while swiping, and pushed to every still-cached fragment when
 * toggled. A wallpaper request goes through checkStoragePermission, which may ask for storage
 * access and then resume in onRequestPermissionsResult. setWallpaper copies the asset into public
 * Pictures storage, finds or inserts its MediaStore row and offers an attach-data chooser, with a
 * direct WallpaperManager fallback. A receiver registered in onCreate and unregistered in
 * onDestroy shows a toast after a direct wallpaper set.
 */
package com.mivorio.dev881393.app1023430;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.mivorio.dev881393.app1023430.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery214787_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Bundle key for caption visibility, written in onSaveInstanceState and read back in both
	 * onCreate and onRestoreInstanceState.
	 */
	private static final String ARG_CAPTION_STATE = "CaptionState";
	private static final int PHOTO_CONTEXT_MENU_SET_AS_WALLPAPER = 0;
	/**
	 * Shares its value with the wallpaper id. The context menu tells the two entries apart by
	 * group id (Menu.FIRST and Menu.FIRST + 2), not by item id.
	 */
	private static final int PHOTO_CONTEXT_MENU_SHARE = 0;
	/**
	 * The request code that checkStoragePermission passes, so that onRequestPermissionsResult
	 * routes the grant back to setWallpaper.
	 */
	private static final int WALLPAPER_PERMISSIONS_REQUEST_CODE = 2;

	/**
	 * Keeps a weak reference to each page's fragment by position, so the captions toggle can reach
	 * live pages without keeping alive pages that the state adapter has released.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Entries are cleared but never removed, so a present entry may still yield null from
		 * get(), and readers must check for that.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clearing after the base class has removed the fragment makes the captions toggle
			// skip pages that are gone.
			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null) {
				fragRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count follows the files array only, and getItem indexes titles and captions
			// with the same position, so those arrays must be at least as long.
			return Gallery214787_Content.this.getResources().getStringArray(R.array.Gallery214787_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = Gallery214787_Content.this.getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery214787_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery214787_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery214787_photo_captions);
				if (files != null && titles != null && captions != null) {
					// The asset path is the gallery asset folder plus the file name, the same
					// prefix that getPhotoPath builds.
					return PhotoViewerFragment.newInstance("Gallery214787/gallery_1023430_881393_214787/" + files[position], titles[position], captions[position], captionsVisible, settings);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment already attached for this position or creates
			// one through getItem. The cast assumes every page is a PhotoViewerFragment.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				// Clearing the old reference before storing the new one leaves one current
				// reference per position.
				WeakReference<Fragment> fragRef = fragmentRefs.get(position);
				if (fragRef != null) {
					fragRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return object;
		}

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
	}

	/**
	 * Shows the success toast only while wallpaperPending is set, which happens only on the direct
	 * WallpaperManager paths. Wallpaper changes made by other apps or through the chooser
	 * therefore show no toast.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Static, so all instances of this activity share one helper. It is used only by
	 * isParentReachable.
	 */
	private static MivorioActivity.NavigationHelper parentChecker = new MivorioActivity.NavigationHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * Set by checkStoragePermission and read later by the rationale dialog's OK handler.
	 */
	private int permissionRequestCode;
	/**
	 * When true, onCreate opens the page given by the "index_position" intent extra.
	 */
	private boolean applyIndexExtra = true;
	/**
	 * Fixed when the activity is constructed. It gates the menu entries and both branches of
	 * setWallpaper.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * Caption state used when there is no saved state. When false, onCreateOptionsMenu also
	 * removes the captions toggle.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Raised just before a direct setStream call and lowered on failure or by the receiver once
	 * the change broadcast arrives.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in order, so this takes the value captionsDefault already holds.
	 */
	private boolean captionsVisible = captionsDefault;
	private ViewerSettings settings = null;
	int lastPosition = -1;

	private static String buildUniqueFileUri(String directory, String baseName, String extension) {
		String fileName = baseName + extension;
		boolean exists = new File(directory, fileName).exists();
		int fileIndex = 0;
		while (exists) {
			fileIndex++;
			fileName = baseName + fileIndex + extension;
			exists = new File(directory, fileName).exists();
		}
		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Takes one of three paths. If the permission is already granted, it sets the wallpaper for
	 * the current page at once. If a rationale should be shown, it shows a dialog whose OK button
	 * asks for the permission. Otherwise it asks directly, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		permissionRequestCode = WALLPAPER_PERMISSIONS_REQUEST_CODE;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			setWallpaper(pager.getCurrentItem());
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			String message = getString(R.string.file_save_permission_request);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// Only the positive button acts; Cancel just dismisses the dialog and leaves
					// the wallpaper unset.
					switch (which) {
						case Dialog.BUTTON_POSITIVE:
							// Uses the stored request code, WALLPAPER_PERMISSIONS_REQUEST_CODE, the
							// code the result handler expects.
							ActivityCompat.requestPermissions(Gallery214787_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							break;
					}
				}
			};
			new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.create().show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WALLPAPER_PERMISSIONS_REQUEST_CODE);
		}
	}

	private void setFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
		// The range check stops position + 1 from reaching past the last page during
		// onPageScrolled.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// instantiateItem returns the existing fragment or creates one, and refreshes its weak
			// reference as a side effect.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(captionsVisible, animate);
			}
		}
	}

	/**
	 * Streams the asset to the file in 8 KB chunks. Read and close failures are printed and then
	 * rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor source, File destFile) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(source.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destFile));
			// read returns the number of bytes filled, and only that many are written.
			for (int count; (count = input.read(buffer)) != -1;) {
				output.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}

			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * Returns null when sharing is disabled or no asset path is found. Otherwise it wraps an
	 * image/jpeg ACTION_SEND intent in a chooser. The stream is a content URI made of the app's
	 * file asset provider authority followed by the asset-relative path.
	 */
	private Intent createShareIntent(int currentItem) {
		Intent shareIntent = null;

		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			String fileAsset = getPhotoPath(currentItem);
			if (fileAsset != "") {
				Uri fileUri = Uri.parse("content://com.mivorio.dev881393.app1023430.provider.FileAssetProvider/" + fileAsset);
				intent.putExtra(Intent.EXTRA_STREAM, fileUri);
			} else {
				intent = null;
			}

			if (intent != null) {
				shareIntent = Intent.createChooser(intent,
						getString(R.string.share_using));
			}
		}

		return shareIntent;
	}

	/**
	 * Returns an empty string when the index falls outside the files array. Otherwise it returns
	 * the path relative to the assets root that AssetManager expects.
	 */
	private String getPhotoPath(int currentItem) {
		String photoPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery214787_photo_files);
		if (currentItem >= 0 && currentItem < photoFiles.length && photoFiles[currentItem] != "") {
			photoPath = "Gallery214787/gallery_1023430_881393_214787/" + photoFiles[currentItem];
		}
		return photoPath;
	}

	/**
	 * Copies the asset into a folder under public Pictures, using a name that doesn't collide with
	 * existing files, and asks the media scanner to index it. Wallpaper copies use the base name
	 * "wallpaper" with the asset's extension; other copies use the asset's file name as the base.
	 * The file URI is returned even when the copy throws, because that exception is only printed.
	 */
	private Uri saveImageToGallery(int currentItem, boolean setAsWallpaper) {

		Uri imageUri = null;

		String photoPath = getPhotoPath(currentItem);

		if (photoPath != "") {
			Uri fileUri = Uri.parse(photoPath);
			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				String extension = fileName.substring(fileName.lastIndexOf("."));
				String baseName = "image";
				if (setAsWallpaper) {
					extension = ".jpg";
					baseName = "wallpaper";
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
					}
				} else {
					extension = ".jpg";
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						baseName = fileName;
					}
				}
				File dir = null;
				// Before API 8 the public Pictures directory lookup doesn't exist, so the path is
				// built from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Depressing Wallpapers");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Depressing Wallpapers");
				}
				if (!dir.exists()) {
					// Creates the folder on the first save.
					dir.mkdirs();
				}

				String uniqueFileUri = dir.getAbsolutePath();
				if (uniqueFileUri != null) {
					uniqueFileUri = buildUniqueFileUri(uniqueFileUri, baseName, extension);
				}

				if (uniqueFileUri != null) {
					imageUri = Uri.parse(uniqueFileUri);
				}
				File destFile = null;
				if (imageUri != null) {
					destFile = new File(imageUri.getPath());
				}

				if (destFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the package. A
						// compressed asset throws here, and that exception is only printed.
						AssetFileDescriptor source = getResources().getAssets().openFd(photoPath);
						copyAsset(source, destFile);
						// The scan request lets MediaStore and gallery apps see the new file.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return imageUri;
	}

	/**
	 * The chooser branch hands the saved copy to an app the user picks through ACTION_ATTACH_DATA.
	 * If no activity can handle it, the ShareSupport fallback runs when one is available, and
	 * otherwise the asset is streamed straight to WallpaperManager.
	 */
	private void setWallpaper(int currentItem) {
		// Before API 9 the wallpaper is set directly, unless the device needs the chooser
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ShareSupport.isSetAsSupported()) {
			if (wallpaperEnabled) {
				String photoPath = getPhotoPath(currentItem);
				if (photoPath != "") {
					// wallpaperEnabled is always true inside this block, so the copy is saved
					// under the "wallpaper" base name.
					Uri fileUri = saveImageToGallery(currentItem, wallpaperEnabled);
					File file = new File(fileUri.getPath());
					String filename = file.getAbsolutePath();
					ContentResolver cr = getContentResolver();
					// Looks up the copy by its absolute path in the DATA column. If the scanner
					// has already indexed it, that row's id is reused, for example id 42 gives
					// EXTERNAL_CONTENT_URI/42. Otherwise a row is inserted so a content URI exists
					// before the scan finishes.
					Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filename}, null);
					Uri uri = null;
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filename);
						uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// The cursor is closed only after the id has been read from it.
					if (cursor != null) cursor.close();

					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let the chosen app open the image through the content
						// URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException ex) {
							if (ShareSupport.isFallbackAvailable()) {
								ShareSupport.showFallback(this);
							} else {
								try {
									if (photoPath != "") {
										try {
											// The flag is raised before setStream, so the
											// wallpaper-changed broadcast that this call triggers
											// finds it set and shows the success toast.
											wallpaperPending = true;
											InputStream stream = getResources().getAssets().open(photoPath);
											WallpaperManager.getInstance(this).setStream(stream);
											stream.close();
										} catch (IOException ex2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e) {
								}
							}
						}
					}
				}
			}
		} else {
			if (wallpaperEnabled) {
				String photoPath = getPhotoPath(currentItem);
				if (photoPath != "") {
					try {
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(photoPath);
						WallpaperManager.getInstance(this).setStream(stream);
						stream.close();
					} catch (IOException ex2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe both this page and the next are on screen, so both get the current
		// caption state without animation.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.pendingSelection = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery214787_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned counterpart; any other style is returned
		// unchanged.
		int currentTheme = super.getDetailOverridesResId();
		if (currentTheme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (currentTheme == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return currentTheme;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		int currentItem = pager.getCurrentItem();

		// The context menu is matched by group id: Menu.FIRST is wallpaper and Menu.FIRST + 2 is
		// share. Those groups are added in onCreateContextMenu.
		if (currentItem != ListView.INVALID_POSITION) {
			switch (item.getGroupId()) {
				case Menu.FIRST:
					if (wallpaperEnabled) {
						checkStoragePermission();
					}
					break;
				// This group is consumed without any action, and the method still reports the item
				// as handled.
				case Menu.FIRST + 1:
					break;
				case Menu.FIRST + 2:
					if (shareEnabled) {
						Intent intent = createShareIntent(currentItem);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setToolbarTitle(R.string.Gallery214787_activity_title);
		// A saved state takes precedence over captionsDefault, and a saved state without the key
		// falls back to visible.
		captionsVisible = savedState != null ? savedState.getBoolean(ARG_CAPTION_STATE, true) : captionsDefault;
		settings = ViewerSettings.getInstance(this);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must be registered before any wallpaper can be set; onDestroy unregisters it.
		registerReceiver(wallpaperReceiver, intentFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives 32 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (applyIndexExtra) {
			// A missing extra or a value of -1 leaves the pager on its first page. Any other value
			// jumps there without a scroll animation.
			int index_position = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index_position = extras.getInt("index_position", -1);
			}
			if (index_position != -1) {
				pager.setCurrentItem(index_position, false);
			}
		}

		// onDelayedAdLoad repeats the same load into the same layout.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// onContextItemSelected tells these two entries apart by group id, so the groups must
			// stay distinct.
			menu.add(Menu.FIRST, PHOTO_CONTEXT_MENU_SET_AS_WALLPAPER, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(Menu.FIRST + 2, PHOTO_CONTEXT_MENU_SHARE, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Share is added in code rather than from the menu resource, so it exists only while
			// shareEnabled is true. It is always shown as a toolbar action.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is registered once for each
		// activity instance.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				final Intent shareIntent = createShareIntent(pager.getCurrentItem());
				startActivity(shareIntent);
				return true;
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;
			case R.id.captions:
				// Only the current page animates the change. Other cached pages switch instantly,
				// and pages created later get the new flag through getItem.
				captionsVisible = !captionsVisible;
				int currentItem = pager.getCurrentItem();
				setFragmentCaptions(currentItem, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					// Only pages that are still alive are updated
					Fragment cached = null;
					WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
					if (fragRef != null) {
						cached = fragRef.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
					if (i != currentItem && fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case WALLPAPER_PERMISSIONS_REQUEST_CODE:
				// An empty grantResults array means the request was cancelled and is treated like
				// a denial, so the wallpaper is not set.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		if (savedState != null) {
			// Uses the same default of visible as onCreate when the key is missing.
			captionsVisible = savedState.getBoolean(ARG_CAPTION_STATE, true);
		}
		super.onRestoreInstanceState(savedState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Read back in onCreate and in onRestoreInstanceState when the activity is recreated.
			outState.putBoolean(ARG_CAPTION_STATE, captionsVisible);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
}
