/*
 * Persists Pingback objects through a ContentResolver, storing each one serialized in the "object"
 * blob column next to its uuid, state, type and target timestamp, so that queries can filter rows
 * without deserializing them. Writes go through a single insert or one applyBatch call. Reads
 * build an SQL selection from optional filters, turn each row back into a Pingback, and collect
 * the uuids of rows that fail to deserialize so they can be deleted once the cursor is closed.
 * Most operations first check the inherited mDataSourceAvailable flag and return 0 or an empty
 * list when it is false. SQL and argument errors go to handleDatabaseException, while other
 * runtime errors are rethrown in debug builds and only logged otherwise. QosMonitor receives the
 * counts of saved and deleted rows.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.android.pingback.internal.utils.ObjectUtils;

class PingbackSQLiteDataSource extends BaseSQLiteDataSource implements PingbackDataSource {
    private static final String TAG = "PingbackManager.PingbackSQLiteDataSource";
    /**
     * Projection used by every query here; "object" holds the whole serialized Pingback, and the
     * other columns copy its fields so that selections and sort orders can use them.
     */
    private static final String[] COLUMNS = new String[]{
            "_id",
            "uuid",
            "state",
            "type",
            "target_timestamp",
            "object"
    };

    PingbackSQLiteDataSource(Context context) {
        super(context);
    }

    @Override
    public long saveOrUpdateOne(Pingback pingback) {
        if (pingback == null) {
            return 0;
        }

        if (!mDataSourceAvailable) {
            return 0;
        }
        long id = -1;
        // When the pingback already has a valid id, pingbackToValues includes it as _id, so the
        // provider receives the existing key instead of assigning a new one.
        ContentValues values = pingbackToValues(pingback);
        Uri insertUri = null;
        try {
            insertUri = mContext.getContentResolver().insert(mContentUri, values);
        } catch (SQLException | IllegalArgumentException e) {
            handleDatabaseException(e, "PM_db_insert_failure", String.valueOf(pingback));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            // In debug builds unexpected errors propagate to the caller; in release they are only
            // logged and -1 is returned.
            if (PingbackLog.isDebug()) {
                throw e;
            }
            PingbackLog.e(TAG, e);
        }

        if (insertUri != null) {
            id = parseId(insertUri);
            PingbackLog.d(TAG, "Pingback inserted with id: ", id);
            if (id >= 0) {
                QosMonitor.getInstance().onSaveToDb(1);
            }
        }

        return id;
    }

    @Override
    public int saveOrUpdateAll(List<Pingback> pingbackList) {
        if (!mDataSourceAvailable) {
            return 0;
        }

        if (pingbackList == null || pingbackList.isEmpty()) {
            return 0;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>(pingbackList.size());
        for (Pingback pingback : pingbackList) {
            ContentValues values = pingbackToValues(pingback);
            ContentProviderOperation operation = ContentProviderOperation.newInsert(mContentUri)
                    .withValues(values)
                    .build();
            operations.add(operation);
        }

        ContentProviderResult[] contentProviderResults = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            contentProviderResults = contentResolver.applyBatch(PingbackContentProvider.sAuthority, operations);
        } catch (SQLException | IllegalArgumentException
                | RemoteException | OperationApplicationException e) {
            handleDatabaseException(e, "PM_db_insert_multiple_failure", pingbackList);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            }
            PingbackLog.e(TAG, e);
        }

        // A batch that threw leaves the results null, so nothing is counted and QosMonitor is not
        // notified.
        if (contentProviderResults == null) {
            return 0;
        }

        int affectRows = 0;
        for (ContentProviderResult result : contentProviderResults) {
            // A result with a null Uri parses to -1 and is not counted.
            long id = parseId(result.uri);
            if (id >= 0) {
                affectRows++;
            }
        }
        if (affectRows > 0) {
            QosMonitor.getInstance().onSaveToDb(affectRows);
        }

        return affectRows;
    }

    @Override
    public int deleteOne(Pingback pingback) {
        if (!mDataSourceAvailable) {
            return 0;
        }

        if (pingback == null || pingback.getUuid() == null) {
            return 0;
        }

        // Produces a selection such as uuid='abc' with the value inlined, which is why null is
        // passed as the selection arguments.
        StringBuilder sb = new StringBuilder();
        sb.append("uuid")
                .append('=')
                .append('\'').append(pingback.getUuidValue()).append('\'');

        int affectRows = 0;
        try {
            affectRows = mContext.getContentResolver().delete(mContentUri, sb.toString(), null);
        } catch (SQLException | IllegalArgumentException e) {
            handleDatabaseException(e, "PM_db_deleteOne_failure", pingback);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            }
            PingbackLog.e(TAG, e);
        }

        QosMonitor.getInstance().onDeleteFromDb(affectRows);
        if (PingbackLog.isDebug()) {
            PingbackLog.d(TAG, "deleteOne, affected: ", affectRows, ", uuid: ", pingback.getUuidValue());
        }
        return affectRows;
    }

    /**
     * Shared delete path for deletePingbacksById and deleteAll. It does no availability check of
     * its own, so callers must make that check first. The debug log says deleteAll whichever
     * caller used it.
     */
    private int delete(String where) {
        int affectRows = 0;
        try {
            affectRows = mContext.getContentResolver().delete(mContentUri, where, null);
        } catch (SQLException | IllegalArgumentException e) {
            handleDatabaseException(e, "PM_db_delete_failure", where);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            }
            PingbackLog.e(TAG, e);
        }

        QosMonitor.getInstance().onDeleteFromDb(affectRows);
        if (PingbackLog.isDebug()) {
            PingbackLog.d(TAG, "deleteAll, affected: ", affectRows, " Where: ", where);
        }
        return affectRows;
    }

    /**
     * Quotes each uuid and joins the results into one IN clause; for example, ["a","b"] becomes
     * uuid IN ('a','b'). The query methods call this to purge rows whose blob could not be
     * deserialized.
     */
    public int deletePingbacksById(List<String> uuids) {
        if (!mDataSourceAvailable) {
            return 0;
        }

        if (uuids == null || uuids.isEmpty()) {
            return 0;
        }

        int i = 0;
        String[] pArray = new String[uuids.size()];
        for (String uuid : uuids) {
            if (uuid != null) {
                pArray[i] = '\'' + uuid + '\'';
                i++;
            }
        }
        String uuidList = TextUtils.join(",", pArray);
        final StringBuilder sb = new StringBuilder()
                .append("uuid")
                .append(" IN ").append('(').append(uuidList).append(')');

        return delete(sb.toString());
    }

    @Override
    public int deleteAll(List<Pingback> pingbackList) {
        if (!mDataSourceAvailable) {
            return 0;
        }

        if (pingbackList == null || pingbackList.isEmpty()) {
            return 0;
        }

        // Delete by uuid only.
        List<String> pArray = new ArrayList<>(pingbackList.size());
        final Iterator<Pingback> iterator = pingbackList.iterator();
        while (iterator.hasNext()) {
            final Pingback pingback = iterator.next();
            if (pingback == null) {
                continue;
            }

            // No need to delete pingbacks not yet saved to database.
            if (pingback.getId() == -1) {
                iterator.remove();
                continue;
            }

            pArray.add("'" + pingback.getUuidValue() + "'");
        }

        // When every entry was null or unsaved, no delete is issued and 0 is returned.
        if (pArray.isEmpty()) {
            return 0;
        }

        String uuidList = TextUtils.join(",", pArray);
        final StringBuilder sb = new StringBuilder()
                .append("uuid")
                .append(" IN ").append('(').append(uuidList).append(')');

        return delete(sb.toString());
    }

    @Override
    public List<Pingback> getAll() {
        return getPingbacks(-1, Integer.MAX_VALUE, 0,
                -1);
    }

    @Override
    public List<Pingback> getDelayPending(long delayTime) {
        return getPingbacks(0, Integer.MAX_VALUE, delayTime, 0);
    }

    @Override
    public List<Pingback> getPending(int timingPolicy, int limit) {
        return getPingbacks(timingPolicy, limit, 0, 0);
    }

    @Override
    public List<Pingback> getPending(int timingPolicy, int limit, long targetTimeMillis) {
        return getPingbacks(timingPolicy, limit, targetTimeMillis, 0);
    }

    @Override
    public List<Pingback> getAllForStart(long targetTimeMillis, int limit) {
        List<Pingback> pingbacks = new ArrayList<>();
        if (!mDataSourceAvailable) {
            return pingbacks;
        }
        StringBuilder selection = new StringBuilder();

        // Select Pingbacks whose type is not 0, plus type 0 Pingbacks whose
        // target timestamp is not later than {targetTimeMillis}.
        String sortOrder;

        selection.append("type")
                .append("<>")
                .append(0);

        if (targetTimeMillis > 0) {
            selection.append(" OR (")
                    .append("type")
                    .append("=")
                    .append(0)
                    .append(" AND ")
                    .append("target_timestamp")
                    .append("<=")
                    .append(targetTimeMillis)
                    .append(")");

            // Results are ordered by target timestamp, latest first, when the time filter applies,
            // and by newest _id otherwise.
            sortOrder = "target_timestamp" + " DESC";
        } else {
            sortOrder = "_id" + " DESC";
        }
        if (limit > 0) {
            // query takes no separate limit argument, so the limit rides on the sort order; for
            // example, a limit of 20 gives "_id DESC LIMIT 20".
            sortOrder = sortOrder + " LIMIT " + limit;
        }

        Cursor cursor = null;
        List<String> damagedPingbackUuids = null;
        try {
            cursor = mContext.getContentResolver().query(mContentUri,
                    COLUMNS,
                    selection.toString(),
                    null,
                    sortOrder);
            if (cursor != null) {
                // The damaged-row list exists only when a cursor came back, so a failed query
                // never triggers a purge.
                damagedPingbackUuids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Pingback pingback = cursor2Pingback(cursor, damagedPingbackUuids);
                    if (pingback != null) {
                        pingbacks.add(pingback);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_getAllForStart",
                    String.format(Locale.SIMPLIFIED_CHINESE,
                            "getAllForStart: limit: %d, targetTime: %d",
                            limit, targetTimeMillis));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            }
            PingbackLog.e(TAG, e);
        } finally {
            // The cursor is closed in finally, before the purge below issues its own delete.
            closeCursor(cursor);
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "getAllForStart: ", pingbacks.size(), " pingbacks");
        }

        // Damaged rows are deleted by uuid after reading, so later queries do not keep returning
        // rows that cannot be used.
        if (damagedPingbackUuids != null && !damagedPingbackUuids.isEmpty()) {
            int deleteCount = deletePingbacksById(damagedPingbackUuids);
            PingbackLog.v(TAG, "Failed to convert persistent Pingback: ",
                    String.valueOf(damagedPingbackUuids.size()), "; Deleted ", String.valueOf(deleteCount));
        }
        return pingbacks;
    }

    @Override
    public List<Pingback> getPingbacks(int timingPolicy, int limit, long targetTimeMillis, int state) {
        List<Pingback> pingbacks = new ArrayList<>();
        if (!mDataSourceAvailable) {
            return pingbacks;
        }
        StringBuilder selection = new StringBuilder();

        String sortOrder;
        if (state >= 0) {
            selection.append("state")
                    .append("=")
                    .append(state);
        }

        if (timingPolicy >= 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("type")
                    .append("=")
                    .append(timingPolicy);
        }

        if (targetTimeMillis > 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("target_timestamp")
                    .append("<=")
                    .append(targetTimeMillis);
            sortOrder = "target_timestamp" + " DESC";
        } else {
            sortOrder = "_id" + " DESC";
        }
        // A limit of 0 or less adds no LIMIT clause.
        if (limit > 0) {
            sortOrder = sortOrder + " LIMIT " + limit;
        }

        Cursor cursor = null;
        List<String> damagedPingbackUuids = null;
        try {
            cursor = mContext.getContentResolver().query(mContentUri,
                    COLUMNS,
                    selection.toString(),
                    null,
                    sortOrder);
            if (cursor != null) {
                damagedPingbackUuids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Pingback pingback = cursor2Pingback(cursor, damagedPingbackUuids);
                    if (pingback != null) {
                        pingbacks.add(pingback);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_getPingbacks",
                    String.format(Locale.SIMPLIFIED_CHINESE,
                            "type: %d, limit: %d, targetTime: %d",
                            timingPolicy, limit, targetTimeMillis));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            }
            PingbackLog.e(TAG, e);
        } finally {
            closeCursor(cursor);
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "getPending: ", pingbacks.size(), " pingbacks");
        }

        if (damagedPingbackUuids != null && !damagedPingbackUuids.isEmpty()) {
            int deleteCount = deletePingbacksById(damagedPingbackUuids);
            PingbackLog.v(TAG, "Failed to convert persistent Pingback: ",
                    String.valueOf(damagedPingbackUuids.size()), "; Deleted ", String.valueOf(deleteCount));
        }
        return pingbacks;
    }

    @Nullable
    private Pingback cursor2Pingback(@NonNull Cursor cursor, List<String> damagedPingbackUuids) {
        int index = cursor.getColumnIndexOrThrow("object");
        byte[] bytes = getBlobSafe(cursor, index);
        if (bytes == null) {
            return null;
        }

        Pingback pingback = null;
        try {
            pingback = (Pingback) ObjectUtils.byteArray2Object(bytes);
            long id = getLongSafe(cursor, cursor.getColumnIndexOrThrow("_id"), -1);
            int state = getIntSafe(cursor, cursor.getColumnIndexOrThrow("state"), -1);
            if (pingback != null) {
                pingback.setId(id);
                pingback.setState(state);
                if (pingback.getUuid() == null) {
                    String uuid = getStringSafe(cursor,
                            cursor.getColumnIndexOrThrow("uuid"), "");
                    pingback.setUuid(uuid);
                }
            } else if (damagedPingbackUuids != null) {
                // Remember rows that could not be deserialized so they can be removed.
                String uuid = getStringSafe(cursor,
                        cursor.getColumnIndexOrThrow("uuid"), "");
                if (!TextUtils.isEmpty(uuid)) {
                    damagedPingbackUuids.add(uuid);
                }
            }
        } catch (IllegalArgumentException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            }
        }
        return pingback;
    }

    @Override
    public int getAllCount() {
        return getPingbackCount(-1, -1);
    }

    @Override
    public int getPingbackCount() {
        return getPingbackCount(-1,
                0);
    }

    @Override
    public int getPingbackCount(int timingPolicy) {
        return getPingbackCount(timingPolicy, 0);
    }

    @Override
    public int getPingbackCount(int timingPolicy, int state) {
        if (!mDataSourceAvailable) {
            return 0;
        }
        StringBuilder selection = new StringBuilder();

        if (state >= 0) {
            selection.append("state")
                    .append("=")
                    .append(state);
        }
        if (timingPolicy >= 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("type")
                    .append("=")
                    .append(timingPolicy);
        }

        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(mContentUri,
                    COLUMNS,
                    selection.toString(),
                    null,
                    null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_getPingbacks", "Failed");
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            }
            PingbackLog.e(TAG, e);
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting
    public void saveRawData(int id, int type, byte[] data) {
        ContentValues values = new ContentValues();
        if (id > 0) {
            values.put("_id", id);
        }
        values.put("uuid", UUID.randomUUID().toString());
        values.put("state", 0);
        values.put("type", type);
        values.put("target_timestamp", 0);
        values.put("object", data);
        try {
            mContext.getContentResolver().insert(mContentUri, values);
        } catch (SQLException | IllegalArgumentException | ExceptionInInitializerError e) {
            PingbackLog.e(TAG, e);
        }
    }

    /**
     * Maps a pingback onto the table columns, with its timing policy stored in "type" and the
     * whole serialized object in "object". Omitting _id when the id is not valid lets the provider
     * assign one.
     */
    private static ContentValues pingbackToValues(@NonNull Pingback pingback) {
        ContentValues values = new ContentValues();
        if (pingback.hasValidId()) {
            values.put("_id", pingback.getId());
        }
        values.put("uuid", pingback.getUuidValue());
        values.put("state", pingback.getState());
        values.put("type", pingback.getTimingPolicy());
        values.put("target_timestamp", pingback.getSendTargetTimeMillis());
        byte[] objectBytes = ObjectUtils.object2ByteArray(pingback);
        values.put("object", objectBytes);
        return values;
    }

    /**
     * Reads the numeric last path segment; for example, a Uri ending in /pingback_storage/42 gives
     * 42. A null Uri, a non-numeric segment (NumberFormatException) or a non-hierarchical Uri
     * (UnsupportedOperationException) gives -1, which callers treat as not saved.
     */
    private static long parseId(Uri uri) {
        long id = -1;
        if (uri == null) {
            return id;
        }

        try {
            id = ContentUris.parseId(uri);
        } catch (UnsupportedOperationException | NumberFormatException e) {
            id = -1;
        }
        return id;
    }

    @Override
    protected String getTableName() {
        return "pingback_storage";
    }
}
