/*
 * Holds the encoding and content type shared by request bodies, plus the two steps subclasses use
 * to build one. bytes turns text into bytes in the body's encoding, and create wraps those bytes
 * in an OkHttp RequestBody.
 */
package org.velreren.net.entity;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Holds the body content B with its encoding and content type.
 */
public abstract class BaseBody<B> implements IBody {

    protected B mBody;

    protected String mEncoding = "UTF-8";

    protected String mContentType;

    @Override
    public String getParamsEncoding() {
        return mEncoding;
    }

    @Override
    public void setParamsEncoding(String encoding) {
        mEncoding = encoding;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    /**
     * The text in the body's encoding (UTF-8 when none is set).
     */
    protected byte[] bytes(String text) {
        try {
            return text.getBytes(TextUtils.isEmpty(mEncoding) ? "UTF-8" : mEncoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name becomes an unchecked exception, so callers of create() need
            // not handle it.
            throw new IllegalArgumentException("Encoding not supported: " + mEncoding, e);
        }
    }

    protected RequestBody create(byte[] content) {
        String contentType = getContentType();
        // With no content type, the body has no media type. The getContentType() call means a
        // subclass override, such as FormBody's default, applies here.
        return RequestBody.create(TextUtils.isEmpty(contentType) ? null : MediaType.parse(contentType), content);
    }
}
