package org.velreren.net.performance;

/**
 * Used to listen APM network performance events.
 * 通过重写该接口，接口回调中的NetworkPerformanceEntity对象传参，就可以获得当前网络状态、DNS时间、请求URL、当前业务上行时间、业务下行时间、TCP连接复用时间、连接时间、连接开始时间...
 */
public interface IAPMNetworkMonitorCallback extends INetworkPerformanceCallback{
    /**
     * HTTP请求的耗时等
     * @param consumeTime
     */
    void onHttpRequestStart(NetworkPerformanceEntity entity, int consumeTime);

    /**
     * HTTP请求的耗时
     * @param consumeTime
     */
    void onHttpRequestEnd(NetworkPerformanceEntity entity, int consumeTime);

}
