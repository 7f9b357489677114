/*
 * Resolves hostnames for OkHttp from three per-network address caches (local, HTTP DNS, public
 * DNS), with a system lookup as fallback, and refreshes those caches in the background. qyLookup
 * records each host in a 16-entry LRU, then getDnsByPolicy reads the caches in the order
 * httpDnsPolicy sets, keyed by NetworkKeyManager's current network key. As an OkHttp EventListener
 * it reacts to failed calls, and as a network listener to network changes; both start prefetches
 * through the fetcher matching the policy. init must run once before any lookup, since the caches,
 * fetchers and key manager are created there.
 */
package org.velreren.net.dns;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.ConnectionPreCreator;
import okhttp3.EventListener;

import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.net.NetworkMonitor;
import org.velreren.net.dns.httpdns.DefaultHttpDns;
import org.velreren.net.dns.httpdns.HttpDnsFetcher;
import org.velreren.net.dns.httpdns.IHttpDns;
import org.velreren.net.dns.publicdns.PublicDnsFetcher;
import org.velreren.net.toolbox.NetworkUtils;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

public class DnsCacheManager extends EventListener implements QYDns, INetworkListener, IDnsCache {
    /**
     * dns cache expire time
     * 10 min
     */
    private static final long DNS_CACHE_EXPIRE_TIME_MS = 10 * 60 * 1000;

    /**
     * prefetch dns cold time interval
     * 300 ms
     */
    private static final int PREFETCH_DNS_COLD_TIME = 300;

    private static volatile DnsCacheManager dnsCacheManager;

    private NetworkKeyManager networkKeyManager;
    private DefaultDnsFetcher defaultDnsFetcher;
    private HttpDnsFetcher httpDnsFetcher;
    private PublicDnsFetcher publicDnsFetcher;

    // last prefetch dns time
    private AtomicLong lastPrefetchDnsTime = new AtomicLong(0L);
    /**
     * Stamped by the HTTP DNS and public DNS list prefetches and by prefetchDnsAndCreateConn;
     * onNetworkChanged's cold-time test reads only lastPrefetchDnsTime, not these.
     */
    private AtomicLong lastPrefetchDnsTimeByHttpDns = new AtomicLong(0L);
    private AtomicLong lastPrefetchDnsTimeByPublicDns = new AtomicLong(0L);

    // dns resolve priority cache
    private DnsAddressCache localDnsAddressCache = null;
    /**
     * Each cache is indexed by network key and hostname; getDnsFromCache decides which of them are
     * read and in what order.
     */
    private DnsAddressCache httpDnsAddressCache = null;
    private DnsAddressCache publicDnsAddressCache = null;

    /**
     * Holds up to 16 hostnames most recently passed to qyLookup, each mapped to itself; its
     * snapshot is the host list prefetched on a network change and refreshed by refreshDns.
     */
    private LruCache<String, String> hostCache;
    /**
     * Does the synchronous system lookup in getDnsByPolicy; DefaultDns is used when the builder
     * gives none.
     */
    private QYDns fallbackDns;
    private ConnectionPreCreator connectionPreCreator;

    /**
     * Selects cache order and prefetch source: 2 reads HTTP DNS first, 3 public DNS first, 1 local
     * then HTTP DNS, and any other value local only.
     */
    private int httpDnsPolicy = 0;
    /**
     * Hostname substrings for which callFailed starts no prefetch.
     */
    private List<String> dnsBlackList = null;

    private DnsCacheManager() {
    }

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * and exactly once by JVM class initialization.
     */
    public static DnsCacheManager getInstance() {
        return DnsCacheManager.SingleHolder.INSTANCE;
    }

