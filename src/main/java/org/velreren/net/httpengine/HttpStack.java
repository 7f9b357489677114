/*
 * Declares the transport a request goes through: one attempt, giving a response entity or failing
 * with an I/O or authentication exception.
 */
package org.velreren.net.httpengine;

import java.io.IOException;
import java.util.Map;

import org.velreren.net.Request;
import org.velreren.net.adapter.ResponseEntity;
import org.velreren.net.exception.AuthFailureException;

/**
 * Performs one attempt of a request over HTTP.
 */
public interface HttpStack {
    ResponseEntity performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureException;
}
