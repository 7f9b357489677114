package org.velreren.net.convert;

import android.support.annotation.NonNull;

/**
 * A null convert means this factory does not handle the requested type.
 */
public abstract class ConvertFactory {

    /**
     * Gets the convert for the given type.
     *
     * @param convertTo the type to convert to
     * @return Nullable IResponseConvert,when not support，return null
     */
    public abstract <T> IResponseConvert<T> getConvert(
        @NonNull Class<T> convertTo);
}
