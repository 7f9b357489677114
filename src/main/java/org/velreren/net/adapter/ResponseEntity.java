package org.velreren.net.adapter;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;

import org.velreren.net.toolbox.StringTool;

/**
 * What an HttpStack hands back for one attempt: status, headers and the unread body.
 */
public class ResponseEntity {

    public final int statusCode;

    public InputStream content;

    /**
     * Set instead of content by stacks that read the body as text.
     */
    public String stringContent;

    public long length;

    public Map<String, String> headers;

    public Map<String, List<String>> multiHeaders;

    public String finalUrl;

    /**
     * "https" or "http".
     */
    public String protocolType;

    /**
     * As okhttp names it, e.g. "http/1.1" or "h2".
     */
    public String httpVersion;

    public ResponseEntity(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setHttpVersion(Protocol protocol) {
        httpVersion = StringTool.getProtocol(protocol);
    }

    public void setProtocolType(Request request) {
        protocolType = request.isHttps() ? "https" : "http";
    }
}
