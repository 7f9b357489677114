package org.velreren.net.httpengine;

import java.net.InetAddress;
import java.util.List;

/**
 * A DNS policy that gives a whole address list; null or empty resolves as usual.
 */
public abstract class AbsDnsAddressListPolicy implements IDnsPolicy {
    public abstract List<InetAddress> getIpAddressListByHostName(String hostname);
}
