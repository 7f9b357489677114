package org.velreren.android.pingback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.List;
import java.util.TreeSet;

import org.velreren.android.pingback.context.PingbackContextHolder;

/**
 * Alarms for delayed pingbacks: the send times (wall clock) still waiting, with one handler message
 * set for the earliest. When it fires, the scheduler flushes what is due.
 */
final class DelayManager {
    private static final int MSG_ALARM = 1;
    private final TreeSet<Long> mAlarms = new TreeSet<>();
    private final Handler mHandler;

    DelayManager() {
        HandlerThread thread = new HandlerThread("PingbackDelay");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                long target = (Long) msg.obj;
                synchronized (DelayManager.this) {
                    mAlarms.headSet(target, true).clear();
                    reset();
                }
                InternalScheduler.getInstance(PingbackContextHolder.getContext()).handlePingbackScheduled(target);
            }
        };
    }

    Handler getHandler() {
        return mHandler;
    }

    synchronized void add(long targetTimeMillis) {
        mAlarms.add(targetTimeMillis);
        reset();
    }

    /**
     * Drops the alarms up to the given time and sets the next one.
     */
    synchronized void stripAndReset(long upToMillis) {
        mAlarms.headSet(upToMillis, true).clear();
        reset();
    }

    /**
     * After a batch went out, the alarms up to its latest delayed pingback are no longer needed.
     */
    void findMaxToDelete(List<Pingback> sent) {
        long max = 0;
        for (Pingback pb : sent) {
            if (pb.getTimingPolicy() == 0 && pb.getSendTargetTimeMillis() > max) {
                max = pb.getSendTargetTimeMillis();
            }
        }
        if (max > 0) {
            stripAndReset(max);
        }
    }

    synchronized void cancelAll() {
        mAlarms.clear();
        mHandler.removeMessages(MSG_ALARM);
    }

    private void reset() {
        mHandler.removeMessages(MSG_ALARM);
        if (!mAlarms.isEmpty()) {
            long first = mAlarms.first();
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ALARM, first),
                    Math.max(0L, first - System.currentTimeMillis()));
        }
    }
}
