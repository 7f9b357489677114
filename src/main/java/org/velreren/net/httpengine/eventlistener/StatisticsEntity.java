/*
 * Plain data holder for one HTTP call's metrics, filled field by field by QYEventListener and read
 * through its public fields or toString. Timestamps are SystemClock.elapsedRealtime milliseconds,
 * and each duration is its phase's end minus its start. A value of 0 or null means the matching
 * event never fired, so a 0 duration can mean either a skipped phase or an instant one.
 */
package org.velreren.net.httpengine.eventlistener;

import java.io.IOException;

import org.json.JSONArray;

/**
 * All fields are public and mutable; nothing here checks their consistency.
 */
public class StatisticsEntity {
    // 各种事件流程的时间戳
    // 请求链路开始
    public long callStartTime = 0;
    // dns开始
    public long dnsStartTime = 0;
    // dns结束
    public long dnsEndTime = 0;
    // 连接建立开始
    public long connectStartTime = 0;
    // TLS握手开始
    public long secureConnectStartTime = 0;
    // TLS握手结束
    public long secureConnectEndTime = 0;
    // 连接建立结束
    public long connectEndTime = 0;
    // Http请求头发送开始
    public long requestHeaderStartTime = 0;
    // Http请求头发送结束
    public long requestHeaderEndTime = 0;
    // Http请求体发送开始
    public long requestBodyStartTime = 0;
    // Http请求体发送结束
    public long requestBodyEndTime = 0;
    // Http响应头接收开始
    public long responseHeaderStartTime = 0;
    // Http响应头接收结束
    public long responseHeaderEndTime = 0;
    // Http响应体接收开始
    public long responseBodyStartTime = 0;
    // Http响应体接收结束
    public long responseBodyEndTime = 0;
    // 请求链路结束
    public long callEndTime = 0;

    // 各种事件流程的耗时
    // 请求链路总耗时
    public long callDuration = 0;
    // dns耗时
    public long dnsDuration = 0;
    // 连接建立耗时
    public long connectDuration = 0;
    // TLS握手耗时
    public long secureConnectDuration = 0;
    // HTTP请求头发送耗时
    public long requestHeaderDuration = 0;
    // HTTP请求体发送耗时
    public long requestBodyDuration = 0;
    // HTTP请求体字节数
    public long requestBodyLength = 0;
    // HTTP响应头接收耗时
    public long responseHeaderDuration = 0;
    // HTTP响应体接收耗时
    public long responseBodyDuration = 0;
    // HTTP响应体字节数
    public long responseBodyLength = 0;

    // 从上面衍生的一些字段
    // 请求链接(从Uri里面取出来的):host
    public String host = null;
    // 请求链接(从Uri里面取出来的):path
    public String path = null;
    // 请求链接(从Uri里面取出来的):参数
    public String queryParam = null;
    // 请求方法:GET/POST/HEAD
    public String method = null;
    // 网络协议:http/https
    public String scheme = null;
    // Http协议版本
    public String protocol = null;
    // server的ip地址
    public String serverIP = null;
    // 请求响应码:200/403/404
    public int respCode = 0;
    // 异常信息
    public IOException exception = null;
    // 网络时延(发送请求到接收到server响应头的耗时)
    public long networkLatency = 0;
    // 内容编码方式
    public String respComp = null;
    // 连接状态:keep-alive/close
    public String connAlive = null;
    // 请求链接:完整链接
    public String url = null;
    // 重定向信息
    public JSONArray followUpInfo = null;
    // 错误码
    public int errno = 0;

    // DNS解析类型
    public int dnsType = 0;

    // 当前连接上的流数量
    public int streamNum = 0;

    /**
     * Null strings print as "null", and zeros print for phases that never ran.
     */
    @Override
    public String toString() {
        // Prints only a subset of fields, one per indented line; host, method, errno, exception,
        // streamNum and the raw timestamps are left out.
        String resp = "url = " + url;
        resp += "\n    server ip = " + serverIP;
        resp += "\n    ip type = " + dnsType;
        resp += "\n    resp code = " + respCode;
        resp += "\n    protocol = " + protocol;
        resp += "\n    response body length = " + responseBodyLength;
        resp += ("\n    call duration = " + callDuration +
                "\n    dns duration = " + dnsDuration +
                "\n    connect duration = " + connectDuration +
                "\n    secure connect duration = " + secureConnectDuration +
                "\n    request header duration = " + requestHeaderDuration +
                "\n    request body duration = " + requestBodyDuration +
                "\n    response header duration = " + responseHeaderDuration +
                "\n    response body duration = " + responseBodyDuration + "\n");
        return resp;
    }
}
