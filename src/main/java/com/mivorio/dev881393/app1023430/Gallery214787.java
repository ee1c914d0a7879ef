/*
 * An Android activity that shows bundled asset photos as a grid of thumbnails. Tapping a thumbnail
 * opens a detail activity. A long press offers a context menu to set the photo as wallpaper or to
 * share it. onCreate sizes the grid from the display and attaches PhotoIndexAdapter, whose
 * ThumbnailHolders send taps to openPhotoDetail and build the menu that onContextItemSelected
 * decodes. The wallpaper action passes through a storage-permission check, which may finish in
 * onRequestPermissionsResult, before reaching setAsWallpaper. setAsWallpaper copies the asset into
 * the public Pictures folder, resolves a MediaStore Uri for it and launches a "Set as" chooser,
 * with WallpaperManager as a fallback. A receiver registered in onCreate and unregistered in
 * onDestroy confirms wallpaper changes that this activity flagged as pending.
 */
package com.mivorio.dev881393.app1023430;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery214787 extends MivorioActivity implements PhotoClickListener {
	/**
	 * These static flags are read by the static nested ThumbnailHolder to decide whether to attach
	 * a context menu and which entries to add. wallpaperEnabled also gates onContextItemSelected
	 * and the first line of setAsWallpaper.
	 */
	private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private static boolean shareEnabled = true;
	
	/**
	 * One shared helper serves every instance of this activity and is used only by
	 * isParentReachable.
	 */
	private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
	
	/* *** Layout Support *** */
	
	/** The recyclerView that contains the list of index items */
	protected RecyclerView recyclerView;
	
	/** The layout manager that controls the arrangement of index items. */
	protected RecyclerView.LayoutManager layoutManager;

    /** The activity's data adapter for the activity's index items. */
    PhotoIndexAdapter adapter;
	
	/** The selected layout used to display activity contents (0 = list, 1 = grid) */
	private int layoutType = 1;
	
	/** The width of a single item in the thumbnail view */
	private int columnWidth = 0;
	
	/** The number of columns in the Gallery */
	private int columnCount = 0;
	
	/** Request code used when asking for the storage permission */
	int pendingRequestCode;
	
	/**
	 * Holds the adapter position chosen for wallpaper. It is stored before any permission request
	 * so that onRequestPermissionsResult, which runs later and asynchronously, can still act on
	 * the right photo.
	 */
	private int pendingItemPosition;
	
	/* *** Theme Support *** */
	
	/** The current theme resource id. This will be determined when the activity is created
	 * and the theme is read from the preferences configuration
	 */
	int themeResId = -1;
	
	/* *** Wallpaper support *** */
	
	private int pendingIndex = -1;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared by the receiver or by an
	 * IOException. It stays false on the chooser path, so only direct WallpaperManager changes
	 * produce the success toast.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Wallpaper changes made by other apps, or through the "Set as" chooser, arrive with
			// the flag false and are ignored here.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	private Uri copyAssetToGallery(int index, boolean wallpaper) {
		String assetName = this.getPhotoPath(index);
		Uri gallery = null;
		String galleryDir = null;
		File galleryFile = null;
		
		if (assetName != "") {
			Uri asset = Uri.parse(assetName);
			
			if (asset != null) {
				String name = asset.getLastPathSegment();
				// The extension keeps its dot, so "beach.png" gives ".png".
				String ext = name.substring(name.lastIndexOf("."));
				// For wallpaper copies only the base name is replaced, so "beach.png" is saved as
				// "wallpaper.png", or as "wallpaper1.png" if that name is already taken.
				if (wallpaper) { 
					if (name == null || "".equals(name)) {
						name = "wallpaper";
						ext = ".jpg";
					} else {
						name = "wallpaper";
					}
				} else {
					if (name == null || "".equals(name)) {
						name = "image";
						ext = ".jpg";
					}
				}
				
				File gallery_folder = null;
				// From API 8 the public Pictures directory comes from the platform; older builds
				// assemble the same Pictures/<folder> path under the external storage root by
				// hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			    	gallery_folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Depressing Wallpapers");			    	
			    } else {
			    	gallery_folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Depressing Wallpapers");
			    }
				
				// Check for existence and create if needed.
			    if(!gallery_folder.exists()) {
			    	gallery_folder.mkdirs();
			    }
			    galleryDir = gallery_folder.getAbsolutePath();
			    
			    if (galleryDir != null) {
			    	galleryDir = uniqueFileUri(galleryDir, name, ext);
			    }
			    
			    if (galleryDir != null) {
			    	gallery = Uri.parse(galleryDir);
			    	
			    	if (gallery != null) {
			    		galleryFile = new File(gallery.getPath());
			    	}
			    }
			    
			    if (galleryFile != null) {
			    	try { 
			    		copyAssetToFile(this.getResources().getAssets().openFd(assetName), galleryFile);
			    		
			    		//add to media store
			    		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, gallery);
			    		// The scan broadcast makes the copy visible to gallery apps.
			    		// setAsWallpaper then looks the file up in MediaStore and inserts a row
			    		// itself if the scan has not added one.
			    		this.sendBroadcast(mediaScanIntent);
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
			    }
			}
		}
	    
	    return gallery;
	}

	private static String uniqueFileUri(String galleryDir, String name, String ext) {
    	File f = new File(galleryDir, name + ext);
    	String uniqueName = name;
    	int i = 0;
    	
        while (f.exists()) {
        	i++;
            uniqueName = name + i;
            f = new File(galleryDir, uniqueName + ext);
        }

		return "file://" + galleryDir + File.separator + uniqueName + ext;
	}
	
	/**
	 * Streams the asset into targetFile through an 8 KB buffer. Any IOException is printed and
	 * rethrown to the caller, and both streams are closed in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File targetFile) throws IOException {
		byte[] buffer = new byte[8192];
		InputStream in = null;
		OutputStream out = null;
		
		try {
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
		
			// read returns -1 at end of stream, and a partial read may fill less than the buffer,
			// so only count bytes are written each pass.
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);			
			}
		} catch (IOException e) {
    		e.printStackTrace();
    		throw e;
    	} finally {
    		try {
    			if (in != null) in.close();
    			if (out != null) out.close();
    		} catch (IOException e) {
        		e.printStackTrace();
        		throw e;
        	}
    	}
	}
	
	/**
	 * Returns the asset path of the full-size photo at the given index,
	 * or an empty string.
	 * 
	 * @param index Position of the photo in the gallery
	 */
	private String getPhotoPath(int index) {
		// index must lie within the photo_files array, because it is used directly as an array
		// index.
		String assetPath = "";
		
		// This reads the full-size array, while the adapter reads the index array, so both arrays
		// must list the same photos in the same order for a tapped position to map to the right
		// file.
		String[] fullAssetArray = this.getResources().getStringArray(R.array.Gallery214787_photo_files);
			    	
		if (fullAssetArray[index] != "") {
			// Builds a path relative to the assets root, the form expected by AssetManager.open
			// and openFd.
			assetPath = "Gallery214787/gallery_1023430_881393_214787/" + fullAssetArray[index];
		}
			
		return assetPath;
	}
	
	/**
	 * Copies the image from the assets folder to the device gallery,
	 * notifies the standard "Set as" activity and passes it the image location
	 * to set as the wallpaper. Otherwise, uses the built-in method to set as
	 * a wallpaper, which is relatively uncommon.
	 * 
	 * @param index Location of the image in assets
	 */
	@SuppressLint("StringFormatInvalid") @SuppressWarnings("deprecation")
	private void setAsWallpaper(int index) {
		// When wallpaper support is disabled, the method returns without any message.
		if (!wallpaperEnabled) return;
		
		// Below API 9 the chooser is used only if ShareSupport reports "Set as" support; from API
		// 9 the chooser path is always taken.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			
			if (ShareSupport.isSetAsSupported()) {
				String assetLocation = this.getPhotoPath(index);
				if (assetLocation == "") return;
				
				// wallpaperEnabled is always true at this point because of the early return, so
				// the copy is named "wallpaper…".
				Uri wallpaperTargetUri = copyAssetToGallery(index, wallpaperEnabled);
				
				File wallpaperTargetFile = new File(wallpaperTargetUri.getPath());
				String targetPath = wallpaperTargetFile.getAbsolutePath();
				Uri newUri = null;
				
				// Looks up an existing MediaStore row whose DATA column equals the copy's absolute
				// path. The scan broadcast sent during the copy may not have completed yet.
				Cursor c = this.getContentResolver().query(
		        	    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        	    new String[]{MediaStore.Images.Media._ID},
		        	    MediaStore.Images.Media.DATA + "=? ",
		        	    new String[]{targetPath}, null);
				
				if (c != null && c.moveToFirst()) {
			        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
			        // Builds a content Uri by appending the row id, e.g. id 42 gives
			        // …/images/media/42.
			        newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			    } else if (wallpaperTargetFile.exists()) {
				     // Add image to media
				     ContentValues values = new ContentValues();
				     values.put(MediaStore.Images.Media.DATA, targetPath);
				     // When the scanner has not indexed the file yet, a row holding only its path
				     // is inserted to obtain a content Uri.
				     newUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				// The cursor is closed on both branches before the Uri is used.
				if (c != null) c.close();
				
				
				// If the file neither appears in MediaStore nor exists on disk, newUri stays null
				// and the request ends without feedback.
				if (newUri != null) {
				    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	
					intent.setDataAndType(newUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					
					// The grant flags let whichever app handles ATTACH_DATA read the content Uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
					try {
						this.startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// ActivityNotFoundException means no app accepted the chooser intent;
						// ShareSupport's fallback takes precedence over setting the wallpaper
						// directly.
						if (ShareSupport.isFallbackAvailable()) {
							// Alternative handling when no activity accepts the image
							ShareSupport.showFallback(this);
						} else {
							// Last resort: built-in set as wallpaper
							try {
								String assetName = this.getPhotoPath(index);
								
								if (assetName != "") {
									// The flag is raised before setStream so that the
									// wallpaper-changed broadcast that setStream triggers finds it
									// set and shows the toast.
									this.wallpaperPending = true;
									InputStream in = this.getResources().getAssets().open(assetName);
									WallpaperManager.getInstance(this).setStream(in);
									in.close();
								}	
							} catch (IOException ee) {
								wallpaperPending = false;
		    					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							} catch (NullPointerException nee) {
								//ignore, we're not going to show an error or crash just because I screwed up.
							}
						}
					}
				} 
			} else {
				// Pre-API 9 devices without "Set as" support skip the gallery copy and stream the
				// asset straight into WallpaperManager.
				try {
					String assetName = this.getPhotoPath(index);
					
					if (assetName != "") {
						this.wallpaperPending = true;
						InputStream in = this.getResources().getAssets().open(assetName);
						WallpaperManager.getInstance(this).setStream(in);
						in.close();
					}	
				} catch (IOException ee) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// From API 9 on, the same sequence as the supported pre-API 9 path runs: copy the
			// asset, resolve a MediaStore Uri, open the chooser, then fall back.
			String assetLocation = this.getPhotoPath(index);
			if (assetLocation == "") return;
			
			Uri wallpaperTargetUri = copyAssetToGallery(index, wallpaperEnabled);
			
			File wallpaperTargetFile = new File(wallpaperTargetUri.getPath());
			String targetPath = wallpaperTargetFile.getAbsolutePath();
			Uri newUri = null;
			
			Cursor c = this.getContentResolver().query(
	        	    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	        	    new String[]{MediaStore.Images.Media._ID},
	        	    MediaStore.Images.Media.DATA + "=? ",
	        	    new String[]{targetPath}, null);
			
			if (c != null && c.moveToFirst()) {
		        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
		        newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		    } else if (wallpaperTargetFile.exists()) {
			     // Add image to media
			     ContentValues values = new ContentValues();
			     values.put(MediaStore.Images.Media.DATA, targetPath);
			     newUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			if (c != null) c.close();
			
			
			if (newUri != null) {
			    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

				intent.setDataAndType(newUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					this.startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					if (ShareSupport.isFallbackAvailable()) {
						// Alternative handling when no activity accepts the image
						ShareSupport.showFallback(this);
					} else {
						// Last resort: built-in set as wallpaper
						try {
							String assetName = this.getPhotoPath(index);
							
							if (assetName != "") {
								this.wallpaperPending = true;
								InputStream in = this.getResources().getAssets().open(assetName);
								WallpaperManager.getInstance(this).setStream(in);
								in.close();
							}	
						} catch (IOException ee) {
							wallpaperPending = false;
	    					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						} catch (NullPointerException nee) {
							//ignore, we're not going to show an error or crash just because I screwed up.
						}
					}
				}
			} 
		}   
	}
	
	/* *** Index Recycler Support *** */
	
	/**
	 * A basic class for the a RecyclerView adapter that provides access to the files being displayed
	 * in the thumbnail view for a gallery activity.
	 *
	 */	
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
		/**
		 * Shared loader from ViewerSettings. When loadDrawable returns null, the ImageView keeps
		 * the asset path as its tag alongside the ImageTask created for it.
		 */
		private ViewerSettings imageLoader = null;
		Resources resources;
    	String[] photoFiles;
    	/**
    	 * Thumbnails come from the index array, not from the full-size array that getPhotoPath
    	 * reads.
    	 */
    	int photoFilesArrayId = R.array.Gallery214787_photo_index_files;
    	private final LayoutInflater inflater;
    	private PhotoClickListener clickListener;
    	/**
    	 * Side length in pixels of the square thumbnail, taken from the activity's computed
    	 * columnWidth.
    	 */
    	private int thumbnailSize;
    	
    	/**
    	 * Provides reference to the views for the items in a data set.
    	 *
    	 */
    	public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

    		/**
    		 * The hosting activity, which receives taps through openPhotoDetail.
    		 */
    		private PhotoClickListener clickListener;
    		
    		ImageView thumbnail = null;
    		
    		/**
    		 * Constructor for holder provides click and context menu listeners for the entire item.
    		 * 
    		 * @param view The view for this holder.
    		 * @param clickListener The PhotoClickListener for monitoring clicks on the items in the index.
    		 */
    		public ThumbnailHolder(View view, int size, PhotoClickListener clickListener) {
    			super(view);
    			
    			this.clickListener = clickListener;
    			view.setOnClickListener(this);
    			
    			// The menu listener is attached only when at least one action is enabled;
    			// otherwise a long press shows nothing.
    			if (wallpaperEnabled || shareEnabled) {
    				view.setOnCreateContextMenuListener(this);
    			}
    			
    			// If the inflated layout has no thumbnail view, no size is applied and
    			// onBindViewHolder skips binding.
    			this.thumbnail = view.findViewById(R.id.thumbnail);
    			if (this.thumbnail != null) {
    				this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
    			}
    		}

			@Override
			public void onClick(View v) {
				if (this.clickListener != null) {
					// getAdapterPosition can return RecyclerView.NO_POSITION while the layout is
					// changing; that value is passed through unchanged as the detail index.
					int clickPosition = this.getAdapterPosition();
					clickListener.openPhotoDetail(clickPosition);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// Each item's id carries the adapter position and its group id encodes the action:
				// Menu.FIRST for wallpaper, Menu.FIRST + 2 for share. onContextItemSelected
				// decodes both.
				int menuPosition = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
    			if (wallpaperEnabled) {
    				menu.add(Menu.FIRST, menuPosition, 0, R.string.photo_context_menu_wallpaper);
    			}
    			if (shareEnabled) {
    				menu.add(Menu.FIRST + 2, menuPosition, 0, R.string.photo_context_menu_share);
    			}
			}
    		
    	}
    	
		/**
    	 * Basic constructor for the recycler view adapter
    	 * 
    	 * @param context The activity using this adapter (usually "this").
    	 */
		public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
    		this.inflater = LayoutInflater.from(context);
    		imageLoader = ViewerSettings.getInstance(context);
			this.resources = context.getResources();
    		// The file list is read once here; getItemCount and every bind use this snapshot.
    		this.photoFiles = this.resources.getStringArray(photoFilesArrayId);
    		this.thumbnailSize = thumbnailSize;
    		this.clickListener = clickListener;
    	}
		
		@Override
		public int getItemCount() {
			return this.photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {				
				// Uses the same asset prefix as getPhotoPath, applied to the thumbnail file names.
				String assetLocation = "Gallery214787/gallery_1023430_881393_214787/" + photoFiles[position];
				
				ImageTask task = new ImageTask(thumbnailHolder.thumbnail, assetLocation);
				
	    		thumbnailHolder.thumbnail.setTag(assetLocation);
	    		BitmapDrawable d = imageLoader.loadDrawable(assetLocation, task);
	    		
	    		if(d != null) {
		            thumbnailHolder.thumbnail.setImageDrawable(d);
		            // A drawable returned at once is shown and the tag cleared, marking the view
		            // as already filled.
		            thumbnailHolder.thumbnail.setTag(null);
	    		}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches item views itself.
			View entryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(entryView, this.thumbnailSize, this.clickListener);
		}
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole lifetime so that confirmations of direct wallpaper
		// changes are not missed.
		registerReceiver(wallpaperReceiver, filter);
    
		// The theme is resolved only on the first creation, while the field still holds its -1
		// default.
		if (themeResId == -1) themeResId = ThemeResolver.getThemeResId(this);
        
        setToolbarTitle(R.string.Gallery214787_activity_title);
        
	    recyclerView = findViewById(R.id.recycler);
        
	    if (recyclerView != null) {
	    	/* Figure out what resolution the system is running at and use that to
	    	 * determine an appropriate column width for the photo index layout. */
	    	
	    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	// minDimension is a third of the shorter side. Portrait 1080x1920 gives min(360, 640)
	    	// = 360, so 1080/360 = 3.0 and there are 3 columns of 360 px.
	    	int minDimension = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	    	double floatColumnCount = display.getWidth();
	    	floatColumnCount /= minDimension;
	    	
	    	columnCount = display.getWidth()/minDimension;
	    	
	    	// Rounds the column count up so no column is wider than minDimension. Landscape
	    	// 1920x1080 gives 1920/360 = 5.33, so 5 becomes 6 columns and 1920/6 = 320 px each.
	    	if (columnCount < floatColumnCount) columnCount++;
	    	
	    	columnWidth = display.getWidth() / columnCount;
	    	
	    	recyclerView.setHasFixedSize(true);
	    	
	        // layoutType is initialised to 1 and never changed in this class, so the grid branch
	        // is the one taken.
	        switch (layoutType) {
	             case 1:
	                 layoutManager = new GridLayoutManager(this, columnCount);
	                 break;
	             case 0:
	                 layoutManager = new LinearLayoutManager(this);
	                 break;
	             default:
	                 layoutManager = new LinearLayoutManager(this);
	        }
	        
	        recyclerView.setLayoutManager(layoutManager);
	         
	        // The column width doubles as the square thumbnail size.
	        adapter = new PhotoIndexAdapter(this, columnWidth, this);
	        
	        if (layoutType == 1) {
	        	// Spacing is added only for the grid layout.
	        	recyclerView.addItemDecoration(new SpacingDecoration(this, 4));
	        }
	        
	         recyclerView.setAdapter(adapter);
	    }
	    
	    // The same ad container is loaded again in onDelayedAdLoad.
	    AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
	}

	/**
	 * The lifecycle overrides here only delegate to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery214787_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		// The "material" argument is passed straight to the shared helper.
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	public void openPhotoDetail(int clickPosition) {
		Intent intent = null;
		
		try {
			// The detail class is loaded by name at run time; if it cannot be found, the tap has
			// no effect.
			Class<?> c = Class.forName("com.mivorio.dev881393.app1023430.Gallery214787_Content");
			intent = new Intent(this, c);
			// CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail activity receives the tapped position under the "index_position" extra.
			intent.putExtra("index_position", clickPosition);
				
			ActivityLauncher.start(this, intent);
		} catch (ClassNotFoundException e) {
			//TODO: Handle this in some meaningful way.
		}
	}

	
    @Override
    protected void setContentView() {
    	// The layout must provide R.id.recycler and R.id.contentAdLayout, which onCreate and the
    	// ad loader look up.
    	setContentView(R.layout.photo_index_main);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onContextItemSelected(MenuItem mi) {
		// The item id is the adapter position stored in onCreateContextMenu.
		int mipos = mi.getItemId();
		
		// Items without a valid position go to the superclass unhandled.
		if (mipos != RecyclerView.NO_POSITION) {
			switch (mi.getGroupId()) {
				case Menu.FIRST:
					if (wallpaperEnabled) {
						// Code 2 matches the case in onRequestPermissionsResult that resumes the
						// wallpaper action.
						this.pendingRequestCode = 2;
						this.pendingItemPosition = mipos;
						
						int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					
					    // Without storage permission the wallpaper action waits for the grant
					    // callback, either after an explanatory dialog or straight away.
					    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
					    	//If permission has been denied previously, explain the need for the permission and why
					    	//we can't do anything without it.
					    	if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					    	    //This requires an explanation dialog instead of just a toast.
					    		String requestText = getString(R.string.file_save_permission_request);
					    		
					    		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only the OK button starts the request; Cancel dismisses
										// the dialog and leaves the wallpaper unset.
										if (which == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Gallery214787.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													pendingRequestCode);
										}
									}
								};
					    		
					    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
					    	    
					    	    builder.setMessage(requestText)
					    	    	.setPositiveButton(android.R.string.ok, listener)
					    	    	.setNegativeButton(android.R.string.cancel, listener)
					    	    	.create()
					    	    	.show();
					    	    
					    	    // Returning true marks the menu item as handled even though the
					    	    // wallpaper is set later, in the permission callback.
					    	    return true;
					    	  
					    	} else {
					    		// The literal 2 is the same code stored in pendingRequestCode.
					    		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                2);
					    		return true;
					    	}
					    } else {
					    	// With permission already granted, the wallpaper flow runs at once.
					    	setAsWallpaper(pendingItemPosition);
					    }
					}
					
					break;
				// The holder never adds items in this group, so this case does nothing.
				case Menu.FIRST + 1:
					// Do nothing (reserved for "copy")
					break;
				case Menu.FIRST + 2:
					if (shareEnabled) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						// The MIME type is always image/jpeg, whatever the file's extension.
						intent.setType("image/jpeg");
		    			
		    			String sharePath = getPhotoPath(mipos);
		    			
						if (sharePath != "") {
							// The content Uri combines the provider authority with the asset path
							// from getPhotoPath, so the image is shared without being copied to
							// storage.
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev881393.app1023430.provider.FileAssetProvider/" + sharePath));
							intent = Intent.createChooser(intent, getString(R.string.share_using));
						} else {
							intent = null;
						}
					
						if (intent != null) {
							this.startActivity(intent);
							
							break;
						}	
					}
					break;
				default:
					// Menu groups this activity does not own are passed to the superclass.
					return super.onContextItemSelected(mi);	
			}
			return true;
		}
		else {
            return super.onContextItemSelected(mi);
        }

     }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Repeats the ad load from onCreate once the delayed signal arrives.
		AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names are read from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		  case 2: {
		      //If request is cancelled, the result arrays are empty.
		      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		          // Uses the position stored before the request, because the callback carries
		          // none.
		          setAsWallpaper(this.pendingItemPosition);
		      }
		      break;
		  }

		  default: {
		      // Request codes other than 2 are left to the superclass.
		      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		  }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Matches the registration in onCreate; unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		this.unregisterReceiver(wallpaperReceiver);
	}
}
