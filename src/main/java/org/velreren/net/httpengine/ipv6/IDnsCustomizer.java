package org.velreren.net.httpengine.ipv6;

import java.net.InetAddress;
import java.util.List;

/**
 * May reorder or change the resolved addresses of a host in place, e.g. to prefer IPv4 or IPv6.
 */
public interface IDnsCustomizer {
    void customize(List<InetAddress> addressList, String hostname);
}
