/*
 * Plugs a QYDns resolver into the background prefetch flow of BaseDnsFetcher, so each prefetch is
 * one synchronous lookup on that resolver.
 */
package org.velreren.net.dns;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

/**
 * Prefetches through the local resolver into the local DNS cache.
 */
public class DefaultDnsFetcher extends BaseDnsFetcher {

    private final QYDns dns;

    public DefaultDnsFetcher(DnsAddressCache cache, QYDns dns, NetworkKeyManager networkKeyManager) {
        super(cache, networkKeyManager);
        this.dns = dns;
    }

    @Override
    protected QYInetAddressList fetch(String hostname) throws Exception {
        return dns.qyLookup(hostname);
    }
}
