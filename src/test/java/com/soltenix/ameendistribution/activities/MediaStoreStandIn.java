/*
 * Registers a content provider under the media authority that keeps each image as a file in the
 * app's cache directory, indexed by the id at the end of its uri. insert makes the next file and
 * wires the content resolver's input and output streams for the new uri to it, so the app's own
 * reads and writes go to that file. addToGallery builds on insert to put a picked image in place,
 * and image reads back whatever the app wrote. query answers with the file's path in the DATA
 * column.
 */
package com.soltenix.ameendistribution.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store (authority "media"), which the host lacks: the gallery the user picks
 * images from, and where the app's shared images are written. Each image is a file.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * An image's position here is the id in its uri, and files are only ever added, so ids stay
     * valid.
     */
    private final List<File> images = new ArrayList<>();

    /** Registers the media store for this test. */
    static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** An image in the gallery, as the picker returns it. */
    Uri addToGallery(Bitmap image) {
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // insert has just added the file, so it is the last one.
        try (FileOutputStream out = new FileOutputStream(images.get(images.size() - 1))) {
            // PNG is lossless, so the quality argument has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return uri;
    }

    /** The image stored under the uri. */
    Bitmap image(Uri uri) {
        try (FileInputStream in = new FileInputStream(file(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private File file(Uri uri) {
        // For example, the uri ending in 2 maps to the third file, image2.
        return images.get((int) ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A new image file; the app writes and reads it through the content resolver's streams. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The name uses the size before adding, so the first file is image0 with id 0.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image" + images.size());
        images.add(file);
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size() - 1);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Registered with Robolectric's resolver so openOutputStream and openInputStream on this
        // uri reach the file.
        resolver.registerOutputStreamSupplier(image, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        resolver.registerInputStreamSupplier(image, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return image;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and order are ignored, and the single row gives the file's path.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{file(uri).getPath()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one row changed while storing nothing.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed, and zero rows are reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
