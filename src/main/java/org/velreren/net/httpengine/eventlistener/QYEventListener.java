/*
 * Records timing, size and status of an OkHttp call into one StatisticsEntity as the client fires
 * its event callbacks in order. callStart fills in the URL parts and the start time. Each start
 * and end pair of phases (DNS, connect, TLS, request headers and body, response headers and body)
 * stamps SystemClock.elapsedRealtime and stores the difference. callEnd or callFailed closes the
 * total. Every callback writes to the single entity created in the constructor, and
 * getStatisticsEntity hands back that live object for reading.
 */
package org.velreren.net.httpengine.eventlistener;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.QYConnUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Internal;
import okhttp3.internal.connection.RealConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.HttpLog;
import org.velreren.net.toolbox.StringTool;

public class QYEventListener extends EventListener {
    /**
     * Filled by the callbacks and returned by getStatisticsEntity; created once and never
     * replaced.
     */
    private StatisticsEntity entity;


    public QYEventListener(){
        entity = new StatisticsEntity();
    }

    @Override
    public void callStart(Call call) {
        entity.url = StringTool.getUrl(call);  //注意在call 这里先指定url等信息

        // Host, path and query are parsed only when a URL was found; otherwise they stay null
        // until requestHeadersEnd sets host from the request.
        if (!TextUtils.isEmpty(entity.url)) {
            Uri uri = Uri.parse(entity.url);
            entity.host = uri.getHost();
            entity.path = uri.getPath();
            entity.queryParam = StringTool.getQueryParam(entity.url);
        }

        // elapsedRealtime is monotonic milliseconds, so durations are not affected by wall-clock
        // changes; every timestamp in the entity uses it except the follow-up timestamps.
        entity.callStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        entity.dnsStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, @Nullable List<InetAddress> inetAddressList) {
        entity.dnsEndTime = SystemClock.elapsedRealtime();
        // When OkHttp skips the DNS events, as it does for a pooled connection, both timestamps
        // and dnsDuration stay 0.
        entity.dnsDuration = entity.dnsEndTime - entity.dnsStartTime;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        entity.connectStartTime = SystemClock.elapsedRealtime();
        // The socket address can be unresolved, so the IP is taken only when getAddress is
        // non-null.
        if (inetSocketAddress != null && inetSocketAddress.getAddress() != null) {
            entity.serverIP = inetSocketAddress.getAddress().getHostAddress();
        }
        // recordDnsType has an empty body, so this leaves dnsType at 0.
        recordDnsType(call);
    }

