/*
 * Decides, for each scheduling pass, which stored or new pingbacks to send now and which to keep
 * for later. schedule posts work to the pingback executor; getPendingPingbacks selects a batch
 * from the data source according to the trigger and timing policy. A non-empty batch goes to
 * PingbackExecutorUtil.sendPingbacks; an empty one goes to storePingbackForScheduling, which saves
 * the pingback or resets the delay alarm. Send results come back through mCallback. handleSuccess
 * deletes delivered guaranteed rows. handleError drops expired or non-retry pingbacks, re-saves
 * the retries and moves the DelayManager alarm times.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.PingbackMonitor;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackRepository;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.executor.PingbackRunnable;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.sender.SenderCallback;

final class InternalScheduler {
    private static final String TAG = "PingbackManager.InternalScheduler";
    /**
     * Routes every send result into handleSuccess or handleError, so both send paths in this class
     * share one cleanup path.
     */
    private SenderCallback mCallback = new SenderCallback() {
        @Override
        public void onSuccess(List<Pingback> pingbacks) {
            handleSuccess(pingbacks);
        }

        @Override
        public void onFailure(List<Pingback> pingbacks, Exception e) {
            handleError(pingbacks, e);
        }
    };

    /**
     * The field initializer runs before the constructor body, so the constructor can already read
     * shared objects from it.
     */
    private SharedEnv mSharedEnv = SharedEnv.getInstance();

    private PingbackDataSource mPingbackDataSource;
    private PingbackMonitor mPingbackMonitor;
    private DelayManager mDelayManager;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile InternalScheduler sInstance;

    /**
     * The context is used only by the first call that creates the instance; the context passed to
     * any later call is ignored.
     */
    public static InternalScheduler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InternalScheduler.class) {
                if (sInstance == null) {
                    sInstance = new InternalScheduler(context);
                }
            }
        }
        return sInstance;
    }

    private InternalScheduler(Context context) {
        PingbackDataSource dataSource = mSharedEnv.getPingbackDataSource();
        // A data source already held by SharedEnv is reused. Otherwise a repository is created and
        // registered with both the executor utility and SharedEnv, so later code gets the same
        // one.
        if (dataSource == null) {
            dataSource = new PingbackRepository(context);
            PingbackExecutorUtil.setDataSource(dataSource);
            mSharedEnv.setPingbackDataSource(dataSource);
        }
        mPingbackDataSource = dataSource;
        mPingbackMonitor = mSharedEnv.getPingbackMonitor();
        mDelayManager = mSharedEnv.getDelayManager();
    }

    /**
     * A CLIENT_START pass loads everything getAllForStart returns for the current time, and sends
     * it as one batch.
     */
    void scheduleForClientStart() {
        schedule(PbTrigger.CLIENT_START, null, System.currentTimeMillis());
    }

    @NonNull
    SharedEnv getEnv() {
        return mSharedEnv;
    }

    /**
     * A time of zero or less means "now". The check runs on the executor. With no delay-policy
     * pingbacks stored, only the alarm is reset; otherwise a DELAY_TIME_UP pass is posted as a
     * separate task.
     */
    void handlePingbackScheduled(long fromMillisecond) {
        final long finalTargetTime = (fromMillisecond <= 0L) ?
                System.currentTimeMillis() : fromMillisecond;
        PingbackExecutorUtil.post(new Runnable() {
            @Override
            public void run() {
                // timing policy 0: delay
                if (mPingbackDataSource == null ||
                        mPingbackDataSource.getPingbackCount(0) <= 0) {
                    if (mDelayManager != null) {
                        mDelayManager.stripAndReset(finalTargetTime);
                    }
                    PingbackLog.v(TAG, "reset alarm handlePingbackScheduled, not fit duration from ",
                            finalTargetTime);
                } else {
                    schedule(PbTrigger.DELAY_TIME_UP, null, finalTargetTime);
                    PingbackLog.v(TAG, "handlePingbackScheduled, has task, from ",
                            finalTargetTime);
                }
            }
        });
    }

    /**
     * High-priority pingbacks are posted with the priority flag. The monitor is told first, then
     * the batch is prepared, because preparation may already write state to the data source.
     */
    void schedule(final int from, @Nullable final Pingback pingback, final long fromMillisecond) {
        PingbackExecutorUtil.post(new PingbackRunnable(pingback) {
            @Override
            public void run() {
                mPingbackMonitor.onHandlePingback(pingback, from);
                final List<Pingback> pingbacks = preparePingbacks(from, pingback, fromMillisecond);
                // A guaranteed pingback is written here whichever branch follows, and stays stored
                // until handleSuccess deletes it.
                if (pingback != null && pingback.isGuarantee()) {
                    mPingbackDataSource.saveOrUpdateOne(pingback);
                }

                if (PingbackLog.isEnableDetailLog()) {
                    PingbackLog.v(TAG, "Pingbacks ready to send: ", pingbacks.size(),
                            " ", pingbacks);
                }
                // An empty batch means nothing is due yet, so the trigger decides what is kept and
                // what is rescheduled.
                if (!pingbacks.isEmpty()) {
                    PingbackExecutorUtil.sendPingbacks(pingbacks, mCallback);
                } else {
                    storePingbackForScheduling(from, pingback, fromMillisecond);
                }
            }
        }, pingback != null && pingback.isHighPriority());
    }

    @NonNull
    private List<Pingback> preparePingbacks(int from, Pingback pingback, long fromMillisecond) {
        return getPendingPingbacks(from, pingback, fromMillisecond);
    }

    /**
     * CLIENT_START only logs. DELAY_TIME_UP re-arms the delay alarm from the given time. ADD and
     * RETRY persist the pingback. Other triggers, ACCUMULATE_END included, do nothing.
     */
    private void storePingbackForScheduling(int from, Pingback pingback, long fromMillisecond) {
        switch (from) {
            case PbTrigger.CLIENT_START:
                PingbackLog.v(TAG, "CLIENT_START query nothing by time:", fromMillisecond);
                break;
            case PbTrigger.DELAY_TIME_UP:
                PingbackLog.v(TAG, "DELAY_TIME_UP query nothing by time: ", fromMillisecond,
                        " and resetAlarm");
                if (mDelayManager != null) {
                    mDelayManager.stripAndReset(fromMillisecond);
                }
                break;
            case PbTrigger.ADD:
            case PbTrigger.RETRY: {
                if (pingback != null) {
                    // timing policy: 0 delay, 2 accumulate
                    int policy = pingback.getTimingPolicy();
                    if (policy == 0) {
                        // The target time is refreshed before saving, so the stored row and the
                        // alarm registered below use the same value.
                        pingback.updateSendTargetTime();
                    }
                    long executeTaskId = mPingbackDataSource.saveOrUpdateOne(pingback);
                    // An id of zero or less means the write failed. The pingback is then sent at
                    // once with its delay cleared, rather than kept only in memory.
                    if (executeTaskId <= 0) {
                        pingback.setDelayTimeMillis(0L);
                        PingbackExecutorUtil.sendPingbacks(Collections.singletonList(pingback),
                                mCallback);
                    } else {
                        // Only delay-policy pingbacks need an alarm. Both delay and accumulate
                        // pingbacks are recycled once saved, because the stored row now represents
                        // them; an immediate one is left as is.
                        if (policy == 0) {
                            if (mDelayManager != null) {
                                mDelayManager.add(pingback.getSendTargetTimeMillis());
                            }
                            pingback.recycle();
                        } else if (policy == 2) {
                            pingback.recycle();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gives the DelayManager the sent batch, deletes guaranteed rows now delivered and recycles
     * every pingback, so the list must not be read after this returns.
     */
    private void handleSuccess(List<Pingback> pingbacks) {
        mPingbackMonitor.onSuccess(pingbacks);
        if (pingbacks == null || pingbacks.isEmpty()) {
            return;
        }

        if (mDelayManager != null) {
            mDelayManager.findMaxToDelete(pingbacks);
        }
        PingbackLog.v(TAG, "===== Success: ", pingbacks.size(), " pingbacks sent.");
        for (Pingback pb : pingbacks) {
            if (pb.isGuarantee()) {
                mPingbackDataSource.deleteOne(pb);
            }
            pb.recycle();
        }
    }

    /**
     * For each failed pingback, it drops the ones past the age limit (code 5000), drops non-retry
     * ones (1000) and drops retries that handleRetry refuses (1001). The others are queued for
     * another attempt. The alarm is then re-armed from the largest old target time, and the latest
     * new target time is added.
     */
    private void handleError(List<Pingback> pingbacks, Exception exception) {
        mPingbackMonitor.onFailure(pingbacks);
        if (pingbacks == null || pingbacks.isEmpty()) {
            return;
        }

        long maxTime = 0;
        int errorCode;
        List<Pingback> retryPingback = new ArrayList<>();
        // Pingbacks created more than 7 days ago are dropped
        long minTimePointAgo = System.currentTimeMillis() - 604800000L;
        long newestTime = 0;
        for (Pingback pingback : pingbacks) {
            long createAt = pingback.getCreateAt();
            if (createAt > 0 && createAt < minTimePointAgo) {
                // This item has expired, drop it !
                if (PingbackLog.isEnableDetailLog()) {
                    PingbackLog.v(TAG, "This Pingback is old enough, dropping.", pingback);
                }
                if (pingback.isGuarantee()) {
                    mPingbackDataSource.deleteOne(pingback);
                }
                mPingbackMonitor.onDiscard(pingback, 5000);
                continue;
            }
            if (pingback.getSendTargetTimeMillis() > maxTime) {
                maxTime = pingback.getSendTargetTimeMillis();
            }

            if (pingback.isRetryPingback()) {
                if (pingback.handleRetry()) {
                    mPingbackMonitor.onRetry(pingback, pingback.getRetryCount());
                    if (PingbackLog.isEnableDetailLog()) {
                        PingbackLog.v(TAG, "Scheduling retry No.", pingback.getRetryCount(),
                                " ", pingback);
                    }
                    if (pingback.isGuarantee()) {
                        // State 0 marks the row as waiting again, so the next pull in
                        // handlePendingResult does not count it as a stuck retry a second time.
                        pingback.setState(0);
                        mPingbackDataSource.saveOrUpdateOne(pingback);
                    }
                    retryPingback.add(pingback);
                    long newestTimeInTask = pingback.updateSendTargetTime();
                    if (newestTimeInTask > newestTime) {
                        newestTime = newestTimeInTask;
                    }
                } else {
                    errorCode = 1001;
                    mPingbackMonitor.onDiscard(pingback, errorCode);
                    if (PingbackLog.isEnableDetailLog()) {
                        PingbackLog.d(TAG, "Drop pingback after retry ", pingback, ", ",
                                (exception != null ? exception.getMessage() : ""));
                    }
                }
            } else {
                errorCode = 1000;
                mPingbackMonitor.onDiscard(pingback, errorCode);
                if (PingbackLog.isEnableDetailLog()) {
                    PingbackLog.d(TAG, "Drop pingback due to request failure. ",
                            pingback, ", ", (exception != null ? exception.getMessage() : ""));
                }
            }
        }
        if (mDelayManager != null) {
            if (maxTime > 0) mDelayManager.stripAndReset(maxTime);
            if (newestTime > 0) mDelayManager.add(newestTime);
        }
        if (!retryPingback.isEmpty()) {
            PingbackExecutorUtil.savePingbacks(retryPingback, mPingbackDataSource);
        }
    }

    /**
     * Builds the batch to send now, or an empty list when nothing is due. The RETRY trigger always
     * gets an empty list here, so retries go to storage.
     */
    @NonNull
    private List<Pingback> getPendingPingbacks(int from, Pingback pingback, long fromMillisecond) {
        List<Pingback> pendingResult = null;
        if (from == PbTrigger.ADD) {
            boolean isAddInto = false;
            long executeTaskId;
            if (pingback != null && !TextUtils.isEmpty(pingback.getUrl())) {
                // timing policy: 0 delay, 1 immediately, 2 accumulate
                int timingPolicy = pingback.getTimingPolicy();
                // One below the limit, leaving room for the new pingback appended below: with a
                // limit of 50, up to 49 stored items plus the new one are sent.
                int maxLoadLimitation = PingbackConfig.getMaxDbLoadLimitation() - 1;
                switch (timingPolicy) {
                    case 1: {
                        pendingResult = mPingbackDataSource.getPending(timingPolicy,
                                maxLoadLimitation, System.currentTimeMillis());
                        isAddInto = true;
                        break;
                    }
                    case 0: {
                        // A delay pingback is flushed early only when storage holds at least limit
                        // − 1 of them. The batch is then everything due by now plus this
                        // pingback's delay.
                        long count = mPingbackDataSource.getPingbackCount(timingPolicy);
                        if (count >= maxLoadLimitation) {
                            long delayMillis = pingback.getDelayTimeMillis();
                            long currentTimeMillis = System.currentTimeMillis();
                            executeTaskId = delayMillis + currentTimeMillis;
                            pendingResult = mPingbackDataSource.getDelayPending(executeTaskId);
                            isAddInto = true;
                        }
                        break;
                    }
                    case 2: {
                        int maxAccumulationCount = PingbackConfig.getMaxAccumulateCount() - 1;
                        long count = mPingbackDataSource.getPingbackCount(timingPolicy);
                        // With a maximum of 10, nine stored pingbacks plus the new one make a
                        // batch of 10. Fewer stored means an empty result, and the pingback is
                        // saved instead.
                        if (count >= maxAccumulationCount) {
                            pendingResult = mPingbackDataSource.getPending(timingPolicy,
                                    maxAccumulationCount);
                            isAddInto = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (isAddInto) {
                    // The data source may return null, so a fresh list is made to hold at least
                    // the new pingback.
                    if (pendingResult == null) {
                        pendingResult = new LinkedList<>();
                    }
                    pendingResult.add(pingback);
                }
            } else {
                PingbackLog.d(TAG, "Pingback with empty url: ", pingback);
            }
        } else if (from == PbTrigger.CLIENT_START) {
            long currentTimeMillis = System.currentTimeMillis();
            pendingResult = mPingbackDataSource.getAllForStart(currentTimeMillis, -1);
        } else if (from == PbTrigger.DELAY_TIME_UP) {
            if (fromMillisecond <= 0) {
                fromMillisecond = System.currentTimeMillis();
            }
            // one minute ahead
            long limitTime = fromMillisecond + 60000L;
            pendingResult = mPingbackDataSource.getDelayPending(limitTime);
        }
        if (pendingResult != null) {
            return handlePendingResult(pendingResult);
        }
        return Collections.emptyList();
    }

    /**
     * Set the state of pingbacks.
     * The pingback is restored in the database, if it is not a guaranteed pingback,
     * it will be deleted directly.
     *
     * @param pendingResult Pending Pingback list
     * @return Pending Pingback list
     */
    private List<Pingback> handlePendingResult(@NonNull List<Pingback> pendingResult) {
        // Guaranteed rows are marked as in flight (state 1) and stay stored. Stored non-guaranteed
        // rows are deleted before sending, so they are not loaded again.
        List<Pingback> forDelete = new ArrayList<>();
        List<Pingback> writeFailed = new ArrayList<>();
        for (Pingback pb : pendingResult) {
            if (pb.isGuarantee()) {
                // Pingbacks that have been pulled out for processing
                if (pb.getState() == 1) {
                    // Still in state 1 means an earlier pull never got a result, so that pull is
                    // counted as a retry.
                    pb.updateRetryTimes();
                }
                pb.setState(1);
                long id = mPingbackDataSource.saveOrUpdateOne(pb);
                // A write that fails keeps that pingback out of the batch. This uses the same id ≤
                // 0 failure rule as storePingbackForScheduling.
                if (id <= 0) {
                    writeFailed.add(pb);
                }
            } else if (pb.hasValidId()) {
                forDelete.add(pb);
            }
        }
        if (!forDelete.isEmpty()) {
            int del = mPingbackDataSource.deleteAll(forDelete);
            // For non-guaranteed pingbacks, if the query is not no data, but the
            // deletion fails, then this item will be removed directly without sending.
            if (del != forDelete.size()) {
                // For example, if 3 rows were to be deleted but only 2 were, all 3 are removed
                // from the batch.
                pendingResult.removeAll(forDelete);
            }
        }
        if (!writeFailed.isEmpty()) {
            pendingResult.removeAll(writeFailed);
        }
        return pendingResult;
    }

    /**
     * Only the delay alarms are cancelled; stored pingbacks stay in the data source.
     */
    void cancel() {
        if (mDelayManager != null) {
            mDelayManager.cancelAll();
        }
    }
}
