/*
 * Single entry point for QoS records, forwarding save, load and delete to one QosSQLiteDataSource
 * built from the PingbackContextHolder context on the first getInstance call. Without a data
 * source, save returns -1 and load returns null; delete ignores a null record.
 */
package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.qos.QosData;

public class QosDataRepository implements QosDataSource {

    private static volatile QosDataRepository sInstance;

    private final QosSQLiteDataSource mDataSource;

    /**
     * Double-checked locking on the volatile field creates the instance and its data source once.
     */
    public static QosDataRepository getInstance() {
        if (sInstance == null) {
            synchronized (QosDataRepository.class) {
                if (sInstance == null) {
                    sInstance = new QosDataRepository();
                }
            }
        }

        return sInstance;
    }

    private QosDataRepository() {
        mDataSource = new QosSQLiteDataSource(PingbackContextHolder.getContext());
    }

    @Override
    public long save(QosData data) {
        if (mDataSource != null) {
            return mDataSource.save(data);
        }

        return -1;
    }

    @Override
    public List<QosData> load() {
        if (mDataSource != null) {
            return mDataSource.load();
        }

        return null;
    }

    @Override
    public void delete(QosData data) {
        if (mDataSource != null && data != null) {
            mDataSource.delete(data);
        }
    }
}
