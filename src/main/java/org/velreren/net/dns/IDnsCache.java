/*
 * Gives a cached address list for a hostname without doing a lookup.
 */
package org.velreren.net.dns;

import qiyi.extension.QYInetAddressList;

public interface IDnsCache {
    QYInetAddressList get(String hostname);
}
