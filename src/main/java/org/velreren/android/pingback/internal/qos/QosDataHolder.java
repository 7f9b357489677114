/*
 * Keeps one lazily created QosData per pingback category, normal, retry and guarantee, all
 * starting at the holder's start time. categorize maps a pingback to its slot, getByCategory hands
 * out that slot for updating, and isClean reports whether every created slot is still empty. save
 * stamps each dirty slot's end time and queues a write through QosDataRepository on the misc
 * executor; reset zeroes the slots in place and restarts the window.
 */
package org.velreren.android.pingback.internal.qos;

import android.support.annotation.NonNull;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackManager;
import org.velreren.android.pingback.internal.db.QosDataRepository;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.logger.PingbackLog;

class QosDataHolder {
    /**
     * Must match the length of CATEGORY_NAMES and the Category constants 0 to 2.
     */
    private static final int CATE_SIZE = 3;
    private final QosData[] mData;
    /**
     * 开始时间，新建的QosData以此作为startTime
     */
    private long mStartTime;
    /**
     * Indexed by the Category constants; the name becomes QosData.category, which add uses to
     * refuse merging across categories.
     */
    private static final String[] CATEGORY_NAMES = {"normal", "retry", "guarantee"};

    /**
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private String getName(int category) {
        return CATEGORY_NAMES[category];
    }

    static class Category {
        private Category() {
        }

        final static int NORMAL = 0;
        final static int RETRY = 1;
        final static int GUARANTEE = 2;
    }

    QosDataHolder() {
        mData = new QosData[CATE_SIZE];
        mStartTime = System.currentTimeMillis();
    }

    @NonNull
    QosData getByCategory(int category) {
        // Created on first use, so unused categories stay null and are skipped by isClean, reset
        // and save.
        if (mData[category] == null) {
            QosData qosData = new QosData();
            // A new slot starts at the holder's start time, not at the time of its first event.
            qosData.startTime = mStartTime;
            qosData.category = getName(category);
            mData[category] = qosData;
        }
        return mData[category];
    }

    static int categorize(@NonNull Pingback pingback) {
        // Guarantee is checked first: a guarantee pingback with retries still counts as guarantee.
        if (pingback.isGuarantee()) {
            return Category.GUARANTEE;
        } else if (pingback.getMaxRetry() > 0) {
            return Category.RETRY;
        } else {
            return Category.NORMAL;
        }
    }

    public void reset() {
        // mStartTime moves too, so slots created after a reset start at the same new time.
        mStartTime = System.currentTimeMillis();
        for (QosData data : mData) {
            if (data != null) {
                data.reset();
            }
        }
    }

    boolean isClean() {
        for (QosData data : mData) {
            if (data != null && !data.isClean()) {
                return false;
            }
        }
        return true;
    }

    void save() {
        // Before the manager is initialized nothing is written and the counts stay in memory.
        if (!PingbackManager.isInitialized()) {
            return;
        }
        for (final QosData data : mData) {
            if (data != null) {
                if (!data.isClean()) {
                    // End time is stamped here, before the write is queued on the misc executor.
                    data.endTime = System.currentTimeMillis();
                    PingbackExecutorUtil.executeMiscTasks(new Runnable() {
                        @Override
                        public void run() {
                            if (PingbackLog.isDebug()) {
                                PingbackLog.v("PingbackManager.QosMonitor",
                                        "Saving qos data for category: ", data.category,
                                        "- total: ", data.total,
                                        ", delay: ", data.delay,
                                        ", instant: ", data.instant,
                                        ", success: ", data.success,
                                        ", handled: ", data.handled,
                                        ", send: ", data.send,
                                        ", request: ", data.request,
                                        ", fail: ", data.fail,
                                        ", retry: ", data.retry,
                                        ", discard: ", data.discard,
                                        ", db_save: ", data.dbSave,
                                        ", db_del: ", data.dbDel,
                                        ", req_success: ", data.reqSuccess,
                                        ", req_fail: ", data.reqFail,
                                        ", duration: ", data.endTime - data.startTime, " ms");
                            }
                            // The task holds this QosData object itself; QosHandler replaces the
                            // whole holder right after save, so no further counts reach it.
                            QosDataRepository.getInstance().save(data);
                        }
                    });
                }
            }
        }
    }
}
