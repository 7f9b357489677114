/*
 * Saves, loads and deletes the QosData records that QosMonitor later sends.
 */
package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.internal.qos.QosData;

public interface QosDataSource {
    long save(QosData data);

    List<QosData> load();

    void delete(QosData data);
}
