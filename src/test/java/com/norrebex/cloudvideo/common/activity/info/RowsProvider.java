/*
 * A content provider that answers every query with the same static columns and rows and ignores
 * the URI, projection, selection and sort. A test fills the two fields before the code under test
 * queries. Insert, update, delete and getType change nothing.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The phone's contacts or gallery for a test: every query returns these columns and rows. */
public class RowsProvider extends ContentProvider {
    /**
     * Static, so a test can set them without a handle on the instance the resolver creates; they
     * must be set before any query runs.
     */
    static String[] columns;
    static Object[][] rows;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Each row must have exactly as many values as there are columns, or MatrixCursor.addRow
        // throws.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
