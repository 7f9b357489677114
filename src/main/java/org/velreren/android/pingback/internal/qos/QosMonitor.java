/*
 * Turns monitor callbacks into messages for a QosHandler running on its own HandlerThread, so
 * counting does not block the caller. Events about single pingbacks are split by
 * QosDataHolder.categorize. Request, store and compression events go under NORMAL or into a
 * compress payload. start() arms the periodic dump and reset() clears the current period.
 * sendPingback() later reads the saved QosData through QosDataRepository on the misc executor.
 * setEnabled(false) stops new counts, dump scheduling and sending, but messages already queued
 * still run.
 */
package org.velreren.android.pingback.internal.qos;

import android.os.HandlerThread;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackManager;
import org.velreren.android.pingback.internal.db.QosDataRepository;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.monitor.IPingbackMonitor;

/**
 * Counts what happens to pingbacks (QosHandler keeps the counters per category on its own thread),
 * saves the counts every DUMP_INTERVAL_MILLIS and, at the next start, sends the saved counts as
 * one pingback to the host's "qos" path, merged per category.
 */
public final class QosMonitor implements IPingbackMonitor {
    private static final long DUMP_INTERVAL_MILLIS = 5 * 60 * 1000L;
    /**
     * Created eagerly with the class, so the PingbackQos thread starts the first time QosMonitor
     * is touched, and nothing here quits it.
     */
    private static final QosMonitor INSTANCE = new QosMonitor();

    private final QosHandler mHandler;
    private volatile boolean mEnabled = true;

    private QosMonitor() {
        HandlerThread thread = new HandlerThread("PingbackQos");
        thread.start();
        mHandler = new QosHandler(thread.getLooper());
    }

    public static QosMonitor getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public String getName() {
        return "QosMonitor";
    }

    /**
     * Zero and negative counts are dropped, so callers may pass a raw batch size, and a count of 0
     * sends no message.
     */
    private void count(int category, int op, int count) {
        if (mEnabled && count > 0) {
            mHandler.obtainMessage(2, QosHandler.Payload.obtain(category, op, count)).sendToTarget();
        }
    }

    /**
     * The batch is tallied per category first, and one message is sent per non-empty category. For
     * example, 3 pingbacks in category 0 and 2 in category 2 give two messages, and none for
     * category 1. categorize must return 0, 1 or 2 to fit the array.
     */
    private void count(@Nullable List<Pingback> pingbacks, int op) {
        if (pingbacks == null) {
            return;
        }
        int[] counts = new int[3];
        for (Pingback pb : pingbacks) {
            counts[QosDataHolder.categorize(pb)]++;
        }
        for (int category = 0; category < 3; category++) {
            count(category, op, counts[category]);
        }
    }

    @Override
    public void start() {
        reScheduleDump();
    }

    void reScheduleDump() {
        // Removing any pending message 1 first keeps a single dump scheduled however often this
        // runs. When disabled, this only cancels.
        mHandler.removeMessages(1);
        if (mEnabled) {
            mHandler.sendEmptyMessageDelayed(1, DUMP_INTERVAL_MILLIS);
        }
    }

    public void cancelAutoDump() {
        mHandler.removeMessages(1);
    }

    @Override
    public void onAdd(@Nullable Pingback pingback) {
        if (pingback == null) {
            return;
        }
        int category = QosDataHolder.categorize(pingback);
        count(category, QosHandler.OP_ADD_TOTAL, 1);
        // Every added pingback counts toward the total. Timing policy 1 also counts as instant and
        // policy 0 as delay; any other policy counts only in the total.
        if (pingback.getTimingPolicy() == 1) {
            count(category, QosHandler.OP_ADD_INSTANT, 1);
        } else if (pingback.getTimingPolicy() == 0) {
            count(category, QosHandler.OP_ADD_DELAY, 1);
        }
    }

