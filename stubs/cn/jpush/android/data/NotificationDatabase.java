// Stand-in for JPush's local-notification cache (vendor AAR), on SQLite: one row per notification
// id with how many times it is still to be shown (count), whether it was cancelled (status 1), its
// type, its JSON, when it is due and when it was added.
package cn.jpush.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "local_notification";
    private SQLiteDatabase db;

    public NotificationDatabase(Context context) {
        super(context, "jpush_local_notification.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (ln_id INTEGER PRIMARY KEY, ln_count INTEGER, ln_status INTEGER,"
                + " ln_type INTEGER, ln_content TEXT, ln_broadcast_time INTEGER, ln_add_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open(boolean writable) {
        db = writable ? getWritableDatabase() : getReadableDatabase();
    }

    public boolean hasPending() {
        Cursor c = db.rawQuery("SELECT 1 FROM " + TABLE + " WHERE ln_count > 0 LIMIT 1", null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Rows still to be shown count times whose time has come. */
    public Cursor queryDue(int count, long now) {
        return db.query(TABLE, null, "ln_count = ? AND ln_broadcast_time <= ?",
                new String[] {String.valueOf(count), String.valueOf(now)}, null, null, null);
    }

    public Cursor queryById(long id, int type) {
        return db.query(TABLE, null, "ln_id = ? AND ln_type = ?",
                new String[] {String.valueOf(id), String.valueOf(type)}, null, null, null);
    }

    /** Rows still to be shown that fall due within window ms from now. */
    public Cursor queryUpcoming(long now, long window) {
        return db.query(TABLE, null, "ln_count > 0 AND ln_broadcast_time > ? AND ln_broadcast_time <= ?",
                new String[] {String.valueOf(now), String.valueOf(now + window)}, null, null, null);
    }

    /** Reads the cursor's row (the first, if it is before it); with no row the record gets id -1. */
    public void readRecord(Cursor cursor, NotificationRecord record) {
        if (cursor.isBeforeFirst() && !cursor.moveToFirst() || cursor.isAfterLast()) {
            record.id = -1;
            record.count = record.status = record.type = 0;
            record.content = null;
            record.broadcastTime = record.addTime = 0;
            return;
        }
        record.id = cursor.getLong(cursor.getColumnIndexOrThrow("ln_id"));
        record.count = cursor.getInt(cursor.getColumnIndexOrThrow("ln_count"));
        record.status = cursor.getInt(cursor.getColumnIndexOrThrow("ln_status"));
        record.type = cursor.getInt(cursor.getColumnIndexOrThrow("ln_type"));
        record.content = cursor.getString(cursor.getColumnIndexOrThrow("ln_content"));
        record.broadcastTime = cursor.getLong(cursor.getColumnIndexOrThrow("ln_broadcast_time"));
        record.addTime = cursor.getLong(cursor.getColumnIndexOrThrow("ln_add_time"));
    }

    public long insert(long id, int count, int status, int type, String content, long broadcastTime, long addTime) {
        return db.insert(TABLE, null, values(id, count, status, type, content, broadcastTime, addTime));
    }

    public int update(long id, int count, int status, int type, String content, long broadcastTime, long addTime) {
        return db.update(TABLE, values(id, count, status, type, content, broadcastTime, addTime),
                "ln_id = ?", new String[] {String.valueOf(id)});
    }

    private static ContentValues values(long id, int count, int status, int type, String content, long broadcastTime, long addTime) {
        ContentValues v = new ContentValues();
        v.put("ln_id", id);
        v.put("ln_count", count);
        v.put("ln_status", status);
        v.put("ln_type", type);
        v.put("ln_content", content);
        v.put("ln_broadcast_time", broadcastTime);
        v.put("ln_add_time", addTime);
        return v;
    }
}
