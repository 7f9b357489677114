/*
 * Keeps one pingback manager per business key in a process-wide map and hands them out to callers.
 * build() creates a PingbackManagerInternal, gives it its P1 parameters and stores it under the
 * key, replacing any manager already there. getPingbackManager() makes sure pingback
 * initialization has run before the lookup, and returns null on a miss or on an empty key.
 * requirePingbackManager() never returns null: on a miss it falls back to a shared do-nothing
 * manager whose calls throw in debug builds and log an error otherwise.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.ParameterWithPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextEmptyImpl;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.android.pingback.params.ProductCommonParameters;
import org.velreren.android.pingback.params.StringParamGetter;

public class PingbackManagerFactory {
    public static final String DEFAULT_KEY = "default";
    private static final String TAG = "PingbackManager.PingbackManagerFactory";
    /**
     * Concurrent map so lookups and build() may run on different threads; a key maps to at most
     * one manager, the latest one built for it.
     */
    private static final ConcurrentHashMap<String, IPingbackManager> PINGBACK_MANAGERS = new ConcurrentHashMap<>();

    private PingbackManagerFactory() {
    }

    @NonNull
    public static IPingbackManager requirePingbackManager(String bizKey) {
        // With an empty key, getPingbackManager already throws in debug builds, so this null
        // branch is reached in debug only for an unregistered key.
        IPingbackManager pingbackManager = getPingbackManager(bizKey);
        if (pingbackManager == null) {
            PingbackLog.w(TAG, "Getting empty instance, requiring bizKey: ", bizKey, ", Available keys: ",
                PINGBACK_MANAGERS.keySet());
            // A fresh exception is logged only so that the caller's stack trace shows up in debug
            // logs.
            if (PingbackLog.isDebug()) {
                PingbackLog.w(TAG, new RuntimeException());
            }
            // In debug builds getInstance() itself throws, so a missing manager fails loudly
            // there; in release the shared empty manager is returned.
            return EmptyPingbackManager.getInstance();
        }
        return pingbackManager;
    }

    @Nullable
    public static IPingbackManager getPingbackManager(String bizKey) {
        // Initialization is ensured before the key check, so it runs even when the key is empty.
        PingbackManager.ensureInitialization();
        if (TextUtils.isEmpty(bizKey)) {
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("Null biz key for PingbackManager!!!");
            }
            return null;
        }
        return PINGBACK_MANAGERS.get(bizKey);
    }

    /**
     * Unlike getPingbackManager, this check neither ensures initialization nor throws on an empty
     * key; it just answers false.
     */
    static boolean exists(String bizKey) {
        return !TextUtils.isEmpty(bizKey) && PINGBACK_MANAGERS.containsKey(bizKey);
    }

    @Nullable
    static IPingbackManager build(String bizKey, Context context, ParameterDelegate parameterDelegate,
            PingbackParameterAppender p1Parameters) {
        if (TextUtils.isEmpty(bizKey)) {
            return null;
        }
        // A second build with the same key creates a new manager and the put below replaces the
        // old one; the old manager is not stopped here.
        IPingbackManager manager = new PingbackManagerInternal(context, bizKey, parameterDelegate);
        // P1 parameters are set before the manager is put in the map, so no lookup sees it without
        // them.
        manager.setP1CommonParameter(p1Parameters);
        PINGBACK_MANAGERS.put(bizKey, manager);
        return manager;
    }

    private static class EmptyPingbackManager implements IPingbackManager {
        private static volatile EmptyPingbackManager sInstance;

        /**
         * Double-checked locking on a volatile field, so at most one instance is created even
         * under concurrent first calls.
         */
        public static EmptyPingbackManager getInstance() {
            if (sInstance == null) {
                synchronized (EmptyPingbackManager.class) {
                    if (sInstance == null) {
                        sInstance = new EmptyPingbackManager();
                    }
                }
            }
            // The debug check runs after the instance exists, so in debug builds every call throws
            // rather than returning the placeholder.
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("Getting an EMPTY PingbackManager!");
            }
            return sInstance;                
        }

        private void runtimeCheck() {
            // Throws in debug builds or when crash-at-init-failure is set; otherwise only logs an
            // error and lets the no-op call return.
            if (PingbackLog.isDebug() || PingbackLog.isCrashAtInitFailure()) {
                throw new PingbackRuntimeException("EmptyPingbackManager used.");
            }
            PingbackLog.e(TAG, new PingbackRuntimeException("EmptyPingbackManager used."));
        }

        @Override
        public void stop() {
            runtimeCheck();            
        }

        @Override
        public void start() {
            runtimeCheck(); 
        }

        @Override
        public void send(PingbackAssembler<Pingback> assembler) {
            runtimeCheck(); 
        }

        @Override
        public void send(Pingback pingback) {
            runtimeCheck();
        }

        @Override
        public void addInterceptor(PingbackInterceptor interceptor) {
            runtimeCheck();
        }

        @Override
        public void setP1CommonParameter(PingbackParameterAppender appender) {
            runtimeCheck();
        }

        @Override
        public PingbackParameterAppender getP1CommonParameter() {
            runtimeCheck();
            // The getters still return placeholder objects after the check, so release callers get
            // non-null values instead of a crash.
            return ProductCommonParameters.get();
        }

        @Override
        public PingbackContext getPingbackContext() {
            runtimeCheck();
            return PingbackContextEmptyImpl.getInstance();
        }

        @Override
        public ParameterDelegate getParameterDelegate() {
            runtimeCheck();
            return ParameterWithPingbackContext.EMPTY_INSTANCE;
        }

        @Override
        public void updateCloudConfigurations() {
            runtimeCheck();
        }

        @Override
        public void updateCloudConfigurations(JSONObject jsonObject) {
            runtimeCheck();
        }

        @Override
        public void addGlobalParameter(String key, String parameter) {
            runtimeCheck();
        }

        @Override
        public void addGlobalParameter(String key, StringParamGetter parameterProvider) {
            runtimeCheck();
        }

        @Override
        public void removeGlobalParameter(String key) {
            runtimeCheck();
        }

        @Override
        public String getBizKey() {
            // The only method that skips runtimeCheck, so reading the key of the placeholder never
            // throws or logs.
            return "empty";
        }
        
    }
}
