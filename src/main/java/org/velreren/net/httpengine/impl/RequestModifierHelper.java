package org.velreren.net.httpengine.impl;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.velreren.net.HttpLog;

/**
 * Lets the request's modifier change an outgoing OkHttp request
 * and builds the resulting request.
 */
class RequestModifierHelper {
    /**
     * The modifier's returned URL and its added params and headers are applied to a copy of the
     * request. The original request is not changed.
     */
    static Request generateNewRequest(Request httpClientRequest, org.velreren.net.Request org) {
        long start = 0;
        if (HttpLog.DEBUG) {
            start = System.currentTimeMillis();
        }
        // Give the request to consumer
        RequestModifierEntity entity = new RequestModifierEntity(httpClientRequest, org);

        // Invoke consumer's callback
        String newUrl = org.getRequestModifier().modifyRequest(entity);

        // Apply consumer's changes to the request.
        Request.Builder builder = httpClientRequest.newBuilder();

        // This stays -1 unless a new POST body is built; only then is Content-length set.
        int newBodyPostBytesCount = -1;

        // If query params exist, add it into the new url.
        Map<String, String> addQueryParams = entity.getAddedQueryParams();
        if (addQueryParams != null && addQueryParams.size() > 0) {
            HttpUrl.Builder hb;
            // The URLs are compared exactly. When they match, the original HttpUrl is kept
            // so its exact encoding survives.
            if (newUrl.equals(entity.getUrl())) {
                hb = httpClientRequest.url().newBuilder();
            } else {
                hb = HttpUrl.parse(newUrl).newBuilder();
            }

            for (String key : addQueryParams.keySet()) {
                // setQueryParameter replaces every existing value of this name rather than
                // appending.
                hb.setQueryParameter(key, addQueryParams.get(key));
            }
            builder.url(hb.build());
        } else {
            if (!newUrl.equals(entity.getUrl())) {
                builder.url(newUrl);
            }
        }

        // If addedPostParams exists, merge the original params into it and generate a new request body.
        if (httpClientRequest.method().equals("POST")) {
            Map<String, String> addedPostParams = entity.getAddedPostBodyParams();
            if (addedPostParams != null && addedPostParams.size() > 0) {
                Map<String, String> originPostParams = entity.getPostBodyParams();
                // Added params take precedence over the original ones
                for (String key : originPostParams.keySet()) {
                    if (!addedPostParams.containsKey(key)) {
                        addedPostParams.put(key, originPostParams.get(key));
                    }
                }
                String paramsEncoding = org.getParamsEncoding();
                byte[] postBytes = org.encodeParameters(addedPostParams, paramsEncoding);
                newBodyPostBytesCount = postBytes.length;
                builder.post(RequestBody.create(MediaType.parse(org.getBodyContentType()), postBytes));
            }
        }

        // If has-added headers items, add it.
        Map<String, String> addedHeaders = entity.getAddedHeaders();
        if (addedHeaders != null && addedHeaders.size() > 0) {
            for (String key : addedHeaders.keySet()) {
                builder.header(key, addedHeaders.get(key));
            }
        }

        if (newBodyPostBytesCount >= 0) {
            // This comes after the added headers, and OkHttp matches header names ignoring case.
            // So it replaces any Content-Length the consumer set.
            builder.header("Content-length", String.valueOf(newBodyPostBytesCount));
        }
        Request r = builder.build();
        if (HttpLog.DEBUG) {
            HttpLog.d("generateNewRequest cost time: "+ (System.currentTimeMillis() - start));
        }
        return r;
    }
}
