/*
 * Stores QoS records as rows of pingback_qos_data through the ContentResolver at mContentUri
 * rather than through the SQLite helper. save writes start_time, end_time and the record's JSON;
 * load reads back only _id and the JSON, rebuilds each record and sets its id from _id; delete
 * removes a row by that id. Database exceptions go to handleDatabaseException with an event key,
 * while other runtime errors are rethrown when PingbackLog.isDebug() is true and logged otherwise.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.qos.QosData;

public class QosSQLiteDataSource extends BaseSQLiteDataSource implements QosDataSource {

    private static final String TAG = "PingbackManager.QosSQLiteDataSource";

    /**
     * end_time is not read back because load rebuilds each record from content_json alone;
     * start_time is the sort key.
     */
    private static final String[] COLUMNS = {
            "_id",
            "start_time",
            "content_json"
    };

    QosSQLiteDataSource(Context context) {
        super(context);
    }

    @Override
    public long save(QosData data) {
        if (data == null) {
            return -1;
        }

        // No insert is attempted when the base class marks the source unavailable; the caller sees
        // -1, as for a null record.
        if (!mDataSourceAvailable) {
            return -1;
        }

        long id = -1L;
        ContentValues contentValues = dataToValues(data);
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri uri = contentResolver.insert(mContentUri, contentValues);
            // The id is the number in the returned Uri's last path segment, so a Uri ending in /7
            // gives 7; a null Uri leaves -1.
            id = uri != null ? ContentUris.parseId(uri) : -1;

            PingbackLog.v(TAG, "QosData saved with id: ", id);
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_insert_failure", String.valueOf(data));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            } else {
                PingbackLog.e(TAG, e);
            }
        }

        return id;
    }

    @Override
    public List<QosData> load() {
        List<QosData> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            // No selection, so every row is read, ordered by start_time ascending so the list
            // comes back oldest first.
            cursor = contentResolver.query(mContentUri, COLUMNS, null,
                    null, "start_time ASC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    QosData data = cursor2QosData(cursor);
                    // Rows whose JSON does not parse are skipped, so the list can be shorter than
                    // the row count; after a caught exception the rows read so far are still
                    // returned.
                    if (data != null) {
                        result.add(data);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_DB_load_qos_data", "");
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            } else {
                PingbackLog.e(TAG, e);
            }
        } finally {
            // Runs on every path, including a rethrown debug exception, so the cursor is released.
            closeCursor(cursor);
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "loaded QosData: ", result.size(), " QosData");
        }

        return result;
    }

    @Override
    public void delete(QosData data) {
        // -1 is the id cursor2QosData assigns when _id could not be read, so such a record has no
        // row to match.
        if (data == null || data.id == -1L) {
            return;
        }

        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.delete(mContentUri, "_id=?",
                    new String[]{String.valueOf(data.id)});
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_DB_delete_qos_data", "");
        } catch (RuntimeException | ExceptionInInitializerError e) {
            if (PingbackLog.isDebug()) {
                throw e;
            } else {
                PingbackLog.e(TAG, e);
            }
        }
    }

    private ContentValues dataToValues(QosData data) {
        ContentValues values = new ContentValues();
        values.put("start_time", data.getStartTime());
        values.put("end_time", data.getEndTime());
        values.put("content_json", data.toJson());

        return values;
    }

    @Nullable
    private QosData cursor2QosData(Cursor cursor) {
        try {
            // getColumnIndexOrThrow raises IllegalArgumentException for a missing column, which is
            // caught below and yields null for this row.
            long id = getLongSafe(cursor, cursor.getColumnIndexOrThrow("_id"), -1L);

            String json = getStringSafe(cursor, cursor.getColumnIndexOrThrow("content_json"), "");
            QosData data = QosData.fromJson(json);
            if (data != null) {
                data.id = id;

                return data;
            }
        } catch (IllegalArgumentException e) {
            PingbackLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Names the table this source works on for the base class.
     */
    @Override
    protected String getTableName() {
        return "pingback_qos_data";
    }
}
