package org.velreren.net.convert.gson;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import org.json.JSONObject;
import org.velreren.net.convert.ConvertFactory;
import org.velreren.net.convert.IResponseConvert;

/**
 * Gson parse convert
 */
public class GsonConvertFactory extends ConvertFactory {

    private Gson mGson;

    public static GsonConvertFactory create(Gson gson) {
        return new GsonConvertFactory(gson);
    }

    private GsonConvertFactory(Gson gson) {
        this.mGson = gson;
    }

    /**
     * Gets the Gson convert for the given type.
     *
     * @param convertTo the type to convert to
     * @return Nullable IResponseConvert,when not support，return null
     */
    @Override
    public <T> IResponseConvert<T> getConvert(
            @NonNull Class<T> convertTo) {

        // Declines the three types BuildInConvertFactory registers by default, so Gson never
        // parses them.
        if (convertTo == String.class || convertTo == Object.class || convertTo == JSONObject.class) {
            return null;
        }

        // getAdapter throws when Gson cannot handle the class. A new GsonConvert is built on every
        // call.
        TypeAdapter<T> typeAdapter = mGson.getAdapter(convertTo);

        return new GsonConvert<T>(mGson, typeAdapter);
    }
}
