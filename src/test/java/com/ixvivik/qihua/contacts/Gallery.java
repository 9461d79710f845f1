/*
 * A ContentProvider registered under the MediaStore authority that serves picture paths to the
 * code under test. install marks external storage as mounted, clears the previous paths, writes
 * one small file per name into the given folder and records each absolute path. It then registers
 * this provider. query ignores the uri, projection, selection and sort order and returns one row
 * per recorded path in the order install wrote them, with ids counted from 1. For example, a.jpg
 * and b.jpg give rows (1, …/a.jpg) and (2, …/b.jpg). The provider stores nothing, so every other
 * operation returns null or 0.
 */
package com.ixvivik.qihua.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The phone's pictures (a device) for the tests: files on the card and the media provider that lists them. */
public class Gallery extends ContentProvider {

    /**
     * Static so that the provider instance Robolectric creates reads what install recorded.
     */
    private static final List<String> PATHS = new ArrayList<String>();

    /** Writes the pictures (newest first) into a folder on the card and installs the media provider. */
    public static List<String> install(File dir, String... names) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared first so that each install lists only its own pictures.
        PATHS.clear();
        dir.mkdirs();
        for (String name : names) {
            File f = new File(dir, name);
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            out.close();
            PATHS.add(f.getAbsolutePath());
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // A copy is returned, so callers cannot change what query serves.
        return new ArrayList<String>(PATHS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        int id = 1;
        for (String p : PATHS) {
            c.addRow(new Object[]{id++, p});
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
