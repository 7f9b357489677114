/*
 * Decides, for one request, whether and how to try again after an HttpException. retry either
 * returns, meaning try again, after switching on one of several one-shot modes or growing the
 * timeouts, or it rethrows to stop. Enable flags such as retryOnSslError, retryWithHttp and
 * dnsHiJack are set up front, and each is used up once. The matching current* flags record which
 * mode the next attempt must use, and callers read them back through the getters.
 */
package org.velreren.net.dispatcher;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.velreren.net.Request;
import org.velreren.net.exception.HttpException;

/**
 * Simple retry policy
 */
public class RetryPolicy {

    /** current connect timeout in milliseconds. */
    private int mCurrentConnectTimeoutMs;
    /** current read timeout in milliseconds. */
    private int mCurrentReadTimeoutMs;
    /** current write timeout in milliseconds. */
    private int mCurrentWriteTimeoutMs;

    /** The current retry count. */
    private int mCurrentRetryCount;

    /**
     * Mode selector for the DNS-related retries. retry acts on 2 before counting an attempt, and
     * on 1 only after counting while attempts remain. 0 disables both, and retry resets it to 0
     * once either is used.
     */
    private int dnsHiJack = 0;
    /**
     * Records which dnsHiJack mode, 1 or 2, the next attempt uses. 0 means none, and isDefault
     * requires 0.
     */
    private int currentIsDnsHiJackRequest = 0;

    /**
     * Enabled by default, so the first SSL failure is retried once without counting toward the
     * retry limit.
     */
    private boolean retryOnSslError = true;
    private boolean currentIsSslRetryRequest = false;
    private boolean fallbackToHttp = false;
    private boolean currentIsFallbackToHttpRequest = false;
    private boolean retryWithHttp = false;
    private boolean currentIsRetryWithHttp = false;

    private boolean retryWithScheduleSystem  = false;
    private boolean currentIsRetryWithScheduleSystem = false;

    /**
     * Set by retry when the request statistics report one of a few dnsType values. Unlike the
     * other modes it has no enable flag, and retry does not clear it.
     */
    private boolean switchToLocalDns = false;

    private boolean retryWithHttp11 = false;
    private boolean currentIsRetryWithHttp11 = false;

    private boolean retryWithSingleStream = true;
    private boolean currentIsRetryWithSingleStream = false;

    /** The maximum number of attempts. */
    private int mMaxNumRetries = DEFAULT_MAX_RETRIES;

    /** The backoff multiplier for the policy. */
    private float mBackoffMultiplier = DEFAULT_BACKOFF_MULT;

    /** The default read timeout in milliseconds. */
    public static final int DEFAULT_READ_TIMEOUT_MS = 6000;

    /** The default connect timeout in milliseconds. */
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 6000;

    /** The default write timeout in milliseconds. */
    public static final int DEFAULT_WRITE_TIMEOUT_MS = 6000;


    /**
     * The default socket timeout in milliseconds.
     */
    public static int sDefaultConnectTimeOut;

    public static int sDefaultReadTimeOut;

    public static int sDefaultWriteTimeOut;

    /** The default number of retries. */
    public static final int DEFAULT_MAX_RETRIES = 0;

    /** The default backoff multiplier */
    public static final float DEFAULT_BACKOFF_MULT = 0.5f;

    /**
     * Each timeout takes its static override when that is positive, otherwise the 6000 ms
     * constant. The retry count starts at 0.
     */
    public RetryPolicy() {
        mCurrentConnectTimeoutMs = sDefaultConnectTimeOut > 0 ?  sDefaultConnectTimeOut : DEFAULT_CONNECT_TIMEOUT_MS;
        mCurrentReadTimeoutMs = sDefaultReadTimeOut > 0 ? sDefaultReadTimeOut : DEFAULT_READ_TIMEOUT_MS;
        mCurrentWriteTimeoutMs = sDefaultWriteTimeOut > 0 ? sDefaultWriteTimeOut : DEFAULT_WRITE_TIMEOUT_MS;
    }

    /**
     * Returns the current connect timeout.
     */
    public int getCurrentConnectTimeout() {
        return mCurrentConnectTimeoutMs;
    }

    /**
     * Returns the current read timeout.
     */
    public int getCurrentReadTimeout() {
        return mCurrentReadTimeoutMs;
    }

    public int getCurrentWriteTimeout() {
        return mCurrentWriteTimeoutMs;
	}

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    public void setCurrentConnectTimeout(int timeoutMS)
    {
    	mCurrentConnectTimeoutMs = timeoutMS;
    }
    
    public void setCurrentReadTimeout(int timeoutMS)
    {
    	mCurrentReadTimeoutMs = timeoutMS;
    }

    public void setCurrentWriteTimeout(int timeoutMS) {
        mCurrentWriteTimeoutMs = timeoutMS;
    }

