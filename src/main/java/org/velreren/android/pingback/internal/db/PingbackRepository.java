package org.velreren.android.pingback.internal.db;

import android.content.Context;

/**
 * The pingback store the scheduler uses: the SQLite data source behind the content provider.
 */
public class PingbackRepository extends PingbackSQLiteDataSource {
    public PingbackRepository(Context context) {
        super(context);
    }
}
