/*
 * Keeps one SQLite connection for the pingback database and offers guarded insert, update, delete,
 * query and transaction calls on it. getInstance builds the helper, and open must run before any
 * data call: each data method checks isOpen and otherwise returns -1, 0 or null without touching
 * the database. Two tables, pingback_storage and pingback_qos_data, are created on first use,
 * migrated step by step on upgrade and rebuilt empty on downgrade. Failures are logged and turned
 * into those same default results.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.velreren.android.pingback.internal.logger.PingbackLog;

class PingbackSQLiteDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "PingbackManager.SQLiteHelper";

    private static final String DB_NAME = "pingback.db";

    private static final int DB_VERSION = 3;

    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully built helper.
     */
    private static volatile PingbackSQLiteDbHelper sInstance;

    /**
     * Set by open, and reset to null after a failed open, which makes every data method return its
     * default.
     */
    private SQLiteDatabase mDataBase;

    public static synchronized PingbackSQLiteDbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PingbackSQLiteDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new PingbackSQLiteDbHelper(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Runs DDL and returns false after logging a failure, but rethrows when PingbackLog.isDebug()
     * is true so schema errors surface at once.
     */
    private boolean executeSql(@NonNull SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
            return true;
        } catch (SQLException e) {
            if (PingbackLog.isDebug()) {
                throw e;
            } else {
                PingbackLog.e(TAG, e);

                return false;
            }
        }
    }

    private PingbackSQLiteDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void dropTable(SQLiteDatabase db, String tableName) {
        String sql = "DROP TABLE IF EXISTS " + tableName;
        executeSql(db, sql);
    }

    /**
     * IF NOT EXISTS lets this run on a database that already has either table; the UNIQUE uuid
     * column is what insert's replace policy matches on.
     */
    private void createAllTables(SQLiteDatabase db) {
        String createTableStorage = "CREATE TABLE IF NOT EXISTS " +
                "pingback_storage" +
                " (_id INTEGER PRIMARY KEY," +
                "uuid TEXT UNIQUE NOT NULL," +
                "state INTEGER," +
                "type INTEGER," +
                "target_timestamp INTEGER," +
                "object BLOB" +
                ")";
        executeSql(db, createTableStorage);

        String createTableQosData = "CREATE TABLE IF NOT EXISTS " +
                "pingback_qos_data" +
                " (_id INTEGER PRIMARY KEY," +
                "start_time INTEGER," +
                "end_time INTEGER," +
                "content_json TEXT" +
                ")";
        executeSql(db, createTableQosData);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version-1 database gets the QoS table here, then the storage
        // table is rebuilt by the next block.
        if (oldVersion <= 1) {
            String createTableQosData = "CREATE TABLE IF NOT EXISTS " +
                    "pingback_qos_data" +
                    " (_id INTEGER PRIMARY KEY," +
                    "start_time INTEGER," +
                    "end_time INTEGER," +
                    "content_json TEXT" +
                    ")";
            executeSql(db, createTableQosData);
        }

        // Dropping first discards every stored row, because CREATE TABLE IF NOT EXISTS alone would
        // leave an older table layout in place.
        if (oldVersion <= 2) {
            // Recreate the storage table so it matches the current schema
            dropTable(db, "pingback_storage");

            String createTableStorage = "CREATE TABLE IF NOT EXISTS " +
                    "pingback_storage" +
                    " (_id INTEGER PRIMARY KEY," +
                    "uuid TEXT UNIQUE NOT NULL," +
                    "state INTEGER," +
                    "type INTEGER," +
                    "target_timestamp INTEGER," +
                    "object BLOB" +
                    ")";
            executeSql(db, createTableStorage);
        }
    }

    /**
     * Any move to a lower version wipes both tables and recreates them at the current schema, so
     * saved data is lost rather than migrated.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, "pingback_storage");
        dropTable(db, "pingback_qos_data");
        createAllTables(db);
    }

    /**
     * On SQLiteException the field becomes null, so even a previously opened connection stops
     * being used.
     */
    public void open(boolean readable) {
        try {
            mDataBase = readable ? getReadableDatabase() : getWritableDatabase();
        } catch (SQLiteException e) {
            PingbackLog.e(TAG, e);
            mDataBase = null;
        }
    }

    public boolean isOpen() {
        // Reads the field once so the null check and isOpen() act on the same object.
        SQLiteDatabase database = mDataBase;
        return database != null && database.isOpen();
    }

    /**
     * Does nothing without an open database and logs IllegalStateException instead of throwing; as
     * SQLiteDatabase requires, each begin needs a matching endTransaction, with
     * setTransactionSuccessful before it to commit.
     */
    protected void beginTransaction() {
        try {
            if (mDataBase != null) {
                mDataBase.beginTransaction();
            }
        } catch (IllegalStateException e) {
            PingbackLog.e(TAG, e);
        }
    }

    protected void setTransactionSuccessful() {
        try {
            if (mDataBase != null) {
                mDataBase.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            PingbackLog.e(TAG, e);
        }
    }

    protected void endTransaction() {
        try {
            if (mDataBase != null) {
                mDataBase.endTransaction();
            }
        } catch (IllegalStateException e) {
            PingbackLog.e(TAG, e);
        }
    }

    public long insert(String tableName, ContentValues values) {
        if (!isOpen()) {
            return -1;
        }

        long id = -1;
        try {
            // CONFLICT_REPLACE removes a row that clashes on a unique column, such as an existing
            // uuid, and inserts the new one, so re-saving a uuid overwrites instead of failing; -1
            // means closed or failed.
            id = mDataBase.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IllegalStateException | SQLException e) {
            PingbackLog.e(TAG, e);
        }

        return id;
    }

    public int update(String tableName, ContentValues values, String where, String[] whereArgs) {
        if (!isOpen()) {
            return 0;
        }

        int rows = 0;
        // Empty values are skipped and report 0 rows, since SQLiteDatabase cannot build an UPDATE
        // with no columns.
        if (tableName != null && values != null && values.size() > 0) {
            try {
                rows = mDataBase.update(tableName, values, where, whereArgs);
            } catch (IllegalStateException | SQLException e) {
                PingbackLog.e(TAG, e);
            }
        }

        return rows;
    }

    public int delete(String tableName, String whereCause, String[] whereArgs) {
        if (!isOpen()) {
            return 0;
        }

        int rows = 0;
        // A null where clause deletes every row of the table.
        if (tableName != null) {
            try {
                rows = mDataBase.delete(tableName, whereCause, whereArgs);
            } catch (IllegalStateException | SQLException e) {
                PingbackLog.e(TAG, e);
            }
        }

        return rows;
    }

    @Nullable
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
        if (!isOpen()) {
            return null;
        }

        Cursor cursor = null;

        try {
            // distinct is true, so identical rows collapse; no group by or having. The caller owns
            // the returned cursor and must close it.
            cursor = mDataBase.query(true, table, columns,
                    selection, selectionArgs,
                    null, null, sortOrder, limit);
        } catch (IllegalStateException | SQLException e) {
            PingbackLog.e(TAG, e);
        }

        return cursor;
    }

    @Override
    public void close() {
        // After this isOpen reports false, so data methods return defaults until open runs again.
        if (!isOpen()) {
            return;
        }
        mDataBase.close();
    }
}
