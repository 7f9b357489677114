/*
 * Turns a string map into an application/x-www-form-urlencoded body. getBody percent-encodes each
 * key and value in the body's encoding and joins the pairs, and create hands those bytes to
 * BaseBody.
 */
package org.velreren.net.entity;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Parameters sent as an URL-encoded form, in the body's encoding.
 */
public class FormBody extends BaseBody<Map<String, String>> {

    public FormBody(Map<String, String> params) {
        mBody = params;
    }

    @Override
    public String getContentType() {
        // A content type set by the caller wins; otherwise the default names the same charset that
        // getBody encodes with.
        return !TextUtils.isEmpty(mContentType) ? mContentType
                : "application/x-www-form-urlencoded; charset=" + (TextUtils.isEmpty(mEncoding) ? "UTF-8" : mEncoding);
    }

    public byte[] getBody() {
        String encoding = TextUtils.isEmpty(mEncoding) ? "UTF-8" : mEncoding;
        StringBuilder form = new StringBuilder();
        try {
            // Pairs follow the map's iteration order. For {a="1 2", b="x&y"} the result is
            // "a=1+2&b=x%26y", and an empty map gives an empty body.
            for (Map.Entry<String, String> entry : mBody.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Encoding not supported: " + encoding, e);
        }
        return bytes(form.toString());
    }

    @Override
    public RequestBody create() {
        return create(getBody());
    }
}