    /**
     * Must be called before any lookup: hostCache, the key manager, the caches and the fetchers
     * stay null until this runs.
     */
    public void init(Builder builder) {
        hostCache = new LruCache<>(16);
        fallbackDns = builder.fallbackDns;
        httpDnsPolicy = builder.httpDnsPolicy;
        dnsBlackList = builder.dnsBlackList;
        connectionPreCreator = builder.connectionPreCreator;
        // Leaving fallbackDns unset in the builder gives the plain system resolver wrapper.
        if (fallbackDns == null) {
            fallbackDns = new DefaultDns();
        }
        // Must exist before initDnsFetcher, which hands it to every fetcher.
        networkKeyManager = new NetworkKeyManager(HttpManager.getInstance().getContext());

        long dnsCacheExpireTime = DNS_CACHE_EXPIRE_TIME_MS;
        // Zero or negative, including an unset builder value, keeps the 10 minute default; e.g. a
        // builder value of 30000 gives all three caches 30000.
        if (builder.dnsCacheExpireTime > 0) {
            dnsCacheExpireTime = builder.dnsCacheExpireTime;
        }

        // The caches are created before the fetchers because each fetcher is constructed with one
        // of them.
        initDnsAddressCache(builder.httpDnsPolicy, dnsCacheExpireTime);

        initDnsFetcher(builder);

        // Registered after the fetchers and key manager exist, since onNetworkChanged uses both.
        NetworkMonitor.getInstance().addNetworkListener(this, 0);
    }

    private void initDnsAddressCache(int httpDnsPolicy, long expireTime) {
        localDnsAddressCache = new DnsAddressCache(expireTime);
        httpDnsAddressCache = new DnsAddressCache(expireTime);
        publicDnsAddressCache = new DnsAddressCache(expireTime);
    }

    /**
     * Each fetcher gets one cache and the shared key manager: the default fetcher the local cache
     * and fallbackDns, the HTTP DNS fetcher its cache and the builder's IHttpDns or a
     * DefaultHttpDns, the public fetcher the public cache.
     */
    private void initDnsFetcher(Builder builder) {
        defaultDnsFetcher = new DefaultDnsFetcher(localDnsAddressCache, fallbackDns, networkKeyManager);
        IHttpDns httpDns = builder.httpDns;
        if (httpDns == null) {
            httpDns = new DefaultHttpDns();
        }
        httpDnsFetcher = new HttpDnsFetcher(httpDnsAddressCache, networkKeyManager, httpDns);
        publicDnsFetcher = new PublicDnsFetcher(publicDnsAddressCache, networkKeyManager);
    }

    /**
     * Returns the plain address list behind qyLookup's result and throws UnknownHostException
     * under the same conditions.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return qyLookup(hostname).getOriginalAddressList();
    }

    /**
     * Recording the host before resolving is what makes it part of later network-change prefetches
     * and refreshDns, even if this lookup fails.
     */
    @Override
    public QYInetAddressList qyLookup(String hostname) throws UnknownHostException {
        //add to prefetch list
        hostCache.put(hostname, hostname);
        return getDnsByPolicy(hostname, httpDnsPolicy, true);
    }

    /**
     * Returns a non-empty cached list for the current network key if there is one; otherwise, when
     * needSystemLookup is set, does a system lookup and stores a non-empty answer in the local
     * cache. If that lookup throws UnknownHostException, it asks the caches again with needExpired
     * true. It throws only when it ends with no list at all.
     */
    public QYInetAddressList getDnsByPolicy(String hostname, int dnsFirstPolicy, boolean needSystemLookup)
            throws UnknownHostException {
        String currentKey = networkKeyManager.getCurrentKey();
        QYInetAddressList addressList = getDnsFromCache(currentKey, hostname, false, dnsFirstPolicy);
        // A cached but empty list is not a hit; with needSystemLookup false that empty list is
        // still returned below instead of throwing.
        if (addressList != null && addressList.getOriginalAddressList() != null && addressList.getOriginalAddressList().size() > 0) {
            return addressList;
        }

        if (needSystemLookup) {
            boolean isThrowException = false;
            try {
                addressList = defaultSystemLookup(hostname);
            } catch (UnknownHostException e) {
                isThrowException = true;
                // Uses the same policy order as the first pass; if this finds nothing, addressList
                // stays null and the method throws below.
                addressList = getDnsFromCache(currentKey, hostname, true, dnsFirstPolicy);
            }
            // Lists recovered from the caches after an exception are not written back; only a
            // fresh, non-empty system answer is stored.
            if (!isThrowException && addressList != null && addressList.getOriginalAddressList() != null && addressList.getOriginalAddressList().size() > 0) {
                // With no network key the answer is still returned but not cached.
                if (currentKey != null) {
                    updateLocalDnsCache(hostname, addressList);
                }
            }
        }

        if (addressList == null) {
            throw new UnknownHostException("Dns failed for " + hostname);
        }

        return addressList;
    }

