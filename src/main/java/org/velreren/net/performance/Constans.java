package org.velreren.net.performance;

/**
 * Retry type codes. The numbers are not contiguous, so don't use them as array indexes.
 */
public class Constans {

    /**
     * Retry Type==1: 证书错误
     * */
    public static final int SSL_CERTIFICATE_RETRY = 1;
    /**
     * Retry Type==2: OKHTTP连接错误回退到HTTP
     * */
    public static final int FALLBACK_TO_HTTP_RETRY = 2;
    /**
     * Retry Type==3: 相同URL-timeout retry
     * */
    public static final int TIMEOUT_HTTP_RETRY = 3;
    /**
     * Retry Type==4: 调度层控制的重试
     * */
    public static final int SCHEDULE_SYSTEM_RETRY = 4;
    /**
     * Retry Type==7: H2回退到H1_1
     * */
    public static final int H2_FALLBACK_TO_H11_RETRY = 7;
    /**
     * Retry Type==8: H2单流上的发起的重试
     * */
    public static final int H2_SINGLE_STREAM_RETRY = 8;

}
