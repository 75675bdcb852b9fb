/*
 * Gives gallery tests a fake device media store. addImage writes a small red PNG under the app's
 * files directory and inserts a row describing it through the content resolver. Robolectric routes
 * that insert to the nested Provider, which the constructor registers for the media authority. The
 * Provider keeps its rows in a static map keyed by uri path, so every instance sees the same rows,
 * and onCreate empties that map. pathOf reads the stored DATA column back through a query on the
 * uri that addImage returned.
 */
package com.melbera.camera.ui.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for gallery tests: real image files on disk, registered through
 * ContentResolver.insert with a small provider under the "media" authority.
 */
public class MediaStoreRule {

    public static class Provider extends ContentProvider {
        /**
         * Rows per uri path, kept in insertion order. A row's id is its 1-based position in its
         * list.
         */
        static final Map<String, List<ContentValues>> TABLES = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            TABLES.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = table(uri);
            // The id is the next 1-based position, so the first row of an empty table gets 1.
            // After the add, rows.size() equals that id, so the returned uri ends in it.
            values.put(MediaStore.MediaColumns._ID, (long) rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A numeric last segment marks a single-row uri such as .../images/media/3. The id is
            // stripped from the path to find the table, and the loop below keeps only the row with
            // that id.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            List<ContentValues> rows = table(one ? uri.buildUpon().path(uri.getPath()
                    .replaceAll("/\\d+$", "")).build() : uri);
            // A null projection falls back to the three columns that addImage always stores.
            if (projection == null) {
                projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.MIME_TYPE};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (one && row.getAsLong(MediaStore.MediaColumns._ID) != ContentUris.parseId(uri)) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column the row never stored comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Creates a table on first use, so a query on a path nothing was inserted into returns an
         * empty cursor instead of failing.
         */
        private static List<ContentValues> table(Uri uri) {
            List<ContentValues> rows = TABLES.get(uri.getPath());
            if (rows == null) {
                rows = new ArrayList<>();
                TABLES.put(uri.getPath(), rows);
            }
            return rows;
        }

        /**
         * The remaining operations change nothing: getType has no type, and delete and update
         * report zero rows.
         */
        @Override
        public String getType(Uri uri) {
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

    public MediaStoreRule() {
        // Each new rule sets up the provider again, so rows added through earlier instances are
        // not visible to it.
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a PNG into folder and registers it as taken at takenAt (as a GIF when the name ends
     * in .gif); returns its content uri.
     */
    public Uri addImage(String folder, String name, long takenAt) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // The image is always an 8 x 8 red PNG, whatever the name's extension. Only the stored
        // MIME type follows the name.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".gif") ? "image/gif" : "image/png");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, takenAt);
        // DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds. For example, takenAt
        // 5500 stores 5500 and 5.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, takenAt / 1000);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // The provider assigns the id, so the returned uri is the external images uri with the
        // row's id appended.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The file behind a uri that addImage returned. */
    public String pathOf(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Reads the only projected column of the first row, which holds the file path stored
            // by addImage.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
