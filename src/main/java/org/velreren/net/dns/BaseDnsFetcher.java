/*
 * Runs DNS prefetches in the background; subclasses supply only the blocking lookup. Each hostname
 * becomes one task on the shared DNS prefetch pool. The task calls fetch, stores a non-empty
 * answer under the network key current at that moment, and then tells the optional callback. The
 * list and set overloads all go through prefetchAll, which queues one independent task per host.
 */
package org.velreren.net.dns;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.velreren.net.HttpLog;
import org.velreren.net.thread.ThreadPoolManager;

import qiyi.extension.QYInetAddressList;

/**
 * Resolves hostnames on the DNS prefetch pool and stores the non-empty results in its cache under
 * the current network key.
 */
public abstract class BaseDnsFetcher implements IDnsFetcher {

    protected final DnsAddressCache cache;
    protected final NetworkKeyManager networkKeyManager;

    protected BaseDnsFetcher(DnsAddressCache cache, NetworkKeyManager networkKeyManager) {
        this.cache = cache;
        this.networkKeyManager = networkKeyManager;
    }

    /**
     * Runs on a pool thread, and any exception it throws counts as a failed prefetch.
     */
    protected abstract QYInetAddressList fetch(String hostname) throws Exception;

    @Override
    public void prefetchDns(String hostname) {
        prefetchDns(hostname, null);
    }

    @Override
    public void prefetchDns(final String hostname, final IDnsPrefetchCallback prefetchCallback) {
        // The callback is invoked on the pool thread, not on the caller's thread.
        ThreadPoolManager.getInstance().getDnsPrefetchThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                QYInetAddressList addressList = null;
                try {
                    addressList = fetch(hostname);
                } catch (Exception e) {
                    HttpLog.v("prefetch dns for %s failed: %s", hostname, e);
                }
                // A null result, a null address list and an empty list are all failures, and a
                // failure leaves any earlier cache entry for the host in place.
                if (addressList != null && addressList.getOriginalAddressList() != null
                        && !addressList.getOriginalAddressList().isEmpty()) {
                    // The key is read when the lookup ends, so if the network changed meanwhile,
                    // the answer is filed under the new network.
                    cache.update(networkKeyManager.getCurrentKey(), hostname, addressList);
                    if (prefetchCallback != null) {
                        prefetchCallback.onDnsPrefetchSuccess(hostname, addressList);
                    }
                } else if (prefetchCallback != null) {
                    prefetchCallback.onDnsPrefetchFail(hostname);
                }
            }
        });
    }

    @Override
    public void prefetchDns(List<String> hostnameList) {
        prefetchAll(hostnameList, null);
    }

    @Override
    public void prefetchDns(List<String> hostnameList, IDnsPrefetchCallback prefetchCallback) {
        prefetchAll(hostnameList, prefetchCallback);
    }

    @Override
    public void prefetchDns(Set<String> hostnameList, IDnsPrefetchCallback prefetchCallback) {
        prefetchAll(hostnameList, prefetchCallback);
    }

    private void prefetchAll(Collection<String> hostnames, IDnsPrefetchCallback prefetchCallback) {
        // A null collection queues nothing, and a name that appears twice is looked up twice.
        if (hostnames != null) {
            for (String hostname : hostnames) {
                prefetchDns(hostname, prefetchCallback);
            }
        }
    }
}
