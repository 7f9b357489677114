/*
 * Runnable that NotificationCacheManager.scheduleRetry posts on the main-thread Handler to act on
 * one stored notification when its delay elapses. It locks the manager, reads the row for its id
 * into the manager's shared record and picks one action by status and count: status 1 rewrites the
 * row without broadcasting, a count above 1 is decremented, a count of exactly 1 broadcasts once
 * the broadcast time has passed, and anything else is only logged.
 */
package cn.jpush.android.service;

import android.database.Cursor;

import cn.jpush.android.data.NotificationDatabase;
import cn.jpush.android.log.Logger;

final class NotificationFireTask
  implements Runnable
{
  private static final String[] stringTable;
  final NotificationCacheManager manager;
  final long notificationId;

  NotificationFireTask(NotificationCacheManager manager, long notificationId)
  {
    this.manager = manager;
    this.notificationId = notificationId;
  }

  @Override
  public final void run()
  {
    // the manager's methods share the static database and record under its lock
    synchronized (this.manager)
    {
      Cursor cursor = null;
      // If the database was never created and the manager has no context, database stays null and
      // open throws, which the empty catch swallows.
      if ((NotificationCacheManager.database == null) && (this.manager.context != null))
        NotificationCacheManager.database = new NotificationDatabase(this.manager.context);
      try
      {
        NotificationCacheManager.database.open(true);
        cursor = NotificationCacheManager.database.queryById(this.notificationId, 0);
        NotificationCacheManager.database.readRecord(cursor, NotificationCacheManager.record);
        // Status is checked before count, so a status-1 row is never broadcast here whatever its
        // count.
        if (1 == NotificationCacheManager.record.getStatus())
        {
          Logger.debug(stringTable[0], stringTable[3]);
          NotificationCacheManager.database.update(NotificationCacheManager.record.getId(), 0, 1, 0, NotificationCacheManager.record.getContent(), NotificationCacheManager.record.getBroadcastTime(), NotificationCacheManager.record.getAddTime());
        }
        else if (NotificationCacheManager.record.getCount() > 1)
        {
          Logger.debug(stringTable[0], stringTable[1]);
          // Stores count minus one in the second field, so a count of 3 becomes 2, and nothing is
          // sent.
          NotificationCacheManager.database.update(NotificationCacheManager.record.getId(), NotificationCacheManager.record.getCount() - 1, 0, 0, NotificationCacheManager.record.getContent(), NotificationCacheManager.record.getBroadcastTime(), NotificationCacheManager.record.getAddTime());
        }
        else if (NotificationCacheManager.record.getCount() == 1)
        {
          Logger.debug(stringTable[0], stringTable[2]);
          long now = System.currentTimeMillis();
          // Run too early, this branch only logs and the task does not re-post itself.
          if (NotificationCacheManager.record.getBroadcastTime() <= now)
          {
            this.manager.sendNotificationBroadcast(this.manager.context, NotificationCacheManager.record.getContent(), this.manager.packageName, "");
            // Leaves zeros in all three numeric fields, the same state sendDueNotifications writes
            // after sending.
            NotificationCacheManager.database.update(NotificationCacheManager.record.getId(), 0, 0, 0, NotificationCacheManager.record.getContent(), NotificationCacheManager.record.getBroadcastTime(), NotificationCacheManager.record.getAddTime());
          }
          else
          {
            Logger.debug(stringTable[0], stringTable[1]);
          }
        }
        else
        {
          Logger.debug(stringTable[0], stringTable[4]);
        }
        // Skipped on error; finally still closes the cursor.
        NotificationCacheManager.database.close();
      }
      catch (Exception ignored)
      {
        // failures are ignored
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
    }
  }

  // Reverses the XOR applied to the string constants
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Same position-modulo-5 scheme as the manager's, with keys 80, 111, 25, 5 and 53.
      switch (i % 5)
      {
      case 0:
        key = 80;
        break;
      case 1:
        key = 111;
        break;
      case 2:
        key = 25;
        break;
      case 3:
        key = 5;
        break;
      default:
        key = 53;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static
  {
    String[] encoded = { "", "", "", "", "" };
    String[] table = new String[5];
    for (int i = 0; i < table.length; i++)
      table[i] = decode(encoded[i]);
    stringTable = table;
  }
}
