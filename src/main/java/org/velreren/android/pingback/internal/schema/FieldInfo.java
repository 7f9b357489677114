package org.velreren.android.pingback.internal.schema;

/**
 * One parameter an event may carry.
 */
public class FieldInfo {
    public final String name;

    FieldInfo(String name) {
        this.name = name;
    }
}
