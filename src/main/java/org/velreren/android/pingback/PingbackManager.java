/*
 * Static entry point for the default business key. Most calls fetch that key's IPingbackManager
 * from PingbackManagerFactory and delegate to it. Host, URL, schema test mode and executor
 * settings go straight to process-wide helpers instead. It also offers lazy initialization: a
 * registered InitChecker is asked to initialize until PingbackInitializer reports success through
 * setInitialized. Only getApplicationContext and checkInitializedOrThrow trigger that check; the
 * other static calls go directly through getDefault.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONObject;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.executor.PingbackExecutorFactory;
import org.velreren.android.pingback.internal.PingbackProperties;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.schema.SchemaManager;
import org.velreren.android.pingback.params.StringParamGetter;

public class PingbackManager {
    private static final String TAG = "PingbackManager";

    private PingbackManager() {
    }

    private volatile static boolean sInitialized = false;

    /**
     * Starts as "default"; PingbackInitHelper changes it to "base" after initializing. Every
     * delegating call uses whichever key is set at the time of the call.
     */
    private static String sDefaultBizKey = "default";

    public static void setDefaultBizKey(String bizKey) {
        sDefaultBizKey = bizKey;
    }

    public static String getDefaultBizKey() {
        return sDefaultBizKey;
    }

    public static void start() {
        getDefault().start();
    }

    public static void stop() {
        getDefault().stop();
    }

    @NonNull
    static IPingbackManager getDefault() {
        return PingbackManagerFactory.requirePingbackManager(sDefaultBizKey);
    }

    @Deprecated
    public static PingbackContext getPingbackContext() {
        return getDefault().getPingbackContext();
    }

    public static ParameterDelegate getParameterDelegate() {
        return getDefault().getParameterDelegate();
    }

    public static Context getApplicationContext() {
        ensureInitialization();
        // Gives the checker a chance to initialize first, because the holder's context is set
        // during initialization.
        return PingbackContextHolder.getContext();
    }

    public static void addGlobalParameter(String key, String value) {
        getDefault().addGlobalParameter(key, value);
    }

    public static void addGlobalParameter(String key, StringParamGetter getter) {
        getDefault().addGlobalParameter(key, getter);
    }

    public static void removeGlobalParameter(String key) {
        getDefault().removeGlobalParameter(key);
    }

    public static void updateCloudConfigurations() {
        getDefault().updateCloudConfigurations(null);
    }

    public static void updateCloudConfigurations(JSONObject config) {
        getDefault().updateCloudConfigurations(config);
    }

    public static void setSchemaTestMode(boolean debug) {
        SchemaManager.setTestMode(debug);
    }

    public static void setPingbackHost(String host) {
        // Null and empty hosts are both rejected with IllegalArgumentException.
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("Host should not be empty.");
        }
        PingbackProperties.setPingbackHost(host);
    }

    /**
     * Reads the same value as getBaseUrl.
     */
    public static String getPingbackHost() {
        return PingbackProperties.getBaseUrl();
    }

    public static String getBaseUrl() {
        return PingbackProperties.getBaseUrl();
    }

    public static String getHttpsBaseUrl() {
        return PingbackProperties.getHttpsBaseUrl();
    }

    public static boolean isInitialized() {
        // Checks the factory for the current default key, not the sInitialized flag. For example,
        // after initializing the "base" key while the default is still "default", this returns
        // false.
        return PingbackManagerFactory.getPingbackManager(sDefaultBizKey) != null;
    }

    public static boolean checkInitializedOrThrow() {
        // Tries the checker first. If the default key is still unbuilt, debug mode throws, while
        // release mode logs and returns false.
        ensureInitialization();
        if (!PingbackManager.isInitialized()) {
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!");
            } else {
                PingbackLog.e(TAG, new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!"));
            }
            return false;
        }
        return true;
    }

    public static void registerInitChecker(InitChecker checker) {
        // Null is ignored, so once a checker is set it can be replaced but never cleared.
        if (checker != null) {
            sChecker = checker;
        }
    }

    static void setInitialized() {
        // The flag changes only once; repeated calls neither log nor change anything.
        synchronized (PingbackManager.class) {
            if (!sInitialized) {
                PingbackLog.i(TAG, "Initialized");
                sInitialized = true;
            }
        }
    }

    private static InitChecker sChecker;

    public static void ensureInitialization() {
        if (sChecker == null) {
            return;
        }

        // An unlocked check is followed by a locked re-read. The checker runs outside the lock, so
        // threads that both see the flag unset can each call ensureInit, and the checker has to
        // cope with that.
        if (!sInitialized) {
            boolean needInit;
            synchronized (PingbackManager.class) {
                needInit = !sInitialized;
            }
            if (needInit) {
                PingbackLog.i(TAG, "Initializing with checker.");
                sChecker.ensureInit();
            }
        }
    }

    public static void setExecutorFactory(PingbackExecutorFactory factory) {
        PingbackExecutorUtil.setExecutorFactory(factory);
    }
}
