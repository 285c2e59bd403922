/*
 * Answers media store queries from a list of image files a test registers, for a screen that reads
 * images. After install registers the provider under the media store authority, add appends files
 * and query turns them into cursor rows. Only URIs whose first path segment is "external" get
 * rows, and only the path and folder-name columns are filled. Insert, update, delete and getType
 * change nothing.
 */
package com.belrevex.moca.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store as far as the album picker reads it: images on external storage, each
 * with its path and folder name. Robolectric has no media provider; a test registers this one and
 * adds files it wrote.
 */
public class GalleryProvider extends ContentProvider {
    /**
     * Kept in the order added; query reads it backwards.
     */
    private final List<File> images = new ArrayList<File>();

    /**
     * Call before the screen queries, and keep the returned provider to add files to it.
     */
    public static GalleryProvider install() {
        GalleryProvider p = new GalleryProvider();
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, p);
        return p;
    }

    public void add(File image) {
        images.add(image);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(projection);
        // Any other URI gets an empty cursor that still has the requested columns.
        if (!uri.getPathSegments().isEmpty() && "external".equals(uri.getPathSegments().get(0))) {
            // Walking backwards puts the newest file first: files added as a, b, c come out as c,
            // b, a.
            for (int i = images.size() - 1; i >= 0; i--) {
                File f = images.get(i);
                // Requested columns other than the two handled below stay null in the row.
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    if (MediaStore.Images.Media.DATA.equals(projection[k])) {
                        row[k] = f.getAbsolutePath();
                    } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[k])) {
                        row[k] = f.getParentFile().getName();
                    }
                }
                c.addRow(row);
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
