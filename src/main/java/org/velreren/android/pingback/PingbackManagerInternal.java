/*
 * Implements a pingback manager for one business key, with its own PingbackEnv for context,
 * parameter delegate, interceptors, schema and P1 parameters. The data source, monitor and
 * scheduler are taken from the InternalScheduler and its SharedEnv instead of being built here. A
 * pingback sent through send() passes a null check, a black-list check and a biz-key fill or
 * check, then handleAdd validates it. Handing off to the preprocess executor, handleAdd runs
 * interceptors, auto parameters and schema filtering, then either saves the pingback offline or
 * schedules it for a flush. start() runs once per stop/start cycle: it starts the monitor, then,
 * after an optional delay, loads the schema, refreshes cloud settings, sends the QoS pingback and
 * schedules the client-start flush.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.ParameterWithPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextEmptyImpl;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.PingbackMonitor;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.executor.PingbackRunnable;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.android.pingback.internal.schema.FieldInfo;
import org.velreren.android.pingback.internal.schema.Schema;
import org.velreren.android.pingback.internal.schema.SchemaEvent;
import org.velreren.android.pingback.internal.schema.SchemaManager;
import org.velreren.android.pingback.internal.utils.PingbackNetworkUtils;
import org.velreren.android.pingback.internal.utils.StringUtils;
import org.velreren.android.pingback.params.GlobalExtraParameters;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.android.pingback.params.StringParamGetter;

final class PingbackManagerInternal implements IPingbackManager {
    private static final String TAG = "PingbackManager.PingbackManagerTag";
    private InternalScheduler mScheduler;
    /**
     * Volatile so the unlocked fast-path check in start() sees updates from other threads; the
     * real test-and-set happens under the lock.
     */
    private volatile boolean mStarted = false;
    private PingbackMonitor mPingbackMonitor;
    private PingbackEnv mEnv;
    private PingbackDataSource mPingbackDataSource;

    /**
     * A null context throws only in debug builds; in release the manager is still built, and
     * handleAdd then skips its network check and schedules every pingback directly.
     */
    PingbackManagerInternal(@Nullable Context context, String bizKey, ParameterDelegate delegate) {
        if (context == null) {
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("NULL context detected!");
            }
            PingbackLog.e(TAG, new PingbackRuntimeException("NULL context detected!"));
        }

        final ParameterDelegate delegateToUse;
        if (delegate == null) {
            // Falls back to a delegate wrapping the empty context, so mEnv always holds a non-null
            // delegate.
            delegateToUse = new ParameterWithPingbackContext(PingbackContextEmptyImpl.getInstance());
        } else {
            delegateToUse = delegate;
        }

        mEnv = new PingbackEnv(context, bizKey, delegateToUse);
        mScheduler = InternalScheduler.getInstance(context);
        SharedEnv sharedEnv = mScheduler.getEnv();
        // Data source and monitor come from the scheduler's SharedEnv rather than being created
        // per manager.
        mPingbackDataSource = sharedEnv.getPingbackDataSource();
        mPingbackMonitor = sharedEnv.getPingbackMonitor();
    }

    @Override
    public void stop() {
        // The flag is cleared so that a later start() can run its full start-up again.
        mStarted = false;
        mScheduler.cancel();
        mPingbackMonitor.reset();
        // QosMonitor is a global singleton, so this cancels its auto dump for the whole process,
        // not just this key.
        QosMonitor.getInstance().cancelAutoDump();
    }

    @Override
    public void start() {
        // Ensure we're initialized.
        if (!PingbackManager.checkInitializedOrThrow()) {
            return;
        }

        // Cheap unlocked exit for the common already-started case.
        if (mStarted) {
            return;
        }

        final boolean started;
        // Read and set under one lock, so when two threads both pass the fast check only the first
        // sees false and goes on.
        synchronized (this) {
            started = mStarted;
            mStarted = true;
        }

        if (started) {
            return;
        }
        // The monitor starts at once, even when the rest of the start-up is delayed below.
        mPingbackMonitor.start();
        long startDelay = PingbackConfig.getStartDelay();
        // A zero or negative delay runs the start-up on the calling thread; otherwise it is posted
        // to the delay manager's handler, with the delay in milliseconds.
        if (startDelay <= 0L) {
            doStart();
        } else {
            Handler handler = mScheduler.getEnv().getDelayManager().getHandler();
            Runnable starter = new Runnable() {
                @Override
                public void run() {
                    doStart();
                }
            };
            handler.postDelayed(starter, startDelay);
        }
    }

    /**
     * The schema loads asynchronously, so cloud settings and scheduling do not wait for it;
     * pingbacks handled before it is ready just see a null schema in handleAdd.
     */
    private void doStart() {
        updateSchema();
        updateCloudConfigurations();
        QosMonitor.getInstance().sendPingback();
        mScheduler.scheduleForClientStart();
    }

    @Override
    @Deprecated
    public PingbackContext getPingbackContext() {
        return mEnv.getPingbackContext();
    }

    @Override
    public ParameterDelegate getParameterDelegate() {
        return mEnv.getParameterDelegate();
    }

    @Override
    public void send(final PingbackAssembler<Pingback> assembler) {
        // A null assembler is ignored silently, unlike a null pingback.
        if (assembler == null) {
            return;
        }
        // Assembly runs on the misc executor, using this manager's biz key; the assembler is
        // recycled only after send() has taken the result.
        PingbackExecutorUtil.executeMiscTasks(new Runnable() {
            @Override
            public void run() {
                Pingback p = assembler.assemble(mEnv.getBizKey());
                send(p);
                assembler.recycle();
            }
        });
    }

    @Override
    public void send(@Nullable Pingback pingback) {
        if (pingback == null) {
            PingbackLog.d(TAG, "Added a null Pingback!");
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("Added a null pingback!");
            }
            return;
        }

        // Black-listed pingbacks are dropped here by name and signature, before any biz-key
        // handling or monitoring.
        if (CloudControlManager.isBlackList(pingback.getName(), pingback.getSignature())) {
            PingbackLog.d(TAG, "Dropping pingback due to black list matched: ", pingback.getName(), ", ",
                pingback.getSignature());
            return;
        }

        String bizKeyOfPingback = pingback.getBizKey();
        String bizKeyOfThis = mEnv.getBizKey();
        // An empty key is filled with this manager's key. A different key throws only in debug; in
        // release the pingback keeps its own key but is still handled by this manager.
        if (TextUtils.isEmpty(bizKeyOfPingback)) {
            pingback.setBizKey(bizKeyOfThis);
        } else {
            if (!TextUtils.equals(bizKeyOfPingback, bizKeyOfThis) && PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("Mismatch bizKey: from Pingback: " + bizKeyOfPingback
                        + ", mine is " + bizKeyOfThis);
            }
        }
        handleAdd(pingback);
    }

    @Override
    public void addInterceptor(PingbackInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        mEnv.addInterceptor(interceptor);
    }

    @Override
    public void setP1CommonParameter(PingbackParameterAppender appender) {
        mEnv.setP1Parameters(appender);
    }

    @Override
    public PingbackParameterAppender getP1CommonParameter() {
        return mEnv.getP1Parameters();
    }

    private void updateSchema() {
        final SchemaManager mgr = mEnv.getSchemaManager();
        if (mgr != null) {
            PingbackExecutorUtil.executeMiscTasks(new Runnable() {
                @Override
                public void run() {
                    mgr.loadSchema();
                }
            });
        }
    }

    @Override
    public void updateCloudConfigurations() {
        // Fetches from the remote side only when cloud control is enabled; the overload also
        // re-checks the flag.
        if (CloudControlManager.isEnabled()) {
            updateCloudConfigurations(null);
        }
    }

    @Override
    public void updateCloudConfigurations(JSONObject remoteSettings) {
        if (CloudControlManager.isEnabled()) {
            // Given settings are applied locally, while null triggers a remote request.
            if (remoteSettings != null) {
                CloudControlManager.updateLocal(remoteSettings);
            } else {
                CloudControlManager.request();
            }
        }
    }

    @Override
    public void addGlobalParameter(String key, String parameter) {
        // GlobalExtraParameters is static, so global parameters are shared by all managers, not
        // scoped to this biz key.
        GlobalExtraParameters.add(key, parameter);
    }

    @Override
    public void addGlobalParameter(String key, StringParamGetter parameterProvider) {
        GlobalExtraParameters.add(key, parameterProvider);
    }

    @Override
    public void removeGlobalParameter(String key) {
        GlobalExtraParameters.remove(key);
    }

    @Override
    public String getBizKey() {
        return mEnv.getBizKey();
    }

    void handlePingbackScheduled(long triggerDelay) {
        mScheduler.handlePingbackScheduled(triggerDelay);
    }

    /**
     * Runs interceptors in list order and stops at the first false. For example, with [A, B], if A
     * returns false then B is never called and the caller drops the pingback. An empty list
     * accepts everything.
     */
    private boolean doInterceptPingback(@NonNull Pingback pingback) {
        ArrayList<PingbackInterceptor> interceptors = mEnv.getInterceptors();
        if (interceptors.isEmpty()) {
            return true;
        }

        int s = interceptors.size();
        for (int i = 0; i < s; i++) {
            PingbackInterceptor interceptor = interceptors.get(i);
            if (!interceptor.intercept(pingback)) {
                PingbackLog.d(TAG, "Interceptor returned false!");
                return false;
            }
        }
        return true;
    }

    private void processPingbackWithSchema(@NonNull Pingback pingback, @NonNull Schema s) {
        // Pingbacks with schema disabled, or built by event id, keep their parameters untouched.
        if (!pingback.isEnableSchema() || pingback.isBuiltByEventId()) {
            return;
        }

        Map<String, String> params = pingback.getParams();
        // The schema event is chosen by the value of the pingback's "t" parameter.
        SchemaEvent schemaEvent = s.findEvent(params.get("t"));
        if (schemaEvent == null) {
            return;
        }

        Map<String, FieldInfo> fieldInfos = schemaEvent.findFields();
        // Without field info the parameters, "pbv" and the URL are left as they are.
        if (fieldInfos != null && !fieldInfos.isEmpty()) {
            Set<String> removedKeys = null;
            // The key set is copied only in debug builds, purely to log which keys get removed.
            if (PingbackLog.isDebug()) {
                removedKeys = new HashSet<>(params.keySet());
            }
            // retainAll on the key-set view deletes the entries from the pingback's own map.
            // Example: params {t, a, b} with fields {t, a} leaves {t, a}; "t" itself is removed if
            // the schema does not list it.
            params.keySet().retainAll(fieldInfos.keySet());
            if (PingbackLog.isDebug() && removedKeys != null) {
                removedKeys.removeAll(fieldInfos.keySet());
                PingbackLog.d(TAG, "Removed keys: ", removedKeys);
            }
            // "pbv" is added after filtering, so it survives even when the schema's field list
            // omits it.
            pingback.addParam("pbv", s.version());
            if (!TextUtils.isEmpty(schemaEvent.url)) {
                pingback.replaceUrl(schemaEvent.url);
            }
        }
    }

    /**
     * Entrance of PingbackManager to schedule an immediate Pingback flush.
     *
     * @param pingback an instance of {@link Pingback}
     */
    private void handleAdd(@NonNull Pingback pingback) {
        // check() has already recycled the pingback when it fails because of an empty URL.
        if (!check(pingback)) {
            return;
        }
        // The monitor is told before interception and schema work, so it also sees pingbacks that
        // interceptors later drop.
        mPingbackMonitor.onAdd(pingback);
        // Do post processing on thread pool.
        PingbackExecutorUtil.preprocess(new PingbackRunnable(pingback) {
            @Override
            public void run() {
                // Do business interception first
                if (!doInterceptPingback(pingback)) {
                    // It's actually cancelled, let's drop it instantly.
                    pingback.recycle();
                    return;
                }
                // Interception comes first, so dropped pingbacks never get an id reset or auto
                // parameters.
                pingback.resetId();
                pingback.addAutoParameters();
                // Do schema!
                SchemaManager manager = mEnv.getSchemaManager();
                Schema s = null;
                if (manager != null) {
                    s = manager.getSchema();
                }
                // Guarantees a "pbv" key, empty when no schema applies, so every pingback carries
                // it.
                pingback.addParamIfNotContains("pbv", "");
                if (s != null) {
                    processPingbackWithSchema(pingback, s);
                }
                // Save to cache when there is no network
                Context context = mEnv.getContext();
                // The network check needs a context. Offline pingbacks are persisted and recycled,
                // while online ones, or all when the context is null, are handed to the scheduler
                // with zero delay.
                if (context != null && !PingbackNetworkUtils.isNetAvailable(context)) {
                    if (PingbackLog.isDebug()) {
                        PingbackLog.v(TAG, "No network, save ", pingback);
                    }
                    mPingbackDataSource.saveOrUpdateOne(pingback);
                    pingback.recycle();
                    return;
                }
                // Schedule its flush immediately.
                mScheduler.schedule(3, pingback, 0L);
            }
        });
    }

    /**
     * Gatekeeper for handleAdd: returns false when not initialized, without recycling.
     */
    private boolean check(@NonNull Pingback pingback) {
        if (!PingbackManager.checkInitializedOrThrow()) {
            return false;
        }

        // An empty URL recycles the pingback before the debug-only throw, so release builds drop
        // it cleanly.
        if (StringUtils.isEmpty(pingback.getUrl())) {
            PingbackLog.v(TAG, "Pingback with empty url: ", pingback);
            pingback.recycle();
            if (PingbackLog.isDebug()) {
                throw new IllegalArgumentException("PM_empty_url_pingback");
            }
            return false;
        }

        // This emptiness check runs only in debug builds and throws only when both the params and
        // the query params are empty; release builds send such pingbacks.
        if (PingbackLog.isDebug() && pingback.getParams().isEmpty()) {
            Map<String, String> queryParams = pingback.getQueryParams();
            if (queryParams == null || queryParams.isEmpty()) {
                throw new PingbackRuntimeException("Empty pingback detected!");
            }
        }

        return true;
    }
}
