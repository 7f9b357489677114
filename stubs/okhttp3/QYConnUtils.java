package okhttp3;

import okhttp3.internal.Internal;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;

/**
 * Stands in for the maker's okhttp3.QYConnUtils over stock okhttp 3.12: the connection a call
 * currently uses.
 */
public final class QYConnUtils {
    private QYConnUtils() {
    }

    public static RealConnection getConnection(Call call) {
        StreamAllocation allocation = Internal.instance.streamAllocation(call);
        return allocation != null ? allocation.connection() : null;
    }
}