    /**
     * Only timeouts, refused connections and unknown-host errors lead to a background prefetch for
     * the failed host; other IOExceptions are ignored.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        if (ioe instanceof SocketTimeoutException || ioe instanceof ConnectException || ioe instanceof UnknownHostException) {
            String currentKey = networkKeyManager.getCurrentKey();
            String host = call.request().url().host();
            List<String> dnsBlackList = this.dnsBlackList;
            if (dnsBlackList != null) {
                for (String blackHost : dnsBlackList) {
                    // Substring match: a listed "example.com" also covers "api.example.com".
                    if (blackHost != null && host.contains(blackHost)) {
                        // black list host. ignore callFailed
                        HttpLog.v("ignore callFailed for %s", host);
                        return;
                    }
                }
            }
            // Without a network key there is no cache slot to check or refresh.
            if (TextUtils.isEmpty(currentKey) || TextUtils.isEmpty(host)) {
                return;
            }
            if (ioe instanceof UnknownHostException) {
                // Any non-null list from the policy's normal cache order, even an empty one, ends
                // handling here without a prefetch.
                QYInetAddressList addressList = getDnsFromCache(currentKey, host, false, httpDnsPolicy);
                if (addressList != null) {
                    return;
                }
                HttpLog.d("callFailed, UnknownHostException, prefetch for %s : %s", currentKey, host);
                // Policies 0, 1 and any value other than 2 or 3 prefetch through the local
                // fetcher.
                if (httpDnsPolicy == 2) {
                    prefetchDnsByHttpDns(host);
                } else if (httpDnsPolicy == 3) {
                    prefetchDnsByPublicDns(host);
                } else {
                    prefetchDns(host);
                }
            } else {
                // For timeouts and refused connections only the policy's first-choice cache is
                // checked for expiry; a policy outside 0 to 3 reaches the final log line and
                // prefetches nothing.
                if (httpDnsPolicy == 3 && publicDnsAddressCache.isExpiredSystemTime(currentKey, host)) {
                    HttpLog.d("callFailed, public dns cache expired, prefetch for %s : %s", currentKey, host);
                    prefetchDnsByPublicDns(host);
                } else if (httpDnsPolicy == 2 && httpDnsAddressCache.isExpiredSystemTime(currentKey, host)) {
                    HttpLog.d("callFailed, http dns cache expired, prefetch for %s : %s", currentKey, host);
                    prefetchDnsByHttpDns(host);
                } else if ((httpDnsPolicy == 1 || httpDnsPolicy == 0)
                        && localDnsAddressCache.isExpiredSystemTime(currentKey, host)) {
                    HttpLog.d("callFailed, local dns cache expired, prefetch for %s : %s", currentKey, host);
                    prefetchDns(host);
                } else {
                    HttpLog.d("callFailed, but dns cache is new for %s : %s", currentKey, host);
                }
            }
        }
    }

    /**
     * Returns the first non-null list in policy order, or null when every cache read misses: 2
     * HTTP DNS then local, 1 local then HTTP DNS, 3 public then local, anything else local only.
     * The public cache is read only under policy 3.
     */
    private QYInetAddressList getDnsFromCache(String networkId, String hostname, boolean needExpired, int dnsPriorPolicy) {
        if (dnsPriorPolicy == 2) {
            QYInetAddressList addressList = httpDnsAddressCache.get(networkId, hostname, needExpired);
            if (addressList != null) {
                HttpLog.d("get dns from http dns cache for %s : %s, type: %s", networkId, hostname, addressList.getAddressType());
                return addressList;
            }
            addressList = localDnsAddressCache.get(networkId, hostname, needExpired);
            if (addressList != null) {
                HttpLog.d("get dns from local dns cache for %s : %s, type: %s", networkId, hostname, addressList.getAddressType());
                return addressList;
            }
        } else if (dnsPriorPolicy == 1) {
            QYInetAddressList addressList = localDnsAddressCache.get(networkId, hostname, needExpired);
            if (addressList != null) {
                HttpLog.d("get dns from local cache for %s : %s, type: %s", networkId, hostname, addressList.getAddressType());
                return addressList;
            }
            addressList = httpDnsAddressCache.get(networkId, hostname, needExpired);
            if (addressList != null) {
                HttpLog.d("get dns from http dns cache for %s : %s, type: %s", networkId, hostname, addressList.getAddressType());
                return addressList;
            }
        } else if (dnsPriorPolicy == 3) {
            QYInetAddressList addressList = publicDnsAddressCache.get(networkId, hostname, needExpired);
            if (addressList != null) {
                HttpLog.d("get dns from public dns cache for %s : %s, type: %s", networkId, hostname, addressList.getAddressType());
                return addressList;
            }
            addressList = localDnsAddressCache.get(networkId, hostname, needExpired);
            if (addressList != null) {
                HttpLog.d("get dns from local dns cache for %s : %s, type: %s", networkId, hostname, addressList.getAddressType());
                return addressList;
            }
        } else {
            QYInetAddressList addressList = localDnsAddressCache.get(networkId, hostname, needExpired);
            if (addressList != null) {
                HttpLog.d("get dns from local dns cache for %s : %s, type: %s", networkId, hostname, addressList.getAddressType());
                return addressList;
            }
        }

        return null;
    }

