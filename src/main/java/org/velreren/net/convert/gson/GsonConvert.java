/*
 * Decodes response bytes into T by reading them as text in the given charset and running the Gson
 * type adapter over that text. The inherited success test then accepts any non-null result.
 */
package org.velreren.net.convert.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.velreren.net.convert.BaseResponseConvert;

/**
 * Reads the response bytes into T with a Gson type adapter.
 */
public class GsonConvert<T> extends BaseResponseConvert<T> {

    private final Gson mGson;
    private final TypeAdapter<T> mAdapter;

    public GsonConvert(Gson gson, TypeAdapter<T> adapter) {
        mGson = gson;
        mAdapter = adapter;
    }

    /**
     * A null or empty charset falls back to UTF-8. The finally block closes the reader even when
     * the adapter throws on malformed JSON, and that exception still reaches the caller.
     */
    @Override
    public T convert(byte[] response, String charset) throws Exception {
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(response),
                TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        try {
            return mAdapter.read(mGson.newJsonReader(reader));
        } finally {
            reader.close();
        }
    }
}
