package org.velreren.net.entity;

/**
 * A JSON text body.
 */
public class JsonBody extends StringBody {

    public JsonBody(String json) {
        super(json);
        // Replaces the text/plain type set by StringBody.
        mContentType = "application/json; charset=UTF-8";
    }
}