    /**
     * With the default of 0, the first counted retry already exhausts the policy, because
     * hasAttemptRemaining checks count <= max after the increment.
     */
    public void setMaxRetryTimes(int times) {
        mMaxNumRetries = times;
    }
    
    public int getMaxRetryTimes() {
        return mMaxNumRetries;
    }

    public boolean isDefaultMaxNumRetries()
    {
        return mMaxNumRetries == DEFAULT_MAX_RETRIES;
    }

    /**
     * True when all three timeouts still equal either the static override or the constant, and no
     * alternate mode is selected (DNS, SSL, HTTP fallback, schedule system, local DNS or
     * HTTP/1.1). Timeouts grown by retry make it false.
     */
    public boolean isDefault()
    {
        return (mCurrentConnectTimeoutMs == sDefaultConnectTimeOut || mCurrentConnectTimeoutMs == DEFAULT_CONNECT_TIMEOUT_MS)
                && (mCurrentReadTimeoutMs == sDefaultReadTimeOut || mCurrentReadTimeoutMs == DEFAULT_READ_TIMEOUT_MS)
                && (mCurrentWriteTimeoutMs == sDefaultWriteTimeOut || mCurrentWriteTimeoutMs == DEFAULT_WRITE_TIMEOUT_MS)
                && currentIsDnsHiJackRequest == 0
                && !currentIsSslRetryRequest
                && !currentIsFallbackToHttpRequest
                && !currentIsRetryWithHttp
                && !currentIsRetryWithScheduleSystem
                && !switchToLocalDns
                && !currentIsRetryWithHttp11;
    }

    /**
     * Returns the value just stored. Each counted retry grows every timeout by timeout ×
     * multiplier.
     */
    public float setBackoffMultiplier(float multiplier) {
        return mBackoffMultiplier = multiplier;
    }
    /**
     * priority( sslerror > timeout > dns hijack)
     */
    public void retry(Request request, HttpException error) throws HttpException {
        // Checks run in a fixed order, and the first matching mode wins. A branch that returns
        // here leaves the retry count and timeouts untouched. A null cause skips straight to
        // counting.
        if (error.getCause() != null) {
            // SSL failures never reach the counter: they either pick a mode or rethrow.
            if (error.getCause() instanceof SSLException) {
                if (retryOnSslError) {  // first ssl error, retry once
                    retryOnSslError = false;
                    currentIsSslRetryRequest = true;
                    return;
                }

                // On the second SSL failure, switch to HTTP only if the previous attempt was the
                // SSL retry and fallback is enabled. A later SSL failure rethrows, because both
                // flags are spent by then.
                if (currentIsSslRetryRequest && fallbackToHttp) {
                    currentIsSslRetryRequest = false;
                    fallbackToHttp = false;
                    currentIsFallbackToHttpRequest = true;
                    return;
                }
                throw error;
            }

            // A timeout falls through to the network-failure checks below when neither
            // timeout-only mode applies.
            if (error.getCause() instanceof SocketTimeoutException) {
                if (retryWithHttp) {  // http request timeout
                    retryWithHttp = false;
                    currentIsRetryWithHttp = true;
                    return;
                }
                if (retryWithSingleStream) {
                    if (request.getStatisticsEntity() != null
                            && "h2".equals(request.getStatisticsEntity().protocol)) {   // http2 request timeout
                        retryWithSingleStream = false;
                        currentIsRetryWithSingleStream = true;
                        // The request itself is changed, so the retried HTTP/2 connection carries
                        // one stream at a time.
                        request.setMaxConcurrentStreams(1);
                        return;
                    }
                }
            }

            if (error.getCause() instanceof SocketTimeoutException
                    || error.getCause() instanceof UnknownHostException
                    || error.getCause() instanceof ConnectException) {
                if (dnsHiJack == 2) {
                    dnsHiJack = 0;
                    currentIsDnsHiJackRequest = 2;
                    return;
                }
                if (retryWithHttp11) {
                    if (request.getStatisticsEntity() != null
                            && "h2".equals(request.getStatisticsEntity().protocol)) {   // http2.0 fail, retry with http1.1
                        retryWithHttp11 = false;
                        currentIsRetryWithHttp11 = true;
                        return;
                    }
                }
            }
        }

        // Reached only when no free mode applied. This counter is what hasAttemptRemaining checks.
        mCurrentRetryCount++;

        // The int += float form narrows the product back to int by truncation. With defaults, 6000
        // becomes 9000, then 13500, then 20250.
        mCurrentConnectTimeoutMs += (mCurrentConnectTimeoutMs * mBackoffMultiplier);
        mCurrentReadTimeoutMs += (mCurrentReadTimeoutMs * mBackoffMultiplier);
        mCurrentWriteTimeoutMs += (mCurrentWriteTimeoutMs * mBackoffMultiplier);

        // Once attempts run out there is one last chance through the schedule system; otherwise
        // the original error is rethrown.
        if (!hasAttemptRemaining()) {
            if (dnsHiJack == 0
                    && error.getCause() != null
                    && retryWithScheduleSystem //schedule system 默认是false
                    && (error.getCause() instanceof SocketTimeoutException
                    || error.getCause() instanceof UnknownHostException
                    || error.getCause() instanceof ConnectException)) {    //retry with schedule system

                // The timeouts go back to the constants, not the static overrides, so the
                // schedule-system attempt starts from 6000 ms each.
                currentIsRetryWithScheduleSystem = true;
                retryWithScheduleSystem = false;

                // reset timeout
                mCurrentConnectTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
                mCurrentReadTimeoutMs = DEFAULT_READ_TIMEOUT_MS;
                mCurrentWriteTimeoutMs = DEFAULT_WRITE_TIMEOUT_MS;
                return;
            }

            throw error;
        }

        // Mode 1 is used only while attempts remain, so unlike mode 2 it does consume one retry
        // and one timeout growth.
        if (dnsHiJack == 1
                && (error.getCause() instanceof SocketTimeoutException
                || error.getCause() instanceof UnknownHostException
                || error.getCause() instanceof ConnectException)) {
            dnsHiJack = 0;
            currentIsDnsHiJackRequest = 1;
            return;
        }
        // these dns types fall back to the local resolver on the next attempt
        if (request.getStatisticsEntity() != null
                && (request.getStatisticsEntity().dnsType == 2
                || request.getStatisticsEntity().dnsType == 5
                || request.getStatisticsEntity().dnsType == 4)) {
            switchToLocalDns = true;
        }
    }

