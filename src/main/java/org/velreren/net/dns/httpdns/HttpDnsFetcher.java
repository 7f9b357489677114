/*
 * Plugs a replaceable HTTP DNS service into the background prefetch flow of BaseDnsFetcher.
 */
package org.velreren.net.dns.httpdns;

import org.velreren.net.dns.BaseDnsFetcher;
import org.velreren.net.dns.DnsAddressCache;
import org.velreren.net.dns.NetworkKeyManager;

import qiyi.extension.QYInetAddressList;

/**
 * Prefetches through an HTTP DNS service into the HTTP DNS cache.
 */
public class HttpDnsFetcher extends BaseDnsFetcher {

    /**
     * Volatile, so prefetch threads see a service swapped in by setHttpDns.
     */
    private volatile IHttpDns httpDns;

    public HttpDnsFetcher(DnsAddressCache cache, NetworkKeyManager networkKeyManager, IHttpDns httpDns) {
        super(cache, networkKeyManager);
        this.httpDns = httpDns;
    }

    public void setHttpDns(IHttpDns httpDns) {
        // A null argument is ignored, and the current service is kept.
        if (httpDns != null) {
            this.httpDns = httpDns;
        }
    }

    @Override
    protected QYInetAddressList fetch(String hostname) throws Exception {
        return httpDns.qyLookup(hostname);
    }
}