    @Override
    public void onHandlePingback(@Nullable Pingback pingback, int action) {
        if (pingback != null) {
            count(QosDataHolder.categorize(pingback), QosHandler.OP_HANDLED, 1);
        }
    }

    @Override
    public void beforeSend(List<Pingback> pingbacks) {
        count(pingbacks, QosHandler.OP_SEND);
        // One request is counted per call whatever the batch size, next to the per-category send
        // counts.
        count(QosDataHolder.Category.NORMAL, QosHandler.OP_REQUEST, 1);
    }

    @Override
    public void onSuccess(List<Pingback> pingbacks) {
        count(pingbacks, QosHandler.OP_SUCCESS);
        count(QosDataHolder.Category.NORMAL, QosHandler.OP_REQ_SUCCESS, 1);
    }

    @Override
    public void onFailure(List<Pingback> pingbacks) {
        // A failed request counts once under NORMAL; the pingbacks in it are not counted per
        // category here.
        count(QosDataHolder.Category.NORMAL, QosHandler.OP_REQ_FAIL, 1);
    }

    @Override
    public void onDiscard(Pingback pingback, int discardReason) {
        count(QosDataHolder.categorize(pingback), QosHandler.OP_DISCARD_AND_FAILED, 1);
    }

    @Override
    public void onRetry(Pingback pingback, int retryLeft) {
        count(QosDataHolder.categorize(pingback), QosHandler.OP_RETRY, 1);
    }

    public void onSaveToDb(int count) {
        count(QosDataHolder.Category.NORMAL, QosHandler.OP_DB_SAVE, count);
    }

    public void onDeleteFromDb(int count) {
        count(QosDataHolder.Category.NORMAL, QosHandler.OP_DB_DEL, count);
    }

    /**
     * One gzip-compressed batch: sizes in bytes, time in microseconds, ratio in thousandths.
     */
    public void onCompress(int originSize, int compressSize, int timeMicros) {
        // Requiring originSize above zero avoids dividing by zero. The long product keeps
        // compressSize * 1000 from overflowing an int. For example, 2000 bytes compressed to 500
        // gives a ratio of 250.
        if (mEnabled && originSize > 0) {
            mHandler.obtainMessage(4, QosHandler.PayloadCompress.obtain(1, originSize, compressSize,
                    timeMicros, (int) (compressSize * 1000L / originSize))).sendToTarget();
        }
    }

    /**
     * Drops this period's counts.
     */
    @Override
    public void reset() {
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Sends the saved counts, merged per category, and deletes them.
     */
    public void sendPingback() {
        if (!mEnabled) {
            return;
        }
        // Runs on the misc executor, so the store read and the building of the pingback stay off
        // the caller's thread.
        PingbackExecutorUtil.executeMiscTasks(new Runnable() {
            @Override
            public void run() {
                List<QosData> saved = QosDataRepository.getInstance().load();
                if (saved == null || saved.isEmpty()) {
                    return;
                }
                Map<String, QosData> merged = new LinkedHashMap<>();
                for (QosData data : saved) {
                    // Rows of the same category are folded into the first one seen, and the value
                    // returned by add becomes that category's entry. LinkedHashMap keeps the
                    // categories in first-seen order.
                    QosData sum = merged.get(data.category);
                    merged.put(data.category, sum == null ? data : sum.add(data));
                }
                StringBuilder json = new StringBuilder("[");
                for (QosData data : merged.values()) {
                    data.calculate();
                    // A comma is added only once something follows the opening bracket, so two
                    // categories give [a,b].
                    json.append(json.length() > 1 ? "," : "").append(data.toJson());
                }
                Pingback.obtain()
                        .replaceUrl(PingbackManager.getBaseUrl() + "qos")
                        .addParam("qos", json.append(']').toString())
                        .send();
                // Every loaded row is deleted after send() returns, including rows that were
                // merged into another. Rows saved after load() stay for the next run.
                for (QosData data : saved) {
                    QosDataRepository.getInstance().delete(data);
                }
            }
        });
    }
}
