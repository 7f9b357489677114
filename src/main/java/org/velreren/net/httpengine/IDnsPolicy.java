package org.velreren.net.httpengine;

/**
 * The caller's own resolution: an IP for the host, or null/empty to resolve as usual.
 */
public interface IDnsPolicy {
    String getIpAddressByHostName(String hostname);
}
