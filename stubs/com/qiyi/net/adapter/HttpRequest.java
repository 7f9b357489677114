package com.qiyi.net.adapter;

import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

/**
 * Stands in for the maker's com.qiyi.net.adapter.HttpRequest: the app-facing wrapper of
 * org.velreren.net.Request, built through Request.Builder and sent through Request.sendRequest.
 */
public class HttpRequest<T> {

    public enum Method {
        GET
    }

    private final Request<T> request;

    private HttpRequest(Request<T> request) {
        this.request = request;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public void sendRequest(final INetworkCallback<T> callback) {
        request.sendRequest(new IHttpCallback<T>() {
            @Override
            public void onResponse(T result) {
                callback.onResponse(result);
            }

            @Override
            public void onErrorResponse(HttpException e) {
                callback.onErrorResponse(e);
            }
        });
    }

    public static class Builder<T> {
        private final Request.Builder<T> builder = new Request.Builder<>();
        private Class<T> genericType;

        public Builder<T> url(String url) {
            builder.url(url);
            return this;
        }

        public Builder<T> method(Method method) {
            builder.method(Request.Method.valueOf(method.name()));
            return this;
        }

        public Builder<T> addParam(String name, String value) {
            builder.addParam(name, value);
            return this;
        }

        public Builder<T> genericType(Class<T> genericType) {
            this.genericType = genericType;
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(builder.build(genericType));
        }
    }
}
