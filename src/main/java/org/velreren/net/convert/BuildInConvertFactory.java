/*
 * Looks up a converter by exact target class in a map prefilled with String and Object mapped to
 * string conversion and JSONObject to JSON conversion. An unmapped class gives null.
 */
package org.velreren.net.convert;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Default build in  convert
 * <pre>
 *  support String, Object, JSONObject
 * </pre>
 *
 */
public class BuildInConvertFactory extends ConvertFactory {

    /**
     * Lookups match the exact Class key only; a subclass of a mapped type finds nothing.
     */
    private Map<Class<?>, IResponseConvert<?>> mConvertCache = new ConcurrentHashMap<>();

    private BuildInConvertFactory() {
        mConvertCache.put(String.class, new StringConvert());
        mConvertCache.put(Object.class, new StringConvert());
        mConvertCache.put(JSONObject.class, new JSONConvert());
    }

    public static BuildInConvertFactory create() {
        return new BuildInConvertFactory();
    }

    public static BuildInConvertFactory create(Map<Class<?>, IResponseConvert<?>> convertCache) {
        return new BuildInConvertFactory(convertCache);
    }

    private BuildInConvertFactory(Map<Class<?>, IResponseConvert<?>> convertCache) {
        this();
        // this() fills in the built-ins first, so a caller's entry for the same class, such as
        // String, replaces the built-in one.
        mConvertCache.putAll(convertCache);
    }

    @Override
    public <T> IResponseConvert<T> getConvert(@NonNull Class<T> convertTo) {
        // Unchecked cast: correct only while each map value converts to the class it is stored
        // under.
        return (IResponseConvert<T>) mConvertCache.get(convertTo);
    }


}
