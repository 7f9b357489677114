package org.velreren.android.pingback.internal.schema;

import java.util.Map;

/**
 * One event type ("t") of the schema: the parameters it keeps and, if set, the URL it goes to.
 */
public class SchemaEvent {
    public final String url;
    private final Map<String, FieldInfo> mFields;

    SchemaEvent(String url, Map<String, FieldInfo> fields) {
        this.url = url;
        mFields = fields;
    }

    public Map<String, FieldInfo> findFields() {
        return mFields;
    }
}
