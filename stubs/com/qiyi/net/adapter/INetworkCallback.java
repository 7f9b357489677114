package com.qiyi.net.adapter;

/**
 * Stands in for the maker's com.qiyi.net.adapter.INetworkCallback: the answer of an HttpRequest.
 */
public interface INetworkCallback<T> {
    void onResponse(T result);

    void onErrorResponse(Exception e);
}
