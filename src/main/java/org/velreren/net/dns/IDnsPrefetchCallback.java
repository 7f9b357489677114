/*
 * Receives per-host prefetch results: the resolved address list, or a failure.
 */
package org.velreren.net.dns;

import qiyi.extension.QYInetAddressList;

public interface IDnsPrefetchCallback {
    void onDnsPrefetchSuccess(String hostname, QYInetAddressList addressList);
    void onDnsPrefetchFail(String hostname);
}
