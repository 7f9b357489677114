/*
 * Collects a route URL with extras, intent flags and a request code through chained calls. The
 * router reads them back with the getters.
 */
package org.velreren.video.router.intent;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A route request: the route URL with its extras, intent flags and request code.
 */
public class QYIntent {

    private final String mUrl;
    private final Bundle mExtras = new Bundle();
    private int mFlags = 0;
    private int mRequestCode = -1;

    public QYIntent(String url) {
        mUrl = url;
    }

    /**
     * The type checks run in order, so a value that is both Parcelable and Serializable is stored
     * as Parcelable. A Long reaches the last branch and goes in through putSerializable. Null
     * matches no branch and is not stored.
     */
    public QYIntent withParams(String key, Object value) {
        if (value instanceof Parcelable) {
            mExtras.putParcelable(key, (Parcelable) value);
        } else if (value instanceof String) {
            mExtras.putString(key, (String) value);
        } else if (value instanceof Integer) {
            mExtras.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            mExtras.putBoolean(key, (Boolean) value);
        } else if (value instanceof Serializable) {
            mExtras.putSerializable(key, (Serializable) value);
        }
        return this;
    }

    public QYIntent withFlags(int flags) {
        // Flags are OR-ed together, so withFlags(1) followed by withFlags(4) gives 5. No call
        // clears a flag once set.
        mFlags |= flags;
        return this;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public String getUrl() {
        return mUrl;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
