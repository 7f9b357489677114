/*
 * Wraps OkHttp's system resolver so its answers carry an address type, and lets it also serve as a
 * plain OkHttp Dns.
 */
package org.velreren.net.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

/**
 * The system resolver; its addresses are of type 1 (local DNS).
 */
public class DefaultDns implements QYDns {

    @Override
    public QYInetAddressList qyLookup(String hostname) throws UnknownHostException {
        // An unresolvable name makes Dns.SYSTEM throw UnknownHostException, which passes straight
        // to the caller.
        return new QYInetAddressList(Dns.SYSTEM.lookup(hostname), 1);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return qyLookup(hostname).getOriginalAddressList();
    }
}
