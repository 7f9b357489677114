/*
 * Background job from refreshAsync: broadcasts due notifications first, then queues fire tasks for
 * those due soon.
 */
package cn.jpush.android.service;

import android.content.Context;

final class RefreshTask
  implements Runnable
{
  final NotificationCacheManager manager;
  final Context context;

  RefreshTask(NotificationCacheManager manager, Context context)
  {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public final void run()
  {
    manager.sendDueNotifications(context);
    manager.scheduleUpcoming(context);
  }
}
