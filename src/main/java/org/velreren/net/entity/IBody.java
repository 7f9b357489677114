package org.velreren.net.entity;

import okhttp3.RequestBody;

/**
 * A request body: its content, content type and the encoding of its text.
 */
public interface IBody {
    String getParamsEncoding();

    void setParamsEncoding(String encoding);

    String getContentType();

    void setContentType(String contentType);

    RequestBody create();
}
