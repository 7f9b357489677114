/*
 * Detects bursts of accumulating pingbacks. onAdd stamps each with its add time, and
 * onHandlePingback compares each handled pingback's stamp with the previous one. Stamps no more
 * than 200 ms apart extend a run, whose gap count and URL-plus-params lines are gathered. A larger
 * gap closes the run and, if it was long enough, reportFrequency logs it and may raise a business
 * exception report. reset drops any open run without reporting it.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackBizExceptionUtils;

class PingbackFrequencyMonitor extends AbstractPingbackMonitor {
    /**
     * 每个周期可接受的最大数据上报量
     */
    private static final int ACCEPTABLE_COUNT_PER_INTERVAL = 15;
    /**
     * 每 100,000 个请求（10 万），抽取 10 次上报并收集相关数据。
     * 比例大致是每 10,000 个请求抽取一个请求样本。
     */
    private static final int DEBUG_LOG_COUNT = 10;
    /**
     * 周期长度，2 个请求上报的时间差不大于该值时，计入同一连续上报序列
     */
    private static final long INTERVAL_THRESHOLD = 200;
    /**
     * Add time of the last handled pingback; -1 until the first one, which only seeds it.
     */
    private long mPrevAddedTimestamp = -1;
    /**
     * Add time of the pingback that opened the current run; set when the counter moves from 0 to
     * 1.
     */
    private long mSeqStartTimestamp = -1;
    /**
     * Counts close gaps, not pingbacks: a run of n pingbacks ends with n - 1.
     */
    private int mCounter = 0;
    /**
     * One line per counted pingback in the current run; locked on itself when added to, read in
     * reportFrequency and cleared in reset.
     */
    private final List<String> mUrlRecords = new LinkedList<>();

    @Override
    public String getName() {
        return "PingbackFrequencyMonitor";
    }

    @Override
    public void onAdd(@Nullable Pingback pingback) {
        // Non-accumulating pingbacks get no stamp and are skipped again in onHandlePingback.
        if (pingback == null || !pingback.isAccumulate()) {
            return;
        }
        pingback.setAddTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onHandlePingback(@Nullable Pingback pingback, int action) {
        if (pingback == null || !pingback.isAccumulate()) {
            return;
        }
        long addTimestamp = pingback.getAddTimestamp();
        // An unstamped pingback is ignored and does not move the previous timestamp.
        if (addTimestamp <= 0) {
            return;
        }
        if (mPrevAddedTimestamp > 0) {
            // Example: previous 1000, this one 1150, gap 150 <= 200, so it joins the run; at 1250
            // the gap of 250 would close it.
            if (addTimestamp - mPrevAddedTimestamp <= INTERVAL_THRESHOLD) {
                // The run starts at the previous pingback's time, so its duration includes that
                // first pingback.
                if (mCounter == 0) {
                    mSeqStartTimestamp = mPrevAddedTimestamp;
                }
                Map<String, String> params = pingback.getParams();
                String item = pingback.getUrl() + "; "
                        + "[params]: " + params.toString();
                synchronized (mUrlRecords) {
                    mUrlRecords.add(item);
                }
                mCounter++;
            } else {
                // A run of 15 or more gaps is reported as too frequent; in debug mode runs of 10
                // to 14 are only logged.
                if (mCounter >= ACCEPTABLE_COUNT_PER_INTERVAL) {
                    // Duration runs from the first pingback to the previous one, not the current
                    // one that broke the run. Example: start 1000, last 1750, counter 15 gives 750
                    // ms.
                    reportFrequency(mPrevAddedTimestamp - mSeqStartTimestamp, mCounter, true);
                } else if (PingbackLog.isDebug() && mCounter >= DEBUG_LOG_COUNT) {
                    reportFrequency(mPrevAddedTimestamp - mSeqStartTimestamp, mCounter, false);
                }
                // 重置
                mSeqStartTimestamp = -1;
                mCounter = 0;
                mUrlRecords.clear();
            }
        }
        // Whether the run continued or not, this pingback becomes the reference for the next gap.
        mPrevAddedTimestamp = pingback.getAddTimestamp();
    }

    /**
     * noneDebug marks a run over the 15 threshold; outside debug mode only those pass, and then
     * only on a random draw.
     */
    private void reportFrequency(long totalTime, int counter, boolean noneDebug) {
        if (!PingbackLog.isDebug() && !noneDebug) {
            return;
        }
        // debug 模式下总是输出，非 debug 模式下抽样
        boolean hit = true;
        if (!PingbackLog.isDebug()) {
            int rand = new Random().nextInt(100000);
            // Draws 0 to 99999 and hits only on 1 to 10: ten chances in 100,000.
            hit = rand > 0 && rand <= DEBUG_LOG_COUNT;
        }
        if (!hit) {
            return;
        }
        // Callers pass counter >= DEBUG_LOG_COUNT, so the divisor is at least 10. Example: counter
        // 15 over 750 ms gives 750 / 15 = 50 ms.
        long averageTime = totalTime / counter;
        StringBuilder message = new StringBuilder()
                .append(counter).append(" Pingbacks ")
                .append(totalTime).append(" ms, ")
                .append("average ").append(averageTime).append(" ms.");
        // The caller clears these records right after this call returns.
        if (!mUrlRecords.isEmpty()) {
            message.append('\n');
            synchronized (mUrlRecords) {
                for (String url : mUrlRecords) {
                    message.append(url);
                    message.append('\n');
                }
            }
        }

        PingbackLog.v(getName(), message.toString());
        // Only over-threshold runs reach the exception reporter; debug-only runs stop at the log.
        if (noneDebug) {
            PingbackBizExceptionUtils.report("PM_frequency_too_high", message.toString(), 100);
        }
    }

    @Override
    public void reset() {
        mPrevAddedTimestamp = -1;
        mSeqStartTimestamp = -1;
        mCounter = 0;
        synchronized (mUrlRecords) {
            mUrlRecords.clear();
        }
    }
}
