package org.velreren.net.entity;

import okhttp3.RequestBody;

/**
 * A JSON text body.
 */
public class JsonBody extends BaseBody<String> {

    public JsonBody(String json) {
        mBody = json;
        mContentType = "application/json; charset=UTF-8";
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public RequestBody create() {
        return create(bytes(mBody));
    }
}
