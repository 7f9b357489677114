package okhttp3;

import java.util.concurrent.TimeUnit;

import okhttp3.internal.Internal;
import okhttp3.internal.connection.RealConnection;

/**
 * Stands in for the maker's okhttp3.QYConnectionPool. Stock okhttp's ConnectionPool is final, so
 * this holds one instead of extending it, and lets ConnectionPreCreator put connections into it.
 */
public class QYConnectionPool {
    private final ConnectionPool pool;

    public QYConnectionPool(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        pool = new ConnectionPool(maxIdleConnections, keepAliveDuration, timeUnit);
    }

    public ConnectionPool connectionPool() {
        return pool;
    }

    void put(RealConnection connection) {
        synchronized (pool) {
            connection.idleAtNanos = System.nanoTime();
            Internal.instance.put(pool, connection);
        }
    }
}
