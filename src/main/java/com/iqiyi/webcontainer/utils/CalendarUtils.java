/*
 * Reads and writes the Android system calendar through its content provider. For a CalendarEvent,
 * addCalendarEvent finds the app's own local calendar by name and account, creates it if missing,
 * skips the insert when an identical event already exists, and otherwise inserts the event plus
 * one reminder, reporting through a callback. A second path adds an all-day event by title to the
 * first calendar the provider lists, and events can be found by title and deleted by id. Provider
 * access is guarded by run-time checks of READ_CALENDAR or WRITE_CALENDAR; a failed check returns
 * -1 or 0, or reports failure through the callback, instead of querying.
 */
package com.iqiyi.webcontainer.utils;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.iqiyi.webcontainer.model.CalendarEvent;

import java.util.TimeZone;

import org.velreren.android.corejar.debug.DebugLog;

public class CalendarUtils {

    private static final String TAG = "CalendarUtils";

    /**
     * 账户内部名称
     */
    private static final String CALENDARS_NAME = "示例视频日历";
    /**
     * 账户类型
     */
    private static final String CALENDARS_ACCOUNT_TYPE = "LOCAL";
    /**
     * 账户名
     */
    private static final String CALENDARS_ACCOUNT_NAME = "本地账户";
    /**
     * 账户对外显示的名称
     */
    private static final String CALENDARS_DISPLAY_NAME = "示例视频";

