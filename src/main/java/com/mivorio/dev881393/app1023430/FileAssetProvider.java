/*
 * Content provider that serves files bundled in the app's assets, using the URI path minus its
 * leading slash as the asset path. Both open methods return a descriptor from AssetManager.openFd
 * and turn an IOException into FileNotFoundException with a localized message. query returns a
 * single row describing the asset, and getType reports every URI as image/jpeg. The write
 * operations and openFile do nothing and return null or 0.
 */
package com.mivorio.dev881393.app1023430;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * The message is a string resource formatted with the URI, fetched through the application
     * context rather than the provider's own.
     */
    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        // The asset manager is cached once here; the open and query methods depend on onCreate
        // having run.
        assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Dropping the leading slash maps a URI path of /img/a.jpg to the asset img/a.jpg.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            return assetManager.openFd(assetPath);
        } catch (IOException ignored) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        // Uses the same lookup as openAssetFile; the requested MIME type and options are not
        // consulted.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            return assetManager.openFd(assetPath);
        } catch (IOException ignored) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The size stays 0 when the asset can't be opened. The descriptor is opened only to read
        // its length and is closed right away.
        long assetSize = 0L;
        String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(assetPath);
                if (afd != null) {
                    assetSize = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {}
        }

        String[] columns;
        // When no size is known, the SIZE column is left out entirely rather than reported as 0,
        // so callers must check that the column exists.
        if (assetSize == 0) {
            columns = new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }

        MatrixCursor c = new MatrixCursor(columns);
        Object[] row;

        if (assetSize == 0) {
            // Display name and DATA both hold the last path segment; for /img/a.jpg that is a.jpg.
            row = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
        } else {
            row = new Object[]{uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment()};
        }

        c.addRow(row);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
