package org.velreren.net.entity;

import okhttp3.RequestBody;

/**
 * A text body of the caller's content type.
 */
public class StringBody extends BaseBody<String> {

    public StringBody(String body) {
        mBody = body;
        mContentType = "text/plain; charset=UTF-8";
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public RequestBody create() {
        return create(bytes(mBody));
    }
}
