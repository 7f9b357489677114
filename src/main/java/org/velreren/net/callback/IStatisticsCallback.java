package org.velreren.net.callback;

import org.velreren.net.Request;
import org.velreren.net.exception.HttpException;

/**
 * Hears of every network error of a request, before its callback does.
 */
public interface IStatisticsCallback {
    void onHttpRequestError(Request<?> request, HttpException exception);
}
