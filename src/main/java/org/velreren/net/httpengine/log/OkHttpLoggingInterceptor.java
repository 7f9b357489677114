/*
 * Logs each OkHttp call as one verbose text block. Before the call it writes the route (when a
 * connection exists), the request line, the content headers and the other headers. After
 * chain.proceed it writes the status line with elapsed milliseconds, the response headers and
 * notes about the body. The text is built only when HttpLog.TAG is loggable at VERBOSE, and that
 * check is made once per call so the request and response halves agree. Failures from proceed are
 * appended with their stack trace, logged and rethrown, and bodies are never read, so the response
 * is returned unconsumed.
 */
package org.velreren.net.httpengine.log;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.http.HttpHeaders;

import org.velreren.net.HttpLog;

public class OkHttpLoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        final boolean logEnabled = Log.isLoggable(HttpLog.TAG, Log.VERBOSE);

        StringBuilder sbLog = new StringBuilder();
        if (logEnabled) {
            sbLog.ensureCapacity(512);
            Connection conn = chain.connection();
            // An application interceptor gets no connection, so HTTP/1.1 is printed as the assumed
            // protocol in that case.
            Protocol protocol = conn != null ? conn.protocol() : Protocol.HTTP_1_1;

            if (conn != null) {
                Route route = conn.route();
                sbLog.append("\n");
                sbLog.append("Route=(address:").append(route.address().url())
                        .append(", proxy:").append(route.proxy())
                        .append(", inetSocketAddress:").append(route.socketAddress())
                        .append(')');
            }

            sbLog.append("\n");
            sbLog.append("---> ").append(request.method()).append(' ').append(request.url()).append(' ').append(protocol).append('\n');

            RequestBody requestBody = request.body();
            boolean hasRequestBody = requestBody != null;

            // Content headers set on the body may be absent from request.headers(), so they are
            // taken from the body itself.
            if (hasRequestBody) {
                // Log the body's content headers, which may not be among the request headers.
                if (requestBody.contentType() != null) {
                    sbLog.append("Content-Type: " + requestBody.contentType());
                    sbLog.append('\n');
                }
                // A length of -1 means unknown, and then nothing is printed.
                if (requestBody.contentLength() != -1) {
                    sbLog.append("Content-Length: " + requestBody.contentLength());
                    sbLog.append('\n');
                }
            }

            Headers headers = request.headers();
            for (int i = 0, size = headers.size(); i < size; i++) {
                String name = headers.name(i);
                // Skip Content-Type and Content-Length headers as they are logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    sbLog.append(name).append(": ").append(headers.value(i));
                    sbLog.append('\n');
                }
            }

            sbLog.append("---> END ").append(request.method());

            // Whether the body is encoded is judged from the request headers, not the body.
            if (hasRequestBody && bodyEncoded(request.headers())) {
                sbLog.append(" (encoded body)");
            }

            sbLog.append("\n");
            sbLog.append("\n");
        }

        // Timing brackets only chain.proceed, so the logging work is left out of tookMs.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Throwable e) {
            if (logEnabled) {
                sbLog.append("<--- HTTP FAILED WITH EXCEPTION: \n");
                sbLog.append(getStackTrace(e));

                HttpLog.v("%s", sbLog.toString());
            }
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        // A null response is logged and then passed back unchanged.
        if (response == null) {
            if (logEnabled) {
                sbLog.append("<--- HTTP RESPONSE EXCEPTION, NULL VALUE\n");

                HttpLog.v("%s", sbLog.toString());
            }

            return response;
        }

        if (logEnabled) {
            Protocol protocol = response.protocol();
            sbLog.append("<--- ").append(response.code()).append(' ').append(response.message()).append(' ').append(response.request().url()).append(' ').append(protocol).append(" (").append(tookMs).append("ms").append(')').append('\n');

            Headers headers = response.headers();
            for (int i = 0, size = headers.size(); i < size; i++) {
                sbLog.append(headers.name(i)).append(": ").append(headers.value(i));
                sbLog.append('\n');
            }

            sbLog.append("<--- END HTTP");
            if (response.body() == null) {
                sbLog.append(" (response body is null)");
            } else {
                // hasBody is false in cases such as a HEAD request or a 204 or 304 response.
                if (HttpHeaders.hasBody(response)) {
                    if (bodyEncoded(response.headers())) {
                        sbLog.append(" (encoded response body)");
                    }
                } else {
                    sbLog.append(" (method no response body)");
                }
            }

            sbLog.append('\n');
            HttpLog.v("%s", sbLog.toString());
        }

        return response;
    }

    /**
     * Any Content-Encoding other than identity, for example gzip, counts as encoded; a missing
     * header does not.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    private String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            t.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }
}
