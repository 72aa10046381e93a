/*
 * Stand-in for the phone's media index (the "media" content provider), which Robolectric doesn't
 * have. Before each query it walks the external storage and keeps one SQLite row per image, video
 * and audio file found there (path, name, size, MIME type, album folder, date, duration), leaving
 * out folders that hold a .nomedia file as the phone does; then it answers the query on those rows.
 * The start command and the tests register it for the authority "media"; the manifest does not.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaIndexProvider extends ContentProvider {

    private static final int IMAGE = 1;
    private static final int AUDIO = 2;
    private static final int VIDEO = 3;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER,"
                        + " bucket_id TEXT, bucket_display_name TEXT, date_modified INTEGER, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/external/{images|video|audio}/media[/id] or content://media/external/file[/id] */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        index(db);
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder();
        // The volume segment is never read here, so internal and external URIs return the same
        // rows, whereas the platform's media provider keeps internal and external media in
        // separate stores.
        int mediaType = segments.contains("images") ? IMAGE : segments.contains("video") ? VIDEO
                : segments.contains("audio") ? AUDIO : 0;
        if (mediaType != 0) {
            where.append("media_type = ?");
            args.add(String.valueOf(mediaType));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(where.length() > 0 ? " AND " : "").append("_id = ?");
            args.add(last);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        if (where.length() > 0) {
            builder.appendWhere(where);
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return builder.query(db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
    }

    /** Brings the rows in line with the media files now on the external storage. */
    private void index(SQLiteDatabase db) {
        Set<String> found = new HashSet<String>();
        db.beginTransaction();
        try {
            walk(db, Environment.getExternalStorageDirectory(), found);
            Cursor cursor = db.query("files", new String[]{"_data"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                if (!found.contains(cursor.getString(0))) {
                    db.delete("files", "_data = ?", new String[]{cursor.getString(0)});
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void walk(SQLiteDatabase db, File dir, Set<String> found) {
        File[] files = dir.listFiles();
        // like the phone's media scanner, it leaves out folders marked with a .nomedia file
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(db, file, found);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            String mime = name.contains(".") ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
            int mediaType = mime == null ? 0 : mime.startsWith("image/") ? IMAGE
                    : mime.startsWith("video/") ? VIDEO : mime.startsWith("audio/") ? AUDIO : 0;
            if (mediaType == 0) {
                continue;
            }
            found.add(file.getAbsolutePath());
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", name);
            values.put("title", name.substring(0, name.lastIndexOf('.')));
            values.put("_size", file.length());
            values.put("mime_type", mime);
            values.put("media_type", mediaType);
            String folder = file.getParentFile().getAbsolutePath();
            values.put("bucket_id", String.valueOf(folder.toLowerCase(Locale.US).hashCode()));
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("duration", mediaType == IMAGE ? 0 : duration(file));
            if (db.update("files", values, "_data = ?", new String[]{file.getAbsolutePath()}) == 0) {
                db.insert("files", null, values);
            }
        }
    }

    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI in this stub, while the platform's media provider returns the
        // MIME type of the item or directory the URI names.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, unlike the platform's provider, which inserts a row and
        // returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and returns 0, unlike the platform's provider, which deletes matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0; the platform's provider updates matching rows.
        return 0;
    }
}
