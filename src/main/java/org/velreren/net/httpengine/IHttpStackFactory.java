package org.velreren.net.httpengine;

import android.content.Context;

import org.velreren.net.HttpManager;

/**
 * Builds the HttpStack for HttpManager from its builder's settings.
 */
public interface IHttpStackFactory {
    HttpStack createHttpStack(Context context, HttpManager.Builder builder);
}
