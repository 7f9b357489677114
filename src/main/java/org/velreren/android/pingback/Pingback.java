package org.velreren.android.pingback;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.velreren.android.pingback.params.GlobalExtraParameters;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.android.pingback.utils.PingbackStringUtils;

/**
 * One analytics event: a URL and its parameters, with how and when it is to be sent. Instances are
 * pooled: take one with obtain(), hand it to send(), and do not touch it afterwards. Stored in the
 * database as a Java-serialized blob.
 * <p>
 * Timing policy: 0 delay (sent when its delay is up or with a full batch), 1 immediately, 2
 * accumulate (sent once enough have gathered). A guaranteed pingback stays stored until a send
 * succeeds; a pingback with a max retry count is stored again after each failed send until the
 * count is used up.
 */
public final class Pingback implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final long RETRY_INTERVAL_MILLIS = 60000L;
    private static final Pools.SynchronizedPool<Pingback> POOL = new Pools.SynchronizedPool<>(20);

    private long mId = -1;
    private String mUuid;
    private int mState;
    private int mTimingPolicy = 1;
    private long mDelayTimeMillis;
    private long mSendTargetTimeMillis;
    private long mCreateAt;
    private long mAddTimestamp;
    private boolean mGuarantee;
    private int mMaxRetry;
    private int mRetryCount;
    private String mUrl;
    private String mBizKey;
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    private Pingback() {
    }

    public static Pingback obtain() {
        Pingback pingback = POOL.acquire();
        if (pingback == null) {
            pingback = new Pingback();
        }
        pingback.mCreateAt = System.currentTimeMillis();
        pingback.mSendTargetTimeMillis = pingback.mCreateAt;
        pingback.mUuid = UUID.randomUUID().toString();
        return pingback;
    }

    /**
     * Clears this pingback and returns it to the pool.
     */
    public void recycle() {
        mId = -1;
        mUuid = null;
        mState = 0;
        mTimingPolicy = 1;
        mDelayTimeMillis = 0;
        mSendTargetTimeMillis = 0;
        mCreateAt = 0;
        mAddTimestamp = 0;
        mGuarantee = false;
        mMaxRetry = 0;
        mRetryCount = 0;
        mUrl = null;
        mBizKey = null;
        mParams.clear();
        try {
            POOL.release(this);
        } catch (IllegalStateException ignored) {
            // Already in the pool.
        }
    }

    /**
     * Hands this pingback to its manager (the default one unless a biz key was set).
     */
    public void send() {
        myManager().send(this);
    }

    @NonNull
    public IPingbackManager myManager() {
        return TextUtils.isEmpty(mBizKey) ? PingbackManager.getDefault()
                : PingbackManagerFactory.requirePingbackManager(mBizKey);
    }

    // ---- content

    /**
     * Without a URL of its own, a pingback goes to the registry's default URL.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = PingbackParameterRegistry.getInstance().getDefaultPingbackUrl();
        }
        return mUrl;
    }

    public Pingback replaceUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * The live parameter map, in the order added.
     */
    @NonNull
    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Parameters already in the URL's own query.
     */
    @NonNull
    public Map<String, String> getQueryParams() {
        return PingbackStringUtils.parseQueryParams(getUrl());
    }

    /**
     * A null value is kept as "".
     */
    public Pingback addParam(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value == null ? "" : value);
        }
        return this;
    }

    public Pingback addParamIfNotContains(String key, String value) {
        if (!mParams.containsKey(key)) {
            addParam(key, value);
        }
        return this;
    }

    /**
     * Common parameters: the appender registered for this URL's path (or the default one), the
     * network security parameters, this manager's P1 parameters and the global extras. Values the
     * pingback already has are kept when the appenders use addParamIfNotContains.
     */
    void addAutoParameters() {
        PingbackParameterRegistry registry = PingbackParameterRegistry.getInstance();
        append(registry.getCommonParameter(getUrl()));
        append(registry.getNetworkSecurityParameterAppender());
        append(myManager().getP1CommonParameter());
        GlobalExtraParameters.appendTo(this);
    }

    private void append(PingbackParameterAppender appender) {
        if (appender != null) {
            appender.appendParameter(this);
        }
    }

    /**
     * The URL's path; a cloud black list can name it.
     */
    public String getName() {
        return PingbackParameterRegistry.getInstance().stripUrl(getUrl());
    }

    /**
     * The event type ("t"); a cloud black list can name it.
     */
    public String getSignature() {
        return mParams.get("t");
    }

    public String getBizKey() {
        return mBizKey;
    }

    public Pingback setBizKey(String bizKey) {
        mBizKey = bizKey;
        return this;
    }

    // ---- flags

    public Pingback setGuarantee(boolean guarantee) {
        mGuarantee = guarantee;
        return this;
    }

    public boolean isGuarantee() {
        return mGuarantee;
    }

    /**
     * Nothing marks a pingback high priority, so all are scheduled in order.
     */
    public boolean isHighPriority() {
        return false;
    }

    /**
     * Every pingback is filtered by the schema when its event is listed there.
     */
    public boolean isEnableSchema() {
        return true;
    }

    public boolean isBuiltByEventId() {
        return false;
    }

    public boolean isAccumulate() {
        return mTimingPolicy == 2;
    }

    // ---- retry

    public Pingback setMaxRetry(int maxRetry) {
        mMaxRetry = maxRetry;
        return this;
    }

    public int getMaxRetry() {
        return mMaxRetry;
    }

    public boolean isRetryPingback() {
        return mMaxRetry > 0;
    }

    /**
     * Takes one retry; false when none is left.
     */
    public boolean handleRetry() {
        if (mRetryCount >= mMaxRetry) {
            return false;
        }
        mRetryCount++;
        return true;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * Counts a send that was started but never answered.
     */
    public void updateRetryTimes() {
        mRetryCount++;
    }

    // ---- timing and state

    public Pingback setTimingPolicy(int timingPolicy) {
        mTimingPolicy = timingPolicy;
        return this;
    }

    public int getTimingPolicy() {
        return mTimingPolicy;
    }

    public Pingback setDelayTimeMillis(long delayTimeMillis) {
        mDelayTimeMillis = delayTimeMillis;
        return this;
    }

    public long getDelayTimeMillis() {
        return mDelayTimeMillis;
    }

    /**
     * Moves the send time to now plus the delay, or after a retry, now plus the retry interval.
     */
    public long updateSendTargetTime() {
        mSendTargetTimeMillis = System.currentTimeMillis()
                + (mRetryCount > 0 ? RETRY_INTERVAL_MILLIS : mDelayTimeMillis);
        return mSendTargetTimeMillis;
    }

    public long getSendTargetTimeMillis() {
        return mSendTargetTimeMillis;
    }

    public long getCreateAt() {
        return mCreateAt;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setAddTimestamp(long addTimestamp) {
        mAddTimestamp = addTimestamp;
    }

    public long getAddTimestamp() {
        return mAddTimestamp;
    }

    // ---- identity

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public boolean hasValidId() {
        return mId > 0;
    }

    public void resetId() {
        mId = -1;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getUuidValue() {
        return mUuid == null ? "" : mUuid;
    }

    @Override
    public String toString() {
        return "Pingback{" + mUuid + ", " + mUrl + ", " + mParams + "}";
    }
}
