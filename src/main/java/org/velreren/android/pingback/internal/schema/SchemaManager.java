/*
 * Holds the current parsed schema, which only loadSchema replaces; it reads through the context
 * held by PingbackContextHolder. getSchema returns the last loaded schema only while schema
 * support is on, so turning support off hides a loaded schema at once, and turning it back on
 * shows it again without reloading.
 */
package org.velreren.android.pingback.internal.schema;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.utils.FileUtils;

/**
 * Loads the schema from the app's files ("pingback_schema.json"), else from the gzip asset
 * "pingback_schema.json.gz". Test mode reads "pingback_schema_test.json" instead. With schema
 * support off there is no schema.
 */
public class SchemaManager {
    private static final String TAG = "PingbackManager.SchemaManager";
    private static volatile boolean sEnabled = true;
    private static volatile boolean sTestMode = false;
    private volatile Schema mSchema;

    public SchemaManager(ParameterDelegate delegate) {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public void loadSchema() {
        Context context = PingbackContextHolder.getContext();
        // Without a context nothing can be read, so the old schema is cleared rather than kept.
        if (!sEnabled || context == null) {
            mSchema = null;
            return;
        }
        String name = sTestMode ? "pingback_schema_test.json" : "pingback_schema.json";
        String json = FileUtils.readFile(new File(context.getFilesDir(), name));
        // A missing or empty file falls back to the asset, e.g. pingback_schema_test.json.gz in
        // test mode. If both are empty, parse returns null and there is no schema.
        if (TextUtils.isEmpty(json)) {
            json = FileUtils.readGzipFromAssets(context, name + ".gz");
        }
        mSchema = Schema.parse(json);
        PingbackLog.d(TAG, "Schema loaded: ", mSchema != null);
    }

    public Schema getSchema() {
        return sEnabled ? mSchema : null;
    }
}
