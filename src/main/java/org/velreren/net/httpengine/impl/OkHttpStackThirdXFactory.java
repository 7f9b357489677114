/*
 * Supplies the default HttpStack, an OkHttpStackThirdX built from the context and the HttpManager
 * builder's settings.
 */
package org.velreren.net.httpengine.impl;

import android.content.Context;

import org.velreren.net.HttpManager;
import org.velreren.net.httpengine.HttpStack;
import org.velreren.net.httpengine.IHttpStackFactory;

/**
 * The default stack: okhttp through OkHttpStackThirdX.
 */
public class OkHttpStackThirdXFactory implements IHttpStackFactory {

    @Override
    public HttpStack createHttpStack(Context context, HttpManager.Builder builder) {
        // Builds a new stack on every call; the builder is passed whole.
        return new OkHttpStackThirdX(context, builder);
    }
}