    /**
     * Reads fallbackDns at call time, so a setFallbackDns takes effect on the next lookup.
     */
    private QYInetAddressList defaultSystemLookup(String hostname) throws UnknownHostException {
        HttpLog.v("get dns by system lookup for %s", hostname);
        return fallbackDns.qyLookup(hostname);
    }

    /**
     * Reads the network key again rather than taking the caller's, so a key change between lookup
     * and store files the answer under the newer key.
     */
    private void updateLocalDnsCache(String hostname, QYInetAddressList addressList) {
        String currentKey = networkKeyManager.getCurrentKey();
        if (!TextUtils.isEmpty(currentKey)) {
            HttpLog.v("update local dns cache for %s : %s", currentKey, hostname);
            localDnsAddressCache.update(currentKey, hostname, addressList);
        }
    }


    /**
     * Only 4G, 3G and Wi-Fi statuses are handled; any other status leaves the key and caches
     * untouched.
     */
    @Override
    public void onNetworkChanged(NetworkUtils.NetworkStatus status) {
        if (status == NetworkUtils.NetworkStatus.MOBILE_4G
                || status == NetworkUtils.NetworkStatus.MOBILE_3G
                || status == NetworkUtils.NetworkStatus.WIFI) {
            long currentTime = SystemClock.elapsedRealtime();
            // The key is set from the status just received, before any prefetch, so the prefetches
            // below see the new network's key through the shared key manager.
            networkKeyManager.updateCurrentKeySync(currentTime, status);

            // lastPrefetchDnsTime is also stamped by the local list and set prefetches and by
            // prefetchDnsAndCreateConn with a local policy, so a recent manual prefetch suppresses
            // this one too.
            if (currentTime - lastPrefetchDnsTime.get() < PREFETCH_DNS_COLD_TIME) {
                HttpLog.v("prefetch dns too frequently, ignore it.");
            } else {
                lastPrefetchDnsTime.set(currentTime);
                // snapshot returns a copy of the LRU contents, so iterating it is not affected by
                // lookups adding hosts meanwhile.
                Set<String> cacheSets = hostCache.snapshot().keySet();
                if (httpDnsPolicy == 2) {
                    prefetchDnsByHttpDns(new ArrayList<>(cacheSets));
                } else if (httpDnsPolicy == 3) {
                    prefetchDnsByPublicDns(new ArrayList<>(cacheSets));
                } else {
                    prefetchDns(cacheSets, null);
                }
                // Skipped together with the prefetch when the change falls inside the cold time.
                if (connectionPreCreator != null) {
                    connectionPreCreator.preCreateConnection();
                }
            }
        }
    }

    /**
     * Single-host prefetches stamp no time, so the ones callFailed starts never delay a
     * network-change prefetch.
     */
    public void prefetchDns(String hostname) {
        defaultDnsFetcher.prefetchDns(hostname);
    }

    public void prefetchDns(Set<String> hostnames, IDnsPrefetchCallback dnsPrefetchCallback) {
        lastPrefetchDnsTime.set(SystemClock.elapsedRealtime());
        defaultDnsFetcher.prefetchDns(hostnames, dnsPrefetchCallback);
    }

    public void prefetchDns(List<String> hostnames) {
        lastPrefetchDnsTime.set(SystemClock.elapsedRealtime());
        defaultDnsFetcher.prefetchDns(hostnames);
    }

    public void prefetchDnsByHttpDns(String hostname) {
        httpDnsFetcher.prefetchDns(hostname);
    }

