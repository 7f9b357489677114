/*
 * Serves the pingback tables to the content resolver. It takes the table name from the URI path
 * and hands each query, insert, delete and update to the shared PingbackSQLiteDbHelper, which is
 * opened on demand. attachInfo records the manifest authority in sAuthority, which
 * BaseSQLiteDataSource reads to build its URIs.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The pingback database (PingbackSQLiteDbHelper) as a content provider; the table is the URI's
 * first path segment. A batch runs in one transaction.
 */
public class PingbackContentProvider extends ContentProvider {
    public static volatile String sAuthority;
    private PingbackSQLiteDbHelper mHelper;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info != null) {
            sAuthority = info.authority;
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        mHelper = PingbackSQLiteDbHelper.getInstance(getContext());
        return true;
    }

    private PingbackSQLiteDbHelper db() {
        // Reopens the helper whenever it has been closed, so every provider operation works on an
        // open database.
        if (!mHelper.isOpen()) {
            mHelper.open(false);
        }
        return mHelper;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(table(uri), projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(table(uri), values);
        // A negative id from the helper means no row was written, which is reported as a null URI.
        // Otherwise the id is appended to the URI, e.g. .../table/42.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        PingbackSQLiteDbHelper helper = db();
        helper.beginTransaction();
        try {
            // super.applyBatch runs each operation through this provider's own insert, update and
            // delete. setTransactionSuccessful is reached only if every operation finishes without
            // throwing, and the finally block ends the transaction in both cases.
            ContentProviderResult[] results = super.applyBatch(operations);
            helper.setTransactionSuccessful();
            return results;
        } finally {
            helper.endTransaction();
        }
    }
}
