/*
 * Groups a batch by each pingback's URL, then sends the groups one after another on the calling
 * thread. Each group is reported to the shared monitor before sending and to the callback
 * afterwards. Groups succeed or fail independently, so one failing URL does not stop the others.
 * Query strings follow the iteration order of each params map, and multi-pingback bodies are
 * gzipped, with their sizes and timing reported to QosMonitor.
 */
package org.velreren.android.pingback.internal.sender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.RequestBody;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.SharedEnv;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.entity.BaseBody;

/**
 * Sends a batch through the net library, one synchronous pingback request per URL: a single
 * pingback as a GET with its parameters in the query, several as one POST whose gzip body holds one
 * query string per line. Only a 2xx answer counts as sent.
 */
public final class PingbackSender {
    private static final String TAG = "PingbackManager.Sender";

    private PingbackSender() {
    }

    public static void send(List<Pingback> pingbacks, SenderCallback callback) {
        // LinkedHashMap keeps URLs in the order they are first met. For example, pingbacks to A,
        // B, A give the batch [A1, A2], sent before [B1].
        Map<String, List<Pingback>> byUrl = new LinkedHashMap<>();
        for (Pingback pb : pingbacks) {
            List<Pingback> list = byUrl.get(pb.getUrl());
            if (list == null) {
                byUrl.put(pb.getUrl(), list = new ArrayList<>());
            }
            list.add(pb);
        }
        for (Map.Entry<String, List<Pingback>> e : byUrl.entrySet()) {
            List<Pingback> batch = e.getValue();
            SharedEnv.getInstance().getPingbackMonitor().beforeSend(batch);
            try {
                if (batch.size() == 1) {
                    String query = query(batch.get(0).getParams());
                    String url = e.getKey();
                    request(query.isEmpty() ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query, null);
                } else {
                    StringBuilder lines = new StringBuilder();
                    for (Pingback pb : batch) {
                        // Each pingback becomes one line ending in a newline, the last one
                        // included, and the whole text is then gzipped as UTF-8.
                        lines.append(query(pb.getParams())).append('\n');
                    }
                    request(e.getKey(), gzip(lines.toString().getBytes(StandardCharsets.UTF_8)));
                }
                callback.onSuccess(batch);
            } catch (Exception ex) {
                PingbackLog.w(TAG, "Send failed: ", ex);
                callback.onFailure(batch, ex);
            }
        }
    }

    /**
     * Keys and values are form-encoded as UTF-8, so a space becomes '+'. A null key or value makes
     * URLEncoder throw, which fails the batch.
     */
    private static String query(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        long start = System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing before toByteArray writes the gzip trailer; reading the bytes earlier would give
        // an incomplete stream. The elapsed nanoseconds divided by 1000 give microseconds.
        gzip.close();
        byte[] result = out.toByteArray();
        QosMonitor.getInstance().onCompress(data.length, result.length, (int) ((System.nanoTime() - start) / 1000));
        return result;
    }

    private static void request(String url, byte[] gzipBody) throws Exception {
        Request.Builder<String> builder = new Request.Builder<String>().url(url).disableAutoAddParams();
        if (gzipBody != null) {
            builder.method(Request.Method.POST).addHeader("Content-Encoding", "gzip").setBody(new GzipBody(gzipBody));
        }
        Request<String> request = builder.build(String.class);
        request.setPingBack(true);
        Response<String> response = request.execute();
        // A null response or an unsuccessful one throws, using the response's own error when it
        // has one, so send reports the failure for this batch.
        if (response == null || !response.isSuccess()) {
            throw response == null || response.error == null ? new IOException("No answer from " + url) : response.error;
        }
    }

    private static final class GzipBody extends BaseBody<byte[]> {
        GzipBody(byte[] content) {
            mBody = content;
            mContentType = "text/plain; charset=UTF-8";
        }

        @Override
        public RequestBody create() {
            return create(mBody);
        }
    }
}