    /**
     * List prefetches stamp their own source's time; only lastPrefetchDnsTime is compared with the
     * cold time.
     */
    public void prefetchDnsByHttpDns(List<String> hostnames) {
        lastPrefetchDnsTimeByHttpDns.set(SystemClock.elapsedRealtime());
        httpDnsFetcher.prefetchDns(hostnames);
    }

    public void prefetchDnsByPublicDns(String hostname) {
        publicDnsFetcher.prefetchDns(hostname);
    }

    public void prefetchDnsByPublicDns(List<String> hostnames) {
        lastPrefetchDnsTimeByPublicDns.set(SystemClock.elapsedRealtime());
        publicDnsFetcher.prefetchDns(hostnames);
    }

    /**
     * Chooses fetcher and timestamp by policy (2 HTTP DNS, 3 public DNS, anything else local),
     * stamps the time and prefetches. When a ConnectionPreCreator is set, each host that resolves
     * and appears in schemeMap gets a connection, the map value telling whether it is HTTPS.
     */
    public void prefetchDnsAndCreateConn(List<String> hostnames, final Map<String, Boolean> schemeMap, int policy) {
        AtomicLong lastPrefetchDnsTime;
        IDnsFetcher dnsFetcher;
        if (policy == 2) {
            HttpLog.v("prefetchDnsAndCreateConn by http dns.");
            lastPrefetchDnsTime = lastPrefetchDnsTimeByHttpDns;
            dnsFetcher = httpDnsFetcher;
        } else if (policy == 3) {
            HttpLog.v("prefetchDnsAndCreateConn by public dns.");
            lastPrefetchDnsTime = lastPrefetchDnsTimeByPublicDns;
            dnsFetcher = publicDnsFetcher;
        } else {
            HttpLog.v("prefetchDnsAndCreateConn by local dns.");
            lastPrefetchDnsTime = this.lastPrefetchDnsTime;
            dnsFetcher = defaultDnsFetcher;
        }
        lastPrefetchDnsTime.set(SystemClock.elapsedRealtime());
        IDnsPrefetchCallback dnsPrefetchCallback = null;
        if (connectionPreCreator != null) {
            dnsPrefetchCallback = new IDnsPrefetchCallback() {
                @Override
                public void onDnsPrefetchSuccess(String hostname, QYInetAddressList addressList) {
                    // Hosts missing from schemeMap are resolved but get no connection; failures
                    // are ignored.
                    if (schemeMap != null && !schemeMap.isEmpty()) {
                        Boolean isHttps = schemeMap.get(hostname);
                        if (isHttps != null) {
                            HttpLog.v("create connection for %s", hostname);
                            connectionPreCreator.preCreateConnection(hostname, isHttps);
                        }
                    }
                }

                @Override
                public void onDnsPrefetchFail(String hostname) {

                }
            };
        }
        dnsFetcher.prefetchDns(hostnames, dnsPrefetchCallback);
    }

    /**
     * Here policy 1 selects HTTP DNS and 2 public DNS. Under those, hosts already cached by that
     * source for the current key are refetched from it, and the recent hosts from hostCache go to
     * the local fetcher; under any other policy both lists are merged and fetched locally.
     */
    public void refreshDns(int policy) {
        Set<String> cacheSets = hostCache.snapshot().keySet();

        List<String> needDnsHostList1 = new ArrayList<>(cacheSets);
        List<String> needDnsHostList2;
        String currentKey = networkKeyManager.getCurrentKey();

        Set<String> dnsHostSets;
        if (policy == 1) {
            dnsHostSets = httpDnsAddressCache.getHostSet(currentKey);
        } else if (policy == 2) {
            dnsHostSets = publicDnsAddressCache.getHostSet(currentKey);
        } else {
            dnsHostSets = localDnsAddressCache.getHostSet(currentKey);
        }
        needDnsHostList2 = new ArrayList<>(dnsHostSets);

        if (policy == 1) {
            HttpLog.v("refresh dns by HttpDns...");
            prefetchDnsByHttpDns(needDnsHostList2);
            prefetchDns(needDnsHostList1);
        } else if (policy == 2) {
            HttpLog.v("refresh dns by PublicDns...");
            prefetchDnsByPublicDns(needDnsHostList2);
            prefetchDns(needDnsHostList1);
        } else {
            HttpLog.v("refresh dns by LocalDns...");
            // The merged list can name a host twice when it is both recently looked up and already
            // cached.
            needDnsHostList1.addAll(needDnsHostList2);
            prefetchDns(needDnsHostList1);
        }
    }

