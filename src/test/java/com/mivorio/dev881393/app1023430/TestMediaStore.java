/*
 * A fake MediaStore that keeps image rows as a list of file paths, where a row's id is its list
 * position plus 1. insert appends the DATA path and returns the URI with the new id; query treats
 * the first selection argument as a path and answers with that id or no row. register creates it
 * under MediaStore.AUTHORITY.
 */
package com.mivorio.dev881393.app1023430;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore, which Robolectric doesn't have, for the wallpaper tests: image rows by
 * their file path, answering the lookup by DATA and inserts.
 */
public class TestMediaStore extends ContentProvider {
	/**
	 * Rows are never removed; inserting the same path twice adds a second row, and lookups find
	 * the first.
	 */
	final List<String> paths = new ArrayList<>();

	static TestMediaStore register() {
		return Robolectric.buildContentProvider(TestMediaStore.class).create(MediaStore.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
		// The selection text is ignored and selectionArgs must hold at least one element.
		int index = paths.indexOf(selectionArgs[0]);
		if (index >= 0) {
			cursor.addRow(new Object[]{index + 1});
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		// Ids follow insertion order, so the second insert returns the URI ending in 2.
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
