package okhttp3;

import org.velreren.net.dns.INetworkListener;
import org.velreren.net.toolbox.NetworkUtils;

/**
 * Stands in for the maker's okhttp3.ConnectionPoolCleaner: drops the idle pooled connections when
 * the network changes, since they were opened on the old network.
 */
public class ConnectionPoolCleaner implements INetworkListener {
    private final ConnectionPool pool;

    public ConnectionPoolCleaner(ConnectionPool pool) {
        this.pool = pool;
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkStatus status) {
        pool.evictAll();
    }
}
