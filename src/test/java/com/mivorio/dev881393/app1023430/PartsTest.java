/*
 * Robolectric tests of single parts. For the asset provider, they check the type, the row and both
 * stream routes for an existing asset and a missing one. For AspectRatioImageView, they check each
 * aspect mode and the reference-view cap, with worked sizes. For ColumnGridLayoutManager, they
 * check the column count in landscape and portrait. They also cover the index recycler dropping
 * its adapter, AudioItem parcelling, and Glide's configured decoding through ViewerSettings and
 * ImageTask. The helpers at the end build attribute sets, drawables and measure specs and compare
 * sizes.
 */
package com.mivorio.dev881393.app1023430;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	private static final String PHOTO = "Gallery214787/gallery_1023430_881393_214787/photo1.jpg";
	/**
	 * The provider's authority; a URI is this prefix followed by an asset path relative to the
	 * assets root.
	 */
	private static final String PROVIDER = "content://com.mivorio.dev881393.app1023430.provider.FileAssetProvider/";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void providerServesAssetAsJpeg() throws Exception {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse(PROVIDER + PHOTO);
		// Reference bytes read straight from the AssetManager, compared with each route through
		// the provider.
		byte[] asset = read(context.getAssets().open(PHOTO));

		assertEquals("image/jpeg", resolver.getType(uri));
		try (Cursor row = resolver.query(uri, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("photo1.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
			assertEquals(asset.length, row.getLong(row.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
			// DATA holds the bare file name, not a path.
			assertEquals("photo1.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
		}
		assertArrayEquals(asset, read(resolver.openInputStream(uri)));
		assertArrayEquals(asset, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
	}

	@Test
	public void providerReportsMissingAssetWithoutSize() throws Exception {
		ContentResolver resolver = context.getContentResolver();
		// The folder exists but this file doesn't.
		Uri uri = Uri.parse(PROVIDER + "Gallery214787/missing.jpg");

		try (Cursor row = resolver.query(uri, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			// The SIZE column is absent when the asset can't be opened, while the name and type
			// still come from the path.
			assertEquals(-1, row.getColumnIndex(MediaStore.MediaColumns.SIZE));
			assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
		}
		// Both open routes must fail with the unable_to_open_file string formatted with the URI.
		String message = context.getString(R.string.unable_to_open_file, uri);
		try {
			resolver.openInputStream(uri);
			fail("opened a missing asset");
		} catch (FileNotFoundException expected) {
			assertEquals(message, expected.getMessage());
		}
		try {
			resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
			fail("opened a missing asset");
		} catch (FileNotFoundException expected) {
			assertEquals(message, expected.getMessage());
		}
	}

	@Test
	public void viewerPhotoFitsThreeQuartersOfItsPage() {
		View page = LayoutInflater.from(context).inflate(R.layout.photo_page, new FrameLayout(context), false);
		ImageView photo = (ImageView) page.findViewById(R.id.photo);
		// A 100x200 drawable, twice as tall as wide.
		photo.setImageDrawable(drawable(100, 200));

		// The page's size is read from its previous measure, so the cap applies from the second pass.
		measure(page, MeasureSpec.EXACTLY, 400, MeasureSpec.EXACTLY, 400);
		// Without an earlier page size the photo fills the 400 height at 1:2, so it measures
		// 200x400.
		assertSize(photo, 200, 400);
		measure(page, MeasureSpec.EXACTLY, 400, MeasureSpec.EXACTLY, 400);
		// Three quarters of 400 caps the height at 300, which gives a width of 150 at 1:2.
		assertSize(photo, 150, 300);
	}

	@Test
	public void aspectModesSizeFromDrawable() {
		// Every view from aspectView carries a 200x100 drawable, a 2:1 ratio.
		AspectRatioImageView heightFromWidth = aspectView("heightFromWidth", null);
		heightFromWidth.setPadding(0, 5, 0, 5);
		measure(heightFromWidth, MeasureSpec.EXACTLY, 300, MeasureSpec.AT_MOST, 1000);
		// 300 wide gives a 150 content height, plus 5 + 5 padding, so 160.
		assertSize(heightFromWidth, 300, 160);

		AspectRatioImageView widthFromHeight = aspectView("widthFromHeight", null);
		widthFromHeight.setPadding(5, 0, 5, 0);
		measure(widthFromHeight, MeasureSpec.AT_MOST, 1000, MeasureSpec.EXACTLY, 160);
		// 160 high with no vertical padding gives a 320 content width, plus 10 padding, so 330.
		assertSize(widthFromHeight, 330, 160);

		AspectRatioImageView fit = aspectView("heightFromWidth|widthFromHeight", null);
		measure(fit, MeasureSpec.AT_MOST, 300, MeasureSpec.AT_MOST, 300);
		// Both modes fit the drawable into 300x300: width bounds it, so 300x150.
		assertSize(fit, 300, 150);

		// Without a mode the drawable's ratio is not applied.
		AspectRatioImageView plain = aspectView(null, null);
		measure(plain, MeasureSpec.EXACTLY, 300, MeasureSpec.EXACTLY, 300);
		// Without a mode the exact 300x300 spec stands.
		assertSize(plain, 300, 300);
	}

	@Test
	public void referenceAncestorCapsTheBound() {
		FrameLayout reference = new FrameLayout(context);
		// The id that aspectView's referenceView attribute points to.
		reference.setId(R.id.page);
		FrameLayout parent = new FrameLayout(context);
		// The reference is 400 wide, with the view's parent nested inside it.
		reference.addView(parent, new FrameLayout.LayoutParams(400, 400));
		reference.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
		AspectRatioImageView view = aspectView("heightFromWidth|widthFromHeight", "0.5");
		view.setPadding(10, 0, 10, 0);
		parent.addView(view);

		// 400 * 0.5 - 20 padding leaves 180 for the 200x100 drawable's width instead of 280.
		measure(view, MeasureSpec.AT_MOST, 300, MeasureSpec.AT_MOST, 300);
		// A 180 content width plus 20 padding makes 200; 180 at 2:1 gives a height of 90.
		assertSize(view, 200, 90);

		// A reference whose width gives no positive bound is ignored.
		reference.setLayoutParams(new ViewGroup.LayoutParams(30, 400));
		measure(view, MeasureSpec.AT_MOST, 300, MeasureSpec.AT_MOST, 300);
		assertSize(view, 300, 140);
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void gridPicksColumnsForBaseWidthOnceLaidOut() {
		// At mdpi 1280x720 dp is 1280x720 px, and the base width is the smaller side, 720.
		assertEquals(720, ScreenUtils.getBaseWidth(context));
		// A 1080 px wide grid that requests 2 columns.
		RecyclerView recycler = attachGrid(1080, 2);
		ColumnGridLayoutManager manager = (ColumnGridLayoutManager) recycler.getLayoutManager();
		// Attached before its first layout: width 0 keeps the request until the layout pass.
		assertEquals(2, manager.getSpanCount());

		// Running the looper lets the layout pass happen.
		shadowOf(Looper.getMainLooper()).idle();
		// 360 px columns: 3 is exact and 4 (270 px) is worse, so the search stops back at 3.
		assertEquals(1080, recycler.getWidth());
		assertEquals(3, manager.getSpanCount());

		// Attached again, it starts from the request, not from the count it computed.
		ViewGroup root = (ViewGroup) recycler.getParent();
		root.removeView(recycler);
		root.addView(recycler, new FrameLayout.LayoutParams(1080, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
		// After the new layout the count is worked out again from the request and comes back to 3.
		assertEquals(3, manager.getSpanCount());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
	public void gridKeepsRequestedColumnsInPortrait() {
		RecyclerView recycler = attachGrid(1080, 2);
		ColumnGridLayoutManager manager = (ColumnGridLayoutManager) recycler.getLayoutManager();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1080, recycler.getWidth());
		// In portrait adjustsColumnCount is false, so the requested 2 stays even at 1080 px.
		assertEquals(2, manager.getSpanCount());
	}

	@Test
	public void indexRecyclerDropsAdapterWhenDetached() {
		// Built without the launch intent, unlike the index tests.
		Gallery214787 index = Robolectric.buildActivity(Gallery214787.class).setup().get();
		RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
		assertTrue(recycler instanceof DetachingRecyclerView);
		assertNotNull(recycler.getAdapter());

		((ViewGroup) recycler.getParent()).removeView(recycler);
		// Removing the recycler from its parent detaches it, and it clears its adapter.
		assertNull(recycler.getAdapter());
	}

	@Test
	public void audioItemSurvivesParcel() {
		Parcel parcel = Parcel.obtain();
		try {
			// The item is created from the parcel before anything is written to it, then written
			// back.
			parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
			// Rewinds so the read starts at what was just written.
			parcel.setDataPosition(0);
			assertNotNull(parcel.readParcelable(AudioItem.class.getClassLoader(), AudioItem.class));
			// newArray must size the array as asked.
			assertEquals(3, AudioItem.CREATOR.newArray(3).length);
		} finally {
			parcel.recycle();
		}
	}

	@Test
	public void glideDecodesPhotosAsArgb8888() throws Exception {
		boolean declared = false;
		// ManifestParser reads the GlideModule entries from the manifest's metadata;
		// GlideConfiguration has to be one of them.
		for (GlideModule module : new ManifestParser(context).parse()) {
			declared |= module instanceof GlideConfiguration;
		}
		assertTrue("GlideConfiguration not declared", declared);

		// As the viewer page loads its photo; the loader's cache may already hold it from another test.
		ImageView photo = (ImageView) LayoutInflater.from(context).inflate(R.layout.photo_page, null).findViewById(R.id.photo);
		photo.setTag(PHOTO);
		// Loads as the viewer page does, with the tag set first so ImageTask's callback is
		// accepted.
		BitmapDrawable drawable = ViewerSettings.getInstance(context).loadDrawable(PHOTO, new ImageTask(photo, PHOTO));
		if (drawable == null) {
			StartApp.waitForDrawable(photo);
			drawable = (BitmapDrawable) photo.getDrawable();
		}
		assertNotNull(drawable);
		// Shows that the configured bitmap format reaches decoding.
		assertEquals(Bitmap.Config.ARGB_8888, drawable.getBitmap().getConfig());
	}

	private RecyclerView attachGrid(int width, int columns) {
		// A plain activity hosts the grid, so it can be attached and laid out.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DetachingRecyclerView recycler = new DetachingRecyclerView(activity);
		recycler.setLayoutManager(new ColumnGridLayoutManager(activity, columns));
		FrameLayout root = new FrameLayout(activity);
		// A fixed width in pixels, with the height filling the root.
		root.addView(recycler, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(root);
		return recycler;
	}

	private AspectRatioImageView aspectView(String mode, String widthRatio) {
		AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
		if (mode != null) {
			// Modes are flags, combined with '|' in one string.
			attrs.addAttribute(R.attr.aspectMode, mode);
		}
		if (widthRatio != null) {
			// The ratio only applies with a reference view, so both attributes are added together.
			attrs.addAttribute(R.attr.referenceView, "@id/page").addAttribute(R.attr.widthRatio, widthRatio);
		}
		AspectRatioImageView view = new AspectRatioImageView(context, attrs.build());
		view.setImageDrawable(drawable(200, 100));
		return view;
	}

	private BitmapDrawable drawable(int width, int height) {
		return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	private static void measure(View view, int widthMode, int width, int heightMode, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
	}

	private static void assertSize(View view, int width, int height) {
		// Compared as one "WxH" string, so a failure shows both sizes.
		assertEquals(width + "x" + height, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The try-with-resources closes the input stream once everything is copied.
			stream.transferTo(out);
			return out.toByteArray();
		}
	}
}