    public void setDnsHiJack(int hiJack) {
        dnsHiJack = hiJack;
    }

    public boolean isCurrentIsDnsHiJackRequest() {
        return currentIsDnsHiJackRequest > 0;
    }

    public int getCurrentIsDnsHiJackRequest() {
        return currentIsDnsHiJackRequest;
    }

    public void setCurrentIsDnsHiJackRequest(int currentIsDnsHiJackRequest) {
        this.currentIsDnsHiJackRequest = currentIsDnsHiJackRequest;
    }

    public void setRetryOnSslError(boolean retry) {
        retryOnSslError = retry;
    }

    public boolean isRetryOnSslError() {
        return retryOnSslError;
    }

    public boolean isCurrentSslErrorRetryRequest() {
        return currentIsSslRetryRequest;
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // The bound is inclusive: with max 2, counts 1 and 2 leave attempts, and the third counted
        // retry (count 3) exhausts the policy.
        return mCurrentRetryCount <= mMaxNumRetries;
    }

    public boolean isFallbackToHttp() {
        return fallbackToHttp;
    }

    public void setFallbackToHttp(boolean fallbackToHttp) {
        this.fallbackToHttp = fallbackToHttp;
    }

    public boolean isCurrentIsFallbackToHttpRequest() {
        return currentIsFallbackToHttpRequest;
    }

    public void setRetryWithHttp(boolean retryWithHttp) {
        this.retryWithHttp = retryWithHttp;
    }

    public boolean isCurrentIsRetryWithHttp() {
        return currentIsRetryWithHttp;
    }

    public void setRetryWithScheduleSystem(boolean scheduleSystem) {
        this.retryWithScheduleSystem = scheduleSystem;
    }

    public boolean isCurrentIsRetryWithScheduleSystem() {
        return currentIsRetryWithScheduleSystem;
    }

    public boolean isSwitchToLocalDns() {
        return switchToLocalDns;
    }

    public void setSwitchToLocalDns(boolean switchToLocalDns) {
        this.switchToLocalDns = switchToLocalDns;
    }

    /**
     * Used only for h2 requests that fail with a timeout, unknown host or connect error, and only
     * after the dnsHiJack 2 check.
     */
    public void setRetryWithHttp11(boolean retryWithHttp11) {
        this.retryWithHttp11 = retryWithHttp11;
    }

    public boolean isCurrentRetryWithHttp11() {
        return currentIsRetryWithHttp11;
    }

    public void setCurrentRetryWithHttp11(boolean isCurrentRetry) {
        this.currentIsRetryWithHttp11 = isCurrentRetry;
    }

    /**
     * Pass false to stop retry from limiting an h2 request to a single stream.
     */
    public void setRetryWithSingleStream(boolean retry) {
        this.retryWithSingleStream = retry;
    }

    public boolean isCurrentIsRetryWithSingleStream() {
        return currentIsRetryWithSingleStream;
    }

    public void setCurrentIsRetryWithSingleStream(boolean currentIsRetryWithSingleStream) {
        this.currentIsRetryWithSingleStream = currentIsRetryWithSingleStream;
    }
}
