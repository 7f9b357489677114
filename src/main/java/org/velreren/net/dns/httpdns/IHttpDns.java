package org.velreren.net.dns.httpdns;

import java.io.IOException;

import qiyi.extension.QYInetAddressList;

/**
 * Resolves a hostname through an HTTP DNS service.
 */
public interface IHttpDns {
    QYInetAddressList qyLookup(String hostname) throws IOException;
}
