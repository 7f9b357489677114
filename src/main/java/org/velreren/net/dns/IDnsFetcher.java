/*
 * Starts DNS prefetches for one host, a list or a set, optionally reporting each host's success or
 * failure through IDnsPrefetchCallback.
 */
package org.velreren.net.dns;

import java.util.List;
import java.util.Set;

public interface IDnsFetcher {
    void prefetchDns(String hostname);

    void prefetchDns(String hostname, IDnsPrefetchCallback prefetchCallback);

    void prefetchDns(List<String> hostnameList);

    void prefetchDns(List<String> hostnameList, IDnsPrefetchCallback prefetchCallback);

    void prefetchDns(Set<String> hostnameList, IDnsPrefetchCallback prefetchCallback);
}
