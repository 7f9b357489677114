/*
 * Opens a connection to a host's first address on the client's dispatcher executor: port 443 with
 * TLS when https is true, otherwise port 80. The address comes from the DNS cache, or from the
 * client's Dns on a miss. The connection then goes into the wrapped pool, and failures are only
 * logged. Each requested host is kept, so the no-argument overload can open all of them again.
 */
package okhttp3;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.internal.connection.RealConnection;

import org.velreren.net.HttpLog;
import org.velreren.net.dns.IDnsCache;

import qiyi.extension.QYInetAddressList;

/**
 * Stands in for the maker's okhttp3.ConnectionPreCreator over stock okhttp 3.12: opens a
 * connection (TCP, and TLS for https) to a host on the client's executor and puts it into the pool
 * for the next request. Hosts are remembered, so a network change can open them again.
 */
public class ConnectionPreCreator {
    private final OkHttpClient client;
    private final QYConnectionPool pool;
    private final IDnsCache dnsCache;
    private final Map<String, Boolean> hosts = new ConcurrentHashMap<>();

    public ConnectionPreCreator(OkHttpClient client, QYConnectionPool pool, IDnsCache dnsCache) {
        this.client = client;
        this.pool = pool;
        this.dnsCache = dnsCache;
    }

    public void preCreateConnection() {
        preCreateConnection(hosts);
    }

    public void preCreateConnection(Map<String, Boolean> schemeMap) {
        if (schemeMap != null) {
            for (Map.Entry<String, Boolean> entry : schemeMap.entrySet()) {
                preCreateConnection(entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
            }
        }
    }

    public void preCreateConnection(final String host, final boolean https) {
        hosts.put(host, https);
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connect(host, https);
                } catch (Exception e) {
                    HttpLog.v("preCreateConnection %s failed: %s", host, e);
                }
            }
        });
    }

    private void connect(String host, boolean https) throws Exception {
        int port = https ? 443 : 80;
        Address address = new Address(host, port, client.dns(), client.socketFactory(),
                https ? client.sslSocketFactory() : null, https ? client.hostnameVerifier() : null,
                https ? client.certificatePinner() : null, client.proxyAuthenticator(), client.proxy(),
                client.protocols(), client.connectionSpecs(), client.proxySelector());
        QYInetAddressList cached = dnsCache.get(host);
        List<InetAddress> ips = cached != null ? cached.getOriginalAddressList() : client.dns().lookup(host);
        Route route = new Route(address, Proxy.NO_PROXY, new InetSocketAddress(ips.get(0), port));
        RealConnection connection = new RealConnection(pool.connectionPool(), route);
        connection.connect(client.connectTimeoutMillis(), client.readTimeoutMillis(), client.writeTimeoutMillis(),
                client.pingIntervalMillis(), false, null, EventListener.NONE);
        pool.put(connection);
    }
}
