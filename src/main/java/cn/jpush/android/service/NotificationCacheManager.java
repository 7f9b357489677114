/*
 * Keeps local notifications in a NotificationDatabase and turns them into ordered broadcasts when
 * they fall due. A notification added with saveDirectly is written to the database and, if due
 * within five minutes, queued on a main-thread Handler as a NotificationFireTask; otherwise it is
 * handed to JCore as a Bundle. refreshAsync runs a RefreshTask on one background thread, which
 * first broadcasts the rows queryDue returns and then queues fire tasks for upcoming rows. These
 * paths share the static database and record and serialize on the singleton's monitor, so each
 * opens the database, reads into record and, on success, closes it before releasing the lock.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.JPushConstants;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.NotificationDatabase;
import cn.jpush.android.data.NotificationRecord;
import cn.jpush.android.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NotificationCacheManager
{
  /**
   * Filled once by the static initializer; log tags, messages, the intent action, extra and bundle
   * keys and the permission suffix are all looked up here by index.
   */
  private static final String[] stringTable;
  /**
   * Volatile so the double-checked test in getInstance sees a fully constructed instance from
   * other threads.
   */
  private static volatile NotificationCacheManager instance = null;
  /**
   * One worker thread, so refresh requests queued by refreshAsync run one after another in
   * submission order.
   */
  private static ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Created lazily by whichever method first needs it and shared with NotificationFireTask; access
   * is guarded by the singleton's monitor, not by this field.
   */
  static NotificationDatabase database = null;
  /**
   * One reusable row holder: readRecord overwrites it on every read, so its values only mean
   * something inside the synchronized block that filled it.
   */
  static NotificationRecord record = new NotificationRecord();
  private static final Object lock = new Object();
  /**
   * Bound to the main looper, so every NotificationFireTask posted here runs on the main thread.
   */
  private Handler handler = null;
  Context context = null;
  String packageName = "";

  /**
   * Only the Context of the first call is kept; contexts passed on later calls are ignored here.
   */
  public static NotificationCacheManager getInstance(Context context)
  {
    Logger.debug(stringTable[4], stringTable[23]);
    if (instance == null)
      synchronized (lock)
      {
        if (instance == null)
          instance = new NotificationCacheManager(context);
      }
    return instance;
  }

  /**
   * A pending result is only logged; nothing is scheduled or sent.
   */
  public final synchronized void checkPending(Context context)
  {
    Logger.info(stringTable[4], stringTable[20]);
    if (database == null)
      database = new NotificationDatabase(context);
    database.open(true);
    if (database.hasPending())
      Logger.debug(stringTable[4], stringTable[19]);
    database.close();
  }

  /**
   * Private so getInstance is the only way to create one; the package name read here is reused as
   * intent category and permission prefix.
   */
  private NotificationCacheManager(Context context)
  {
    Logger.debug(stringTable[4], stringTable[11]);
    this.handler = new Handler(Looper.getMainLooper());
    this.context = context;
    this.packageName = this.context.getPackageName();
  }

  /**
   * Called from RefreshTask before scheduleUpcoming. Each row queryDue(1, now) returns is
   * broadcast, then rewritten with zeros in its three numeric fields while its content and both
   * times are kept.
   */
  final synchronized void sendDueNotifications(Context context)
  {
    Logger.debug(stringTable[4], stringTable[9]);
    Cursor cursor = null;
    try
    {
      if (database == null)
        database = new NotificationDatabase(context);
      database.open(true);
      long now = System.currentTimeMillis();
      cursor = database.queryDue(1, now);
      if (cursor.moveToFirst())
        do
        {
          database.readRecord(cursor, record);
          sendNotificationBroadcast(context, record.getContent(), packageName, "");
          database.update(record.getId(), 0, 0, 0, record.getContent(), record.getBroadcastTime(), record.getAddTime());
        }
        while (cursor.moveToNext());
      // Skipped when an exception is thrown; the exception is logged and the cursor still closed
      // in finally.
      database.close();
    }
    catch (Exception e)
    {
      Logger.warn(stringTable[4], stringTable[10] + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  final void sendNotificationBroadcast(Context context, String content, String packageName, String extraValue)
  {
    Logger.debug(stringTable[4], stringTable[7]);
    // The intent carries the content, the package name, the given extra value and a fixed integer
    // 1.
    Intent intent = new Intent(stringTable[6]);
    intent.putExtra(stringTable[8], extraValue);
    intent.putExtra(stringTable[3], packageName);
    intent.putExtra(stringTable[0], content);
    intent.putExtra(stringTable[1], 1);
    // The category plus the permission built from the package name and a table suffix limit
    // delivery to receivers that list this category and hold that permission.
    intent.addCategory(packageName);
    context.sendOrderedBroadcast(intent, packageName + stringTable[5]);
    Logger.debug(stringTable[4], stringTable[2]);
  }

  /**
   * A negative id is rejected with an error log, and with a null handler nothing is posted.
   */
  private synchronized void scheduleRetry(long notificationId, long delay)
  {
    Logger.debug(stringTable[4], stringTable[27]);
    if (notificationId < 0L)
    {
      Logger.error(stringTable[4], stringTable[29]);
      return;
    }
    if (handler != null)
    {
      NotificationFireTask task = new NotificationFireTask(this, notificationId);
      // A delay of zero or less posts at once; for example a broadcast time 2000 ms in the past
      // gives delay -2000 and an immediate post.
      if (delay <= 0L)
      {
        Logger.debug(stringTable[4], stringTable[28]);
        handler.post(task);
        return;
      }
      Logger.debug(stringTable[4], stringTable[26] + delay);
      handler.postDelayed(task, delay);
    }
  }

  /**
   * Returns true whether or not storage succeeded.
   */
  private synchronized boolean saveNotification(Context context, JPushLocalNotification notification)
  {
    Logger.info(stringTable[4], stringTable[14]);
    long now = System.currentTimeMillis();
    // Milliseconds until the broadcast time; a time 120000 ms ahead gives 120000, a past time
    // gives a negative value.
    long delay = notification.getBroadcastTime() - now;
    // A stopped service is only logged; the notification is still stored and scheduled.
    if (ServiceInterface.isStopped(context))
      Logger.debug(stringTable[4], stringTable[13]);
    if (database == null)
      database = new NotificationDatabase(context);
    Cursor cursor = null;
    try
    {
      database.open(true);
      cursor = database.queryById(notification.getNotificationId(), 0);
      // Fills the shared record with the stored row for this id, whose id the comparison below
      // checks.
      database.readRecord(cursor, record);
      // Insert a new row unless one with this id is already stored
      if (record.getId() != notification.getNotificationId())
        database.insert(notification.getNotificationId(), 1, 0, 0, notification.toJSON(), notification.getBroadcastTime(), now);
      else
        database.update(notification.getNotificationId(), 1, 0, 0, notification.toJSON(), notification.getBroadcastTime(), now);
      // On a storage error this close is skipped and the empty catch swallows the error, yet
      // scheduling below still runs.
      database.close();
    }
    catch (Exception ignored)
    {
      // storage failures are ignored
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    // Notifications due within the next five minutes are scheduled right away
    if (delay < 300000L)
    {
      // A delay of, say, 600000 ms is not posted here; such a row stays only in the database until
      // a later scheduleUpcoming finds it.
      scheduleRetry(notification.getNotificationId(), delay);
      return true;
    }
    return true;
  }

  /**
   * Always returns true; with saveDirectly false nothing is stored by this method.
   */
  public final synchronized boolean addNotification(Context context, JPushLocalNotification notification, boolean saveDirectly)
  {
    if (saveDirectly)
    {
      saveNotification(context, notification);
    }
    else
    {
      // Hand the notification over through JCore
      Bundle bundle = new Bundle();
      // The bundle holds a fixed string under one key, action code 6 under another and the
      // notification itself as a Serializable.
      bundle.putString(stringTable[17], stringTable[18]);
      bundle.putInt(stringTable[16], 6);
      bundle.putSerializable(stringTable[15], notification);
      JCoreInterface.sendAction(context, JPushConstants.SDK_TYPE, bundle);
    }
    return true;
  }

  /**
   * Each row queryUpcoming(now, 300000) returns is queued through scheduleRetry.
   */
  public final void scheduleUpcoming(Context context)
  {
    synchronized (this)
    {
      Logger.debug(stringTable[4], stringTable[24]);
      // The outer catch only logs and the inner one swallows database errors, so neither reaches
      // the caller.
      try
      {
        if (database == null)
          database = new NotificationDatabase(context);
        Cursor cursor = null;
        try
        {
          database.open(false);
          long now = System.currentTimeMillis();
          // Notifications due within the next five minutes
          cursor = database.queryUpcoming(now, 300000L);
          if (cursor.moveToFirst())
            do
            {
              database.readRecord(cursor, record);
              long broadcastTime = record.getBroadcastTime();
              // Delay is broadcast time minus now: a row due at now plus 60000 fires after 60000
              // ms, one already past is posted at once.
              scheduleRetry(record.getId(), broadcastTime - now);
            }
            while (cursor.moveToNext());
          database.close();
        }
        catch (Exception ignored)
        {
          // query failures are ignored
        }
        finally
        {
          if (cursor != null)
            cursor.close();
        }
      }
      catch (Exception e)
      {
        Logger.debug(stringTable[4], stringTable[25] + e);
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns at once; the work runs later on the executor thread, taking the monitor through the
   * synchronized methods RefreshTask calls.
   */
  public final void refreshAsync(Context context)
  {
    Logger.debug(stringTable[4], stringTable[12]);
    executor.execute(new RefreshTask(this, context));
  }

  /**
   * Always returns true; rows with count zero or less, and any database error, leave the stored
   * row untouched.
   */
  public final boolean updateNotificationCount(Context context, long notificationId)
  {
    synchronized (this)
    {
      Logger.info(stringTable[4], stringTable[22]);
      if (database == null)
        database = new NotificationDatabase(context);
      Cursor cursor = null;
      try
      {
        database.open(true);
        cursor = database.queryById(notificationId, 0);
        database.readRecord(cursor, record);
        if (record.getCount() > 0)
        {
          Logger.debug(stringTable[4], stringTable[21] + record.getCount());
          // Rewrites the row with 0, 1, 0 in the numeric fields, keeping content and both times.
          database.update(notificationId, 0, 1, 0, record.getContent(), record.getBroadcastTime(), record.getAddTime());
        }
        database.close();
      }
      catch (Exception ignored)
      {
        // update failures are ignored
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
    }
    return true;
  }

  // Reverses the XOR applied to the string constants
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key follows the position modulo 5: positions 0 and 1 use 64, then 33, 111 and 96,
      // repeating from position 5.
      switch (i % 5)
      {
      case 0:
      case 1:
        key = 64;
        break;
      case 2:
        key = 33;
        break;
      case 3:
        key = 111;
        break;
      default:
        key = 96;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned, so each decoded string is the pooled canonical instance.
    return new String(chars).intern();
  }

  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    String[] table = new String[30];
    // Each entry is decoded once when the class loads, before any method can read stringTable.
    for (int i = 0; i < table.length; i++)
      table[i] = decode(encoded[i]);
    stringTable = table;
  }
}
