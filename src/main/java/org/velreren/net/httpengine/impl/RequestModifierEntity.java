/*
 * Wraps an outgoing OkHttp request together with the library's own request, so that a request
 * modifier can read the method, URL parts, headers, query and POST parameters and can record
 * additions. The read views are built lazily on first access and then cached. The additions
 * collect in separate maps that stay null until the first add.
 * RequestModifierHelper.generateNewRequest creates one, passes it to modifyRequest and then reads
 * the added maps to rebuild the request, so additions only take effect when made during that
 * callback.
 */
package org.velreren.net.httpengine.impl;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Request;

import org.velreren.net.HttpLog;

/**
 * Used to expose Okhttp3's Request for consumers.
 */
public class RequestModifierEntity {
    /**
     * Source of the headers; the library request below supplies the POST parameters instead.
     */
    private Request okhttpRequest;
    private org.velreren.net.Request request;
    private String url;
    private Uri uri;
    private String method;

    /**
     * Lazily filled caches; null means the value has not been computed yet.
     */
    private Map<String, String> headers;
    private Map<String, String> queryParams;
    private Map<String, String> postBodyParams;

    /**
     * Consumer additions, left null until the first add; the getters hand out these live maps, not
     * copies.
     */
    private Map<String, String> addedHeaders;
    private Map<String, String> addedQueryParams;
    private Map<String, String> addedPostBodyParams;

    RequestModifierEntity(Request request, org.velreren.net.Request org) {
        init(request, org);
    }

    /**
     * The URL is read once and parsed into a Uri, so the later getters never reparse it.
     */
    private void init(Request request, org.velreren.net.Request org) {
        this.okhttpRequest = request;
        this.request = org;
        this.url = request.url().toString();
        this.uri = Uri.parse(this.url);
        this.method = request.method();
        this.headers = null;
        this.queryParams = null;
        this.postBodyParams = null;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Exclude all parameters
     */
    public String getUrlWithoutParams() {
        String res = null;
        if (uri != null) {
            res = uri.getHost() + uri.getPath();
        }
        return res;
    }

    public String getUrlPath() {
        String res = null;
        if (uri != null) {
            res = uri.getPath();
        }
        return res;
    }

    public String getHost() {
        String res = null;
        if (uri != null) {
            res = uri.getHost();
        }
        return res;
    }

    public Map<String, String> getHeaders() {
        // The cache is filled only for a non-empty header set, so an empty set is read again on
        // each call and answered with an empty map.
        if (headers == null) {
            Headers h = okhttpRequest.headers();
            if (h != null && h.size() > 0) {
                headers = convertHeaders(h);
            }
        }
        if (headers == null) {
            return Collections.<String, String>emptyMap();
        }
        return Collections.unmodifiableMap(headers);
    }

    public Map<String, String> getQueryParams() {
        if (queryParams == null) {
            queryParams = getQueryParameters();
        }
        // Callers get a read-only view, so the cached map cannot be changed through it.
        return Collections.unmodifiableMap(queryParams);
    }

    public Map<String, String> getPostBodyParams() {
        if (postBodyParams == null) {
            postBodyParams = getPostBodyParameters(request);
        }
        return Collections.unmodifiableMap(postBodyParams);
    }

    /**
     * Adding the same key again replaces the earlier value.
     */
    public void addHeaders(String key, String value) {
        if (addedHeaders == null) {
            addedHeaders = new HashMap<String, String>();
        }
        addedHeaders.put(key, value);
    }

    public void addQueryParam(String key, String value) {
        if (addedQueryParams == null) {
            addedQueryParams = new HashMap<String, String>();
        }
        addedQueryParams.put(key, value);
    }

    public void addPostBodyParam(String key, String value) {
        if (addedPostBodyParams == null) {
            addedPostBodyParams = new HashMap<String, String>();
        }
        addedPostBodyParams.put(key, value);
    }

    public void addPostBodyParam(Map<String, String> params) {
        // Null or empty input is ignored and does not create the map.
        if (params != null && params.size() > 0) {
            if (addedPostBodyParams == null) {
                addedPostBodyParams = new HashMap<String, String>();
            }
            addedPostBodyParams.putAll(params);
        }
    }

    /**
     * Returns null when nothing was added and the live map otherwise; generateNewRequest merges
     * the original POST params straight into the post map it gets this way.
     */
    public Map<String, String> getAddedHeaders() {
        return addedHeaders;
    }

    public Map<String, String> getAddedQueryParams() {
        return addedQueryParams;
    }

    public Map<String, String> getAddedPostBodyParams() {
        return addedPostBodyParams;
    }

    private Map<String, String> convertHeaders(Headers h) {
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < h.size(); ++i) {
            String key = h.name(i);
            String value = h.value(i);
            // Repeated header names collapse to the last value because put overwrites, so two
            // Accept headers leave only the second.
            if (key != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    private Map<String, String> getQueryParameters() {
        Map<String, String> result = new HashMap<String, String>();
        if (uri == null) {
            return result;
        }

        // Android's Uri throws here for non-hierarchical URIs; such a failure is logged and
        // whatever was collected so far is returned.
        try {
            Set<String> names = uri.getQueryParameterNames();
            if (names != null) {
                for (String key : names) {
                    // For a repeated key this yields a single decoded value, the first one.
                    String value = uri.getQueryParameter(key);
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
            HttpLog.e(e.getLocalizedMessage());
        }

        return result;
    }

    private Map<String, String> getPostBodyParameters(org.velreren.net.Request request) {
        Map<String, String> result = new HashMap<String, String>();
        // Only a library request whose method is POST contributes; other methods and null params
        // give an empty map. The values come from the request's params, not from parsing the
        // OkHttp body.
        if (request.getMethod().equals(org.velreren.net.Request.Method.POST)) {
            if (request.getParams() != null) {
                result.putAll(request.getParams());
            }
        }
        return result;
    }
}
