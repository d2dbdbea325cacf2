/*
 * Backs LauncherSettings.Hidden with one SQLite table in launcher.db, opened lazily through an
 * SQLiteOpenHelper created in onCreate. Every operation works on that table whatever the URI, and
 * passes selection, arguments and values straight through to SQLiteDatabase.
 */
package com.rennolix.openhome6;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The launcher's settings provider: the hidden table of LauncherSettings.Hidden.
 */
public class LauncherProvider extends ContentProvider {
    /**
     * LauncherSettings.Hidden builds its URI from this authority.
     */
    static final String AUTHORITY = "com.rennolix.openhome6.settings";

    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_HIDDEN = "hidden";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file does not exist yet; pname holds the
                // "package+class" keys.
                db.execSQL("CREATE TABLE " + TABLE_HIDDEN + " (_id INTEGER PRIMARY KEY, pname TEXT)");
            }

            // This is called only when DATABASE_VERSION is raised above the version stored in the
            // file.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is not consulted, and groupBy and having are always null.
        return mOpenHelper.getReadableDatabase().query(TABLE_HIDDEN, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + TABLE_HIDDEN;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id = mOpenHelper.getWritableDatabase().insert(TABLE_HIDDEN, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is reported here as a null URI;
        // otherwise the new row id is appended to the given URI.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // One transaction covers the whole batch, so the rows are written together and rolled back
        // together if an exception escapes the loop.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                db.insert(TABLE_HIDDEN, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reports the number of rows passed in.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE_HIDDEN, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE_HIDDEN, values, selection, selectionArgs);
    }
}
