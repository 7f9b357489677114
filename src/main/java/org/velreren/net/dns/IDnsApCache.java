package org.velreren.net.dns;

import qiyi.extension.QYInetAddressList;

// dns cache keyed by network access point
public interface IDnsApCache {

    /**
     * get address from cache
     */
    QYInetAddressList get(String networkId, String hostname, boolean needExpired);

    /**
     * update cache
     */
    void update(String networkId, String hostname, QYInetAddressList addressList);

    /**
     * remove
     */
    void remove(String networkId, String hostname);
}
