/*
 * Defines the store that the scheduler writes pingbacks to and reads batches from. Pingbacks are
 * selected by timing policy, row limit, target time and state, and can be counted the same way.
 * Raw byte records are saved under an id and a type.
 */
package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * The pingback store. Timing policy -1 or state -1 mean any.
 */
public interface PingbackDataSource {
    long saveOrUpdateOne(Pingback pingback);

    int saveOrUpdateAll(List<Pingback> pingbacks);

    void saveRawData(int id, int type, byte[] data);

    int deleteOne(Pingback pingback);

    int deleteAll(List<Pingback> pingbacks);

    List<Pingback> getAll();

    List<Pingback> getDelayPending(long delayTime);

    List<Pingback> getPending(int timingPolicy, int limit);

    List<Pingback> getPending(int timingPolicy, int limit, long targetTimeMillis);

    List<Pingback> getAllForStart(long targetTimeMillis, int limit);

    List<Pingback> getPingbacks(int timingPolicy, int limit, long targetTimeMillis, int state);

    int getAllCount();

    int getPingbackCount();

    int getPingbackCount(int timingPolicy);

    int getPingbackCount(int timingPolicy, int state);
}
