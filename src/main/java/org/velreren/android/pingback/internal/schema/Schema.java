/*
 * Parses the schema JSON into a map from event type to SchemaEvent, each holding its URL and a
 * name-keyed FieldInfo map, and answers lookups by event type. Parsing is all or nothing: any
 * JSONException gives null rather than a partial schema.
 */
package org.velreren.android.pingback.internal.schema;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pingback schema, e.g.
 * {"version": "3", "events": {"20": {"url": "http://host/v5/alt/act", "fields": ["t", "rpage"]}}}.
 */
public class Schema {
    private final String mVersion;
    private final Map<String, SchemaEvent> mEvents;

    private Schema(String version, Map<String, SchemaEvent> events) {
        mVersion = version;
        mEvents = events;
    }

    @Nullable
    static Schema parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject events = root.optJSONObject("events");
            Map<String, SchemaEvent> map = new HashMap<>();
            // A missing events object leaves the map empty, which gives a schema with no events
            // instead of null.
            for (Iterator<String> it = events == null ? null : events.keys(); it != null && it.hasNext(); ) {
                String t = it.next();
                // An event value that is not a JSON object throws here, so the whole parse returns
                // null.
                JSONObject event = events.getJSONObject(t);
                JSONArray names = event.optJSONArray("fields");
                Map<String, FieldInfo> fields = new HashMap<>();
                for (int i = 0; names != null && i < names.length(); i++) {
                    // Each field name is both the key and the FieldInfo name, so a repeated name
                    // keeps only one entry.
                    fields.put(names.getString(i), new FieldInfo(names.getString(i)));
                }
                // optString gives an empty string when url is absent, and the same holds for
                // version below.
                map.put(t, new SchemaEvent(event.optString("url"), fields));
            }
            return new Schema(root.optString("version"), map);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public SchemaEvent findEvent(String t) {
        return t == null ? null : mEvents.get(t);
    }

    public String version() {
        return mVersion;
    }
}