    /**
     * Same numbering as refreshDns(int): 2 public DNS, 1 HTTP DNS, anything else local.
     */
    public void refreshDns(int policy, List<String> hostnameList) {
        if (policy == 2) {
            prefetchDnsByPublicDns(hostnameList);
        } else if (policy == 1) {
            prefetchDnsByHttpDns(hostnameList);
        } else {
            prefetchDns(hostnameList);
        }
    }

    /**
     * Reads the field once into a local so the null check and the call use the same instance even
     * if setConnectionPreCreator runs concurrently.
     */
    public void preCreateConnection(Map<String, Boolean> schemeMap) {
        HttpLog.v("preCreateConnection");
        ConnectionPreCreator connectionPreCreator = this.connectionPreCreator;
        if (connectionPreCreator == null) {
            HttpLog.e("connectionPreCreator is null, can't create connection.");
            return;
        }
        connectionPreCreator.preCreateConnection(schemeMap);
    }

    /**
     * Changes only the resolver used by later system lookups in getDnsByPolicy; the
     * DefaultDnsFetcher built in init was constructed with the earlier instance and is not given
     * this one.
     */
    public void setFallbackDns(QYDns fallbackDns) {
        this.fallbackDns = fallbackDns;
    }

    /**
     * Changes the expiry of the local cache only; the HTTP DNS and public caches keep the value
     * set in init.
     */
    public void setDnsCacheExpireTimeMs(long expireTimeMs) {
        localDnsAddressCache.setDnsCacheExpireTime(expireTimeMs);
    }

    public void setConnectionPreCreator(ConnectionPreCreator connectionPreCreator) {
        this.connectionPreCreator = connectionPreCreator;
    }

    /**
     * Takes effect on the next lookup, failed call or network change, since each of those reads
     * the field anew.
     */
    public void setHttpDnsPolicy(int httpDnsPolicy) {
        this.httpDnsPolicy = httpDnsPolicy;
    }

    public void setDnsBlackList(List<String> dnsBlackList) {
        this.dnsBlackList = dnsBlackList;
    }

    public HttpDnsFetcher getHttpDnsFetcher() {
        return httpDnsFetcher;
    }

    /**
     * Cache-only lookup for the current network under httpDnsPolicy; it neither records the host
     * in hostCache nor calls the system resolver, and returns null on a miss.
     */
    @Override
    public QYInetAddressList get(String hostname) {
        return getDnsFromCache(networkKeyManager.getCurrentKey(), hostname, false, httpDnsPolicy);
    }

    private static class SingleHolder {

        @SuppressLint("StaticFieldLeak")
        private final static DnsCacheManager INSTANCE = new DnsCacheManager();
    }

    /**
     * Collects init settings; anything left unset means a default: expire time 0 gives 10 minutes,
     * null fallbackDns gives DefaultDns, null httpDns gives DefaultHttpDns, and policy 0 reads the
     * local cache only.
     */
    public static class Builder {
        long dnsCacheExpireTime;
        QYDns fallbackDns;
        ConnectionPreCreator connectionPreCreator;
        int httpDnsPolicy;
        List<String> dnsBlackList;
        IHttpDns httpDns;

        public Builder() {
        }

        /**
         * Milliseconds, like the default it replaces; zero or negative keeps the default.
         */
        public Builder dnsCacheExpiredTime(long expireTime) {
            this.dnsCacheExpireTime = expireTime;
            return this;
        }

        public Builder fallbackDns(QYDns fallbackDns) {
            this.fallbackDns = fallbackDns;
            return this;
        }

        public Builder connectionPreCreator(ConnectionPreCreator connectionPreCreator) {
            this.connectionPreCreator = connectionPreCreator;
            return this;
        }

        public Builder httpDnsPolicy(int dnsPriorPolicy) {
            this.httpDnsPolicy = dnsPriorPolicy;
            return this;
        }

        public Builder dnsBlackList(List<String> dnsBlackList) {
            this.dnsBlackList = dnsBlackList;
            return this;
        }

        public Builder httpDns(IHttpDns httpDns) {
            this.httpDns = httpDns;
            return this;
        }
    }
}