    /**
     * Returns the _ID of the first row the provider returns, with no filter or sort order, so the
     * calendar chosen depends on the device; -1 means no permission, no cursor or no calendars at
     * all.
     */
    private static int getDefaultCalendarId(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.d(TAG, "getDefaultCalendarId>>>没有READ_CALENDAR权限！");
            return -1;
        }
        Cursor cl = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null,
                null);
        // The finally block closes the cursor on every path, including the returns inside the try
        // block.
        try {
            if (cl != null) {
                if (cl.moveToFirst()) {
                    int calendarIdIndex = cl.getColumnIndex(CalendarContract.Calendars._ID);
                    return cl.getInt(calendarIdIndex);
                }
                DebugLog.d(TAG, "getDefaultCalendarId>>>未找到CalendarId");
                return -1;
            }
            DebugLog.d(TAG, "getDefaultCalendarId>>>cursor == null");
            return -1;
        } finally {
            if (cl != null) {
                cl.close();
            }
        }
    }

    /**
     * Creates a local calendar account named by the constants above and returns the new row id, or
     * -1 when permission is missing or the insert fails.
     */
    private static long addCalendarAccount(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.d(TAG, "addCalendarAccount>>>没有WRITE_CALENDAR权限！");
            return -1;
        }
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // Inserting into the Calendars table is allowed only for sync adapters, so the URI marks
        // the caller as one and names the account it writes for.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // A null result means the provider did not create the row; it is reported as -1 like a
        // permission failure.
        long id = result == null ? -1 : ContentUris.parseId(result);
        DebugLog.d(TAG, "addCalendarAccount # calendarId = ", id);
        return id;
    }

    /**
     * Looks for the calendar that addCalendarAccount creates by matching its name, account name
     * and account type, so later events reuse one calendar instead of creating a new one each
     * time; -1 means not found or not allowed.
     */
    private static long getCustomCalendarId(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.d(TAG, "getCustomCalendarId>>>没有READ_CALENDAR权限！");
            return -1;
        }
        String[] projection = {
                CalendarContract.Calendars._ID
        };

        // The three placeholders are bound in order to selectionArgs below, so both must keep the
        // same order.
        String selection = "((" + CalendarContract.Calendars.NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?))";

        String[] selectionArgs = new String[]{
                CALENDARS_NAME,
                CALENDARS_ACCOUNT_NAME,
                CALENDARS_ACCOUNT_TYPE
        };

        Cursor cl = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs, null);
        try {
            if (cl != null) {
                if (cl.moveToFirst()) {
                    // Column 0 is _ID, because the projection asks for that column alone.
                    long calendarId = cl.getLong(0);
                    DebugLog.d(TAG, "getCustomCalendarId>>>", calendarId);
                    return calendarId;
                }
                DebugLog.d(TAG, "getCustomCalendarId>>>未找到CalendarId");
                return -1;
            }
            DebugLog.d(TAG, "getCustomCalendarId>>>cursor == null");
            return -1;
        } finally {
            if (cl != null) {
                cl.close();
            }
        }
    }

    /**
     * 添加日历活动
     */
    public static void addCalendarEvent(Context context, CalendarEvent event, PhoneSubscribeMarketing.AddCalendarEventCallback callback) {

        String allDay = event.getAllDay();
        long startTime = event.getStartTime();
        long endTime = event.getEndTime();
        long alertTime = event.getAlertTime();
        String title = event.getTitle();
        String description = event.getDescription();

        // A negative id means the app's calendar does not exist yet, so one is created; if that
        // also fails the id stays -1 and the callback gets a failure.
        long calendarId = getCustomCalendarId(context);
        if (calendarId < 0) {
            calendarId = addCalendarAccount(context);
        }
        DebugLog.d(TAG, "addCalendarEvent >>> calendarId == ", calendarId);
        if (calendarId == -1) {
            callback.onFailure("CalendarUtils.addCalendarEvent >>> calendarId == -1");
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            callback.onFailure("CalendarUtils.addCalendarEvent >>> 没有WRITE_CALENDAR权限");
            return;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.HAS_ALARM, 0);
        // An allDay other than "0" or "1", such as the builder's default "", adds no ALL_DAY value
        // and leaves the provider's default in place.
        if (allDay.equals("0")) {
            values.put(CalendarContract.Events.ALL_DAY, 0);
        } else if (allDay.equals("1")) {
            values.put(CalendarContract.Events.ALL_DAY, 1);
        }
        String timezone = TimeZone.getDefault().getID();
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);

        // Duplicate check: an event with the same title, description, start and end already counts
        // as added, so the callback gets 2 instead of 1 and no second row is inserted. The times
        // are compared in their decimal string form.
        String selection = CalendarContract.Events.TITLE + " = ? and "
                + CalendarContract.Events.DESCRIPTION + " = ? and "
                + CalendarContract.Events.DTSTART + " = ? and "
                + CalendarContract.Events.DTEND + " = ?";

        String[] selectionArgs = new String[]{title, description, String.valueOf(startTime), String.valueOf(endTime)};

        Cursor cl = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null,
                selection, selectionArgs, null);

        try {
            if (cl != null && cl.moveToFirst()) {
                callback.onSuccess(2);
                return;
            }

            Uri insertEventResult = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            if (insertEventResult == null) {
                callback.onFailure("CalendarUtils.addCalendarEvent >>> insertEventResult == null");
                return;
            }

            long eventId = ContentUris.parseId(insertEventResult);
            DebugLog.d("PhoneSubscribeMarketing", "活动添加到日历成功！");

            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // Reminder lead time in whole minutes: a start 900000 ms after the alert gives 900000
            // / 60000 = 15; integer division drops any leftover seconds, and an alert after the
            // start gives a negative value.
            long minutes = (startTime - alertTime) / (60 * 1000);
            DebugLog.d("PhoneSubscribeMarketing", "CalendarContract.Reminders.MINUTES", minutes);
            reminderValues.put(CalendarContract.Reminders.MINUTES, minutes);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT);
            insertEventResult = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            // A failed reminder insert is only logged; the event row stays and the callback still
            // reports success with 1.
            if (insertEventResult == null) {
                DebugLog.d("PhoneSubscribeMarketing", "活动添加提醒失败...");
            } else {
                DebugLog.d("PhoneSubscribeMarketing", "活动添加提醒成功！");
            }
            callback.onSuccess(1);
        } finally {
            if (cl != null) {
                cl.close();
            }
        }
    }

    /**
     * Adds an all-day event with no description; returns the new event id, or -1 on any failure.
     */
    public static long addCalendarEvent(Context context, final String title, final long millisecond) {
        return addCalendarEvent(context, title, millisecond, null);
    }

    /**
     * Unlike the callback version, this writes to the first calendar from getDefaultCalendarId
     * rather than the app's own calendar and does no duplicate check, so two calls with the same
     * title add two events. An empty title or a non-positive time returns -1 before the provider
     * is touched.
     */
    private static long addCalendarEvent(Context context, final String title, final long millisecond, final String description) {
        if (TextUtils.isEmpty(title) || millisecond <= 0) {
            return -1;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }

        long calendarId = getDefaultCalendarId(context);
        if (calendarId == -1) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        values.put(CalendarContract.Events.DTSTART, millisecond);
        // The event ends one second short of a full day: with millisecond = 1000000 the end is
        // 1000000 + 86400000 - 1000 = 87399000.
        values.put(CalendarContract.Events.DTEND, millisecond + DateUtils.DAY_IN_MILLIS - DateUtils.SECOND_IN_MILLIS);
        values.put(CalendarContract.Events.HAS_ALARM, 0); // 0表示不添加提醒,1表示添加
        values.put(CalendarContract.Events.ALL_DAY, 1);
        String timezone = TimeZone.getDefault().getID();
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);

        Uri insertEventResult = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (insertEventResult == null) {
            return -1;
        }
        return ContentUris.parseId(insertEventResult);
    }

    /**
     * Walks every event in cursor order and returns the _ID of the first one whose title equals
     * the argument exactly and whose DELETED flag is 0, or -1 when none matches or read access is
     * denied.
     */
    public static long getCalendarEventId(Context context, final String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }

        //读取日历内所有event，按标题查找未删除的活动
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }

        Cursor cl = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null,
                null, null, null);

        if (cl == null) {
            if (cl != null) {
                cl.close();
            }
            return -1;
        }

        try {
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop never
            // runs and -1 is returned.
            cl.moveToFirst();
            int eventId = -1;
            String eventTitle;
            int isDeleted;
            while (!cl.isAfterLast()) {
                eventTitle = cl.getString(cl.getColumnIndex(CalendarContract.Events.TITLE));
                // The Calendars constants used here name the same deleted and _id columns that
                // event rows carry, so they read the event's own values.
                isDeleted = cl.getInt(cl.getColumnIndex(CalendarContract.Calendars.DELETED));

                if (title.equals(eventTitle) && isDeleted == 0) {
                    eventId = cl.getInt(cl.getColumnIndex(CalendarContract.Calendars._ID));
                    break;
                }
                cl.moveToNext();
            }
            return eventId;
        } finally {
            if (cl != null) {
                cl.close();
            }
        }
    }

    /**
     * Returns the number of rows deleted; 0 stands for an unknown title as well as for denied
     * access. Only the first matching event found by getCalendarEventId is removed.
     */
    public static long deleteCalendarEvent(Context context, final String title) {
        long eventId = getCalendarEventId(context, title);
        if (eventId == -1) {
            return 0;
        }
        return deleteCalendarEvent(context, eventId);
    }

    /**
     * The where clause also requires DELETED = 0, so an event already marked deleted counts as 0
     * rows; the id is appended to the clause as a plain number, not bound as an argument.
     */
    public static long deleteCalendarEvent(Context context, long eventId) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        return context.getContentResolver().delete(
                CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events._ID + "=" + eventId + " AND " + CalendarContract.Events.DELETED + " = " + 0,
                null);
    }
}