    @Override
    public void secureConnectStart(Call call) {
        entity.secureConnectStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        entity.secureConnectEndTime = SystemClock.elapsedRealtime();
        // For example, a start of 1000 and an end of 1180 gives 180 ms for the handshake alone;
        // connectDuration also includes it, because the secure-connect events fall between
        // connectStart and connectEnd.
        entity.secureConnectDuration = entity.secureConnectEndTime - entity.secureConnectStartTime;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol) {
        entity.connectEndTime = SystemClock.elapsedRealtime();
        // When a route fails and OkHttp tries another, connectStart fires again and overwrites
        // connectStartTime, so this covers only the last attempt.
        entity.connectDuration = entity.connectEndTime - entity.connectStartTime;
        entity.protocol = StringTool.getProtocol(protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, @Nullable Proxy proxy, @Nullable Protocol protocol, @Nullable IOException ioe) {
        entity.connectEndTime = SystemClock.elapsedRealtime();
        entity.connectDuration = entity.connectEndTime - entity.connectStartTime;
        entity.protocol = StringTool.getProtocol(protocol);
        // Only SocketTimeoutException and ConnectException set a code; other exceptions leave
        // errno unchanged, and callFailed may overwrite it later.
        if (ioe instanceof SocketTimeoutException) {
            entity.errno = 80010702;
        } else if (ioe instanceof ConnectException) {
            entity.errno = 80010501;
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        entity.requestHeaderStartTime = SystemClock.elapsedRealtime();
        // Read through QYConnUtils; streamNum stays 0 when no connection is returned.
        RealConnection connection = QYConnUtils.getConnection(call);
        if (connection != null) {
            entity.streamNum = connection.allocations.size();
        }
        recordDnsType(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // serverIP is still null when connectStart did not run, as on a reused pooled connection,
        // so the IP is read from the connection's route instead.
        if (entity.serverIP == null) {
            entity.serverIP = getServerIp(call);
        }

        // Same fallback for protocol, since connectEnd also does not run on a reused connection.
        if (entity.protocol == null && Internal.instance.streamAllocation(call) != null) {
            if (Internal.instance.streamAllocation(call).connection() != null) {
                Protocol protocol = Internal.instance.streamAllocation(call).connection().protocol();
                entity.protocol =  StringTool.getProtocol(protocol);
            }
        }

        entity.requestHeaderEndTime = SystemClock.elapsedRealtime();
        entity.requestHeaderDuration = entity.requestHeaderEndTime - entity.requestHeaderStartTime;
        entity.method = request.method();
        // Replaces the host parsed from the URL in callStart with the request's own host.
        entity.host = request.url().host();
        entity.scheme = request.url().scheme();
        // Stores the request's Connection header, or null when the request does not set one.
        entity.connAlive = request.header("Connection");
    }

    @Override
    public void requestBodyStart(Call call) {
        entity.requestBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        entity.requestBodyEndTime = SystemClock.elapsedRealtime();
        entity.requestBodyDuration = entity.requestBodyEndTime - entity.requestBodyStartTime;
        entity.requestBodyLength = byteCount;
    }

    @Override
    public void responseHeadersStart(Call call) {
        entity.responseHeaderStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        entity.responseHeaderEndTime = SystemClock.elapsedRealtime();
        entity.responseHeaderDuration = entity.responseHeaderEndTime - entity.responseHeaderStartTime;
        entity.respCode = response.code();
        entity.respComp = response.header("content-encoding");
        // requestBodyEndTime is still 0 when the request sent no body, so latency is measured from
        // the end of the headers instead; for example, headers ending at 500 and response headers
        // ending at 620 give 120.
        if (entity.requestBodyEndTime != 0) {
            entity.networkLatency = entity.responseHeaderEndTime - entity.requestBodyEndTime;
        } else {
            entity.networkLatency = entity.responseHeaderEndTime - entity.requestHeaderEndTime;
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        entity.responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // byteCount is the number of bytes read from the response body stream.
        entity.responseBodyLength = byteCount;
        entity.responseBodyEndTime = SystemClock.elapsedRealtime();
        entity.responseBodyDuration = entity.responseBodyEndTime - entity.responseBodyStartTime;
    }

    @Override
    public void callEnd(Call call) {
        entity.callEndTime = SystemClock.elapsedRealtime();
        entity.callDuration = entity.callEndTime - entity.callStartTime;
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Same total as callEnd; OkHttp fires only one of callEnd and callFailed per call.
        entity.callEndTime = SystemClock.elapsedRealtime();
        entity.callDuration = entity.callEndTime - entity.callStartTime;
        entity.exception = ioe;
        // A timeout after the response headers have arrived happened while reading the body, and
        // it gets its own code, replacing any code set by connectFailed.
        if (entity.responseHeaderEndTime > 0 && ioe instanceof SocketTimeoutException) {
            entity.errno = 80010704;
        }
        HttpLog.v("Statistics: " + ioe);
    }

    // stock okhttp has no follow-up event, so nothing calls this there
    public void followUpRequest(Request request) {
        String url = request.url().toString();
        HttpLog.d("FOLLOW_UP url = " + url);
        // The array is created on the first follow-up, so followUpInfo stays null for calls
        // without any; each follow-up appends one url and timestamp object, in order, with a
        // wall-clock timestamp unlike the elapsedRealtime fields.
        if (entity.followUpInfo == null) {
            entity.followUpInfo = new JSONArray();
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("url", url);
            jo.put("timestamp", System.currentTimeMillis());
            entity.followUpInfo.put(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from stream allocation to connection, route and socket address, and returns null as
     * soon as any link is missing.
     */
    private String getServerIp(Call call) {
        String serverIP = null;
        if (Internal.instance.streamAllocation(call) != null) {
            if (Internal.instance.streamAllocation(call).connection() != null) {
                RealConnection connection = Internal.instance.streamAllocation(call).connection();
                if (connection.route() != null) {
                    InetSocketAddress inetSocketAddress = connection.route().socketAddress();
                    if (inetSocketAddress != null && inetSocketAddress.getAddress() != null) {
                        serverIP = inetSocketAddress.getAddress().getHostAddress();
                    }
                }
            }
        }
        return serverIP;
    }

    /**
     * Returns the live entity, not a copy, so later callbacks keep changing what the caller holds.
     */
    public StatisticsEntity getStatisticsEntity() {
        return entity;
    }

    /**
     * Called from connectStart and requestHeadersStart; it leaves the entity unchanged.
     */
    public void recordDnsType(Call call) {
        // stock okhttp keeps no DNS type per call, so dnsType stays 0
    }
}
