/*
 * Holds one request's raw answer with the body in at most one of three forms: bytes (data), text
 * (stringContent) or an unread stream (content). Each public constructor fills one form and leaves
 * the other two null. Every constructor funnels into the private one, which replaces null headers
 * with an empty map, so headers is never null; multiHeaders may be.
 */
package org.velreren.net.adapter;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The raw answer of one request: status, headers and the body as bytes, as text or as a stream.
 */
public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    public final String stringContent;

    public final InputStream content;

    public final Map<String, String> headers;

    public final Map<String, List<String>> multiHeaders;

    public final boolean notModified;

    public final long networkTimeMs;

    public final long contentLength;

    public final String protocolType;

    public final String httpVersion;

    public final String finalUrl;

    private NetworkResponse(int statusCode, byte[] data, String stringContent, InputStream content,
                            Map<String, String> headers, boolean notModified, long networkTimeMs, long contentLength,
                            String protocolType, String httpVersion, Map<String, List<String>> multiHeaders,
                            String finalUrl) {
        this.statusCode = statusCode;
        this.data = data;
        this.stringContent = stringContent;
        this.content = content;
        // Callers can read headers without a null check, but the substituted empty map cannot be
        // written to.
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.contentLength = contentLength;
        this.protocolType = protocolType;
        this.httpVersion = httpVersion;
        this.multiHeaders = multiHeaders;
        this.finalUrl = finalUrl;
    }

    public NetworkResponse(int statusCode, InputStream content, Map<String, String> headers, boolean notModified,
                           long networkTimeMs, long contentLength, Map<String, List<String>> multiHeaders,
                           String finalUrl) {
        // A streamed body carries no protocol type or HTTP version.
        this(statusCode, null, null, content, headers, notModified, networkTimeMs, contentLength, null, null,
                multiHeaders, finalUrl);
    }

    public NetworkResponse(int statusCode, String stringContent, Map<String, String> headers, boolean notModified,
                           long networkTimeMs, long contentLength, String protocolType, String httpVersion,
                           Map<String, List<String>> multiHeaders, String finalUrl) {
        this(statusCode, null, stringContent, null, headers, notModified, networkTimeMs, contentLength,
                protocolType, httpVersion, multiHeaders, finalUrl);
    }

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified,
                           long networkTimeMs, String protocolType, String httpVersion,
                           Map<String, List<String>> multiHeaders, String finalUrl) {
        // Content length is the byte count, or 0 for null data; for example, a 512-byte array
        // gives 512.
        this(statusCode, data, null, null, headers, notModified, networkTimeMs, data != null ? data.length : 0,
                protocolType, httpVersion, multiHeaders, finalUrl);
    }

    /**
     * A cached text body.
     */
    public NetworkResponse(String stringContent, Map<String, String> headers, long contentLength) {
        // Cached bodies are reported as status 200, not marked as not-modified, and carry no
        // network time, protocol, version, multi-headers or final URL.
        this(200, stringContent, headers, false, 0, contentLength, null, null, null, null);
    }

    /**
     * A cached body.
     */
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(200, data, headers, false, 0, null, null, null, null);
    }

    public NetworkResponse(byte[] data) {
        this(data, null);
    }

    /**
     * 2xx, and a 304 answered from the cache.
     */
    public boolean isSuccessful() {
        // Accepts 200 through 299, plus 304. For example, 204 and 304 count as successful, while
        // 301 and 404 do not.
        return (statusCode >= 200 && statusCode <= 299) || statusCode == 304;
    }
}
