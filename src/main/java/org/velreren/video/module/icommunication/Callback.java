package org.velreren.video.module.icommunication;

/**
 * The answer of a module to a request sent with sendDataToModule(Object, Callback).
 */
public abstract class Callback<T> {
    public abstract void onSuccess(T result);
}
