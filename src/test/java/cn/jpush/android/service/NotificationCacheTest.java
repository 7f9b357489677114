/*
 * Drives NotificationCacheManager through three cases on the Robolectric main looper. A
 * notification already due is stored with a count of 1, broadcast to the app's package category
 * when the looper idles, and its count dropped to 0. A future one passed through
 * updateNotificationCount stays silent across a two-minute idle, and a NotificationFireTask blocks
 * while the test holds the manager's monitor.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.NotificationDatabase;
import cn.jpush.android.data.NotificationRecord;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push SDK's local-notification cache: stored, fired once when due, not fired once cancelled. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCacheTest {

    /**
     * The content carries the id, so row checks can tell notifications apart.
     */
    private static JPushLocalNotification notification(long id, long when) {
        JPushLocalNotification n = new JPushLocalNotification();
        n.setNotificationId(id);
        n.setTitle("ddz");
        n.setContent("table " + id);
        n.setBroadcastTime(when);
        return n;
    }

    /**
     * Reads the stored row for an id through a fresh NotificationDatabase into a new record, whose
     * count, status and content the test checks.
     */
    private static NotificationRecord row(Application app, long id) {
        NotificationDatabase db = new NotificationDatabase(app);
        db.open(false);
        NotificationRecord record = new NotificationRecord();
        Cursor cursor = db.queryById(id, 0);
        db.readRecord(cursor, record);
        cursor.close();
        return record;
    }

    @Test
    public void dueNotificationIsBroadcastOnceAndACancelledOneNever() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationCacheManager manager = NotificationCacheManager.getInstance(app);
        long now = System.currentTimeMillis();
        // One second in the past, so it is due as soon as the looper runs.
        manager.addNotification(app, notification(1, now - 1000), true);
        assertEquals(1, row(app, 1).getCount());
        assertTrue(row(app, 1).getContent().contains("table 1"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).hasCategory(app.getPackageName()));
        assertEquals(0, row(app, 1).getCount());

        // Due in 60 seconds, inside the two-minute idle below, so only the status set by
        // updateNotificationCount keeps the broadcast count at 1.
        manager.addNotification(app, notification(2, now + 60_000), true);
        manager.updateNotificationCount(app, 2);
        assertEquals(1, row(app, 2).getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        // a fire task waits while the manager works on the shared database and record
        manager.addNotification(app, notification(3, now + 600_000), true);
        Thread fire = new Thread(new NotificationFireTask(manager, 3));
        // Holding the manager's monitor while the task starts shows it waits for that lock; once
        // the lock is released it must finish within five seconds.
        synchronized (manager) {
            fire.start();
            fire.join(500);
            assertTrue(fire.isAlive());
        }
        fire.join(5000);
        assertFalse(fire.isAlive());
    }
}
