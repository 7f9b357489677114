/*
 * Stores resolved addresses in a two-level concurrent map, keyed first by network and then by
 * hostname, so answers from one network are not served on another. Expiry is checked at read time
 * against the current expireTime, so changing it also affects entries already stored. Expired
 * entries stay in the map until they are overwritten or removed.
 */
package org.velreren.net.dns;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import qiyi.extension.QYInetAddressList;

/**
 * Addresses per network key and hostname, each kept with the time it was stored. An entry is
 * expired once it is older than the expire time (ms). Nothing is kept under a null key.
 */
public class DnsAddressCache implements IDnsApCache {

    private final ConcurrentHashMap<String, Map<String, Item>> cache = new ConcurrentHashMap<>();
    /**
     * Volatile, so a new expiry set on one thread is seen by lookups on other threads.
     */
    private volatile long expireTime;

    public DnsAddressCache(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setDnsCacheExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public QYInetAddressList get(String networkId, String hostname, boolean needExpired) {
        Item item = getItem(networkId, hostname);
        // With needExpired true, the entry is returned whatever its age, which lets a caller fall
        // back to a stale answer.
        if (item == null || (!needExpired && isExpired(item))) {
            return null;
        }
        return item.addressList;
    }

    @Override
    public void update(String networkId, String hostname, QYInetAddressList addressList) {
        if (networkId == null || hostname == null || addressList == null) {
            return;
        }
        // putIfAbsent makes concurrent first updates for one network share a single inner map, and
        // the get that follows finds whichever map won.
        cache.putIfAbsent(networkId, new ConcurrentHashMap<String, Item>());
        cache.get(networkId).put(hostname, new Item(addressList, System.currentTimeMillis()));
    }

    @Override
    public void remove(String networkId, String hostname) {
        Map<String, Item> hosts = networkId != null ? cache.get(networkId) : null;
        if (hosts != null && hostname != null) {
            hosts.remove(hostname);
        }
    }

    /**
     * True when the host has no entry, or an expired one, under this key.
     */
    public boolean isExpiredSystemTime(String networkId, String hostname) {
        Item item = getItem(networkId, hostname);
        return item == null || isExpired(item);
    }

    public Set<String> getHostSet(String networkId) {
        Map<String, Item> hosts = networkId != null ? cache.get(networkId) : null;
        // Returns a copy, so callers can iterate it while other threads update the cache.
        return hosts != null ? new HashSet<>(hosts.keySet()) : Collections.<String>emptySet();
    }

    private Item getItem(String networkId, String hostname) {
        Map<String, Item> hosts = networkId != null ? cache.get(networkId) : null;
        return hosts != null && hostname != null ? hosts.get(hostname) : null;
    }

    private boolean isExpired(Item item) {
        // The comparison is strictly greater: with expireTime 60000 and an entry stored at 1000,
        // the entry is still valid at 61000 and expired at 61001.
        return System.currentTimeMillis() - item.time > expireTime;
    }

    private static class Item {
        final QYInetAddressList addressList;
        final long time;

        Item(QYInetAddressList addressList, long time) {
            this.addressList = addressList;
            this.time = time;
        }
    }
}
