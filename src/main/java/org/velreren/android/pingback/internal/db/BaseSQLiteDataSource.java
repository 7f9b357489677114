/*
 * Base for data sources that reach their table through the content resolver rather than by opening
 * the database. The constructor fixes the authority, builds the table URI and checks once whether
 * any provider answers to that authority. Subclasses can test mDataSourceAvailable before running
 * queries. The helpers log and report database errors and read cursor columns without letting read
 * errors escape.
 */
package org.velreren.android.pingback.internal.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackBizExceptionUtils;

/**
 * A table behind PingbackContentProvider, reached through the ContentResolver at
 * content://&lt;package&gt;.pingback/&lt;table&gt;. Unavailable when the provider is not declared.
 */
abstract class BaseSQLiteDataSource {
    private static final String TAG = "PingbackManager.BaseSQLiteDataSource";
    protected final Context mContext;
    protected final Uri mContentUri;
    protected final boolean mDataSourceAvailable;

    BaseSQLiteDataSource(Context context) {
        mContext = context;
        // PingbackContentProvider.attachInfo normally sets the authority from the manifest. If it
        // has not run, the package name plus ".pingback" is assumed, e.g.
        // com.example.app.pingback.
        if (PingbackContentProvider.sAuthority == null) {
            PingbackContentProvider.sAuthority = context.getPackageName() + ".pingback";
        }
        // getTableName is called from this constructor, before the subclass's own fields are set,
        // so it must not depend on them.
        mContentUri = Uri.parse("content://" + PingbackContentProvider.sAuthority + "/" + getTableName());
        // Resolved once here, so a provider that becomes available later is not noticed by this
        // instance.
        mDataSourceAvailable = context.getPackageManager()
                .resolveContentProvider(PingbackContentProvider.sAuthority, 0) != null;
    }

    protected abstract String getTableName();

    protected void handleDatabaseException(Exception e, String tag, Object detail) {
        PingbackLog.e(TAG, tag, ": ", detail, " ", e);
        PingbackBizExceptionUtils.report(tag, detail + ": " + e, 10);
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    protected byte[] getBlobSafe(Cursor cursor, int index) {
        try {
            return cursor.getBlob(index);
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected long getLongSafe(Cursor cursor, int index, long fallback) {
        try {
            return cursor.getLong(index);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    protected int getIntSafe(Cursor cursor, int index, int fallback) {
        try {
            return cursor.getInt(index);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Returns the fallback both for an SQL NULL and for a read error, so the result is null only
     * when the fallback itself is null.
     */
    protected String getStringSafe(Cursor cursor, int index, String fallback) {
        try {
            String s = cursor.getString(index);
            return s == null ? fallback : s;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
