/*
 * Collects configuration through chained setters and turns it into a running IPingbackManager for
 * one business key in initAndGet. The first initAndGet call in the process, from whichever
 * instance makes it, also applies the process-wide settings: lifecycle callbacks, context holder,
 * properties, logger, network delegate, product parameters, schema, cloud control, debug mode, QoS
 * and the exception reporter. Later calls skip them, so those setters only take effect on the
 * first initializer. Every call then refuses a key that already exists, resolves a parameter
 * delegate and has PingbackManagerFactory build the manager. It then applies interceptors, P1
 * parameters, extra parameters and P1 or platform values, and marks PingbackManager as
 * initialized.
 */
package org.velreren.android.pingback;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.bizreport.IBizExceptionReporter;
import org.velreren.android.pingback.context.AbsParameterDelegate;
import org.velreren.android.pingback.context.AbstractPingbackContext;
import org.velreren.android.pingback.context.ParameterWithPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextEmptyImpl;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.internal.PingbackActivityLifecycleCallback;
import org.velreren.android.pingback.internal.PingbackProperties;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.android.pingback.internal.schema.SchemaManager;
import org.velreren.android.pingback.internal.utils.PingbackBizExceptionUtils;
import org.velreren.android.pingback.internal.utils.PingbackNetworkUtils;
import org.velreren.android.pingback.internal.utils.ProcessUtils;
import org.velreren.android.pingback.logger.IPingbackLogger;
import org.velreren.android.pingback.nettype.NetworkTypeDelegate;
import org.velreren.android.pingback.params.GlobalExtraParameters;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.android.pingback.params.ProductCommonParameters;

/**
 * @see #init()
 */
@SuppressWarnings("WeakerAccess")
public final class PingbackInitializer {

    /**
     * A flag shared by all instances across the process; it decides which initAndGet call applies
     * the global settings.
     */
    private static volatile boolean sFirstTime = true;

    private Context mContext;
    private String mBizKey;
    private AbsParameterDelegate mDelegate;
    /**
     * Set only by the deprecated constructor or setter. It is used as the delegate source when no
     * delegate was given, and as the target of setP1 and setPlatformId.
     */
    private PingbackContext mPingbackContext;

    private IPingbackManager mPingbackManager;

    private String mP1 = null;
    private String mPlatformId = null;
    private IBizExceptionReporter mBizExceptionReporter;
    private IPingbackLogger mLogger;
    private NetworkTypeDelegate mNetworkTypeDelegate;
    private PingbackParameterAppender mP1CommonParameters;
    private ArrayList<PingbackInterceptor> mPingbackInterceptors;
    private Map<String, String> mExtraMap = null;
    private boolean mDebugMode = false;
    private boolean mMonitorQos = true;
    private boolean mCloudControlEnabled = true;
    private boolean mCloudControlRequestEnabled = true;
    private boolean mSchemaSupport = true;

    public PingbackInitializer(@NonNull Context context, String bizKey,
                               AbsParameterDelegate delegate) {
        // A null context argument fails here with NullPointerException; a null application context
        // is caught later in initAndGet.
        mContext = context.getApplicationContext();
        mBizKey = bizKey;
        mDelegate = delegate;
        mPingbackContext = null;
    }

    @Deprecated
    public PingbackInitializer(@NonNull Context context, String bizKey, PingbackContext pingbackContext) {
        mContext = context.getApplicationContext();
        mBizKey = bizKey;
        mPingbackContext = pingbackContext;
        mDelegate = null;
    }

    /**
     * You can make configurations as following:
     * <pre>
     * new PingbackInitializer(context, bizKey, delegate)
     *     .setBizExceptionReporter(reporter)
     *     .setLogger(logger)
     *     .setNetworkTypeDelegate(networkTypeDelegate)
     *     .setSchemaSupport(true/false)
     *     .setDebugMode(true/false)
     *     .setCloudControl(true/false)
     *     .setCloudControlRequestEnabled(true/false)
     *     .setMonitorQos(true/false)
     *     .init();
     * </pre>
     */
    public void init() throws PingbackRuntimeException {
        // Same as initAndGet with the result discarded; read the manager later through
        // getPingbackManager.
        initAndGet();
    }

    public IPingbackManager initAndGet() throws PingbackRuntimeException {
        // The instance lock is taken first, then the class lock, which guards only the
        // read-and-clear of sFirstTime.
        synchronized (this) {
            boolean firstTime;
            synchronized (PingbackInitializer.class) {
                firstTime = sFirstTime;
                // Cleared before the checks below, so the global setup runs at most once, and not
                // at all if that first call throws on an existing key or a null context.
                sFirstTime = false;
            }

            // A key the factory already knows is refused, so each business key can be initialized
            // only once.
            if (PingbackManagerFactory.exists(mBizKey)) {
                throw new AlreadyInitializedException();
            }

            if (mContext == null) {
                throw new MissingNecessaryComponentException("Context");
            }

            if (firstTime) {
                // Activity lifecycle callbacks are registered only when the stored context is an
                // Application and the process is the main one.
                if ((mContext instanceof Application) && ProcessUtils.isMainProcess(mContext)) {
                    Application app = (Application) mContext;
                    app.registerActivityLifecycleCallbacks(new PingbackActivityLifecycleCallback());
                }

                // The holder keeps the context that PingbackManager.getApplicationContext returns.
                PingbackContextHolder.setContext(mContext);
                PingbackProperties.init(mContext);

                if (mLogger != null) {
                    PingbackLog.setLogger(mLogger);
                }

                if (mNetworkTypeDelegate != null) {
                    PingbackNetworkUtils.setDelegate(mNetworkTypeDelegate);
                }

                if (mP1CommonParameters != null) {
                    ProductCommonParameters.setProductCommonParameters(mP1CommonParameters);
                }

                // Schema test mode and log debug mode both follow the single debug flag.
                SchemaManager.setEnabled(mSchemaSupport);
                SchemaManager.setTestMode(mDebugMode);
                CloudControlManager.setEnabled(mCloudControlEnabled);
                CloudControlManager.setEnableRequest(mCloudControlRequestEnabled);

                PingbackLog.setDebugMode(mDebugMode);
                QosMonitor.getInstance().setEnabled(mMonitorQos);

                // Called even when no reporter was set, in which case it passes null.
                PingbackBizExceptionUtils.setReporter(mBizExceptionReporter);
            }

            // Without a delegate, the deprecated PingbackContext path is adapted: the given
            // context, or the empty singleton, is wrapped in ParameterWithPingbackContext.
            if (mDelegate == null) {
                if (mPingbackContext == null) {
                    mPingbackContext = PingbackContextEmptyImpl.getInstance();
                }
                mDelegate = new ParameterWithPingbackContext(mPingbackContext);
            }

            // The P1 appender goes both to the factory and, below, to setP1CommonParameter. A null
            // result from the factory is reported as a missing BizKey.
            mPingbackManager = PingbackManagerFactory.build(mBizKey, mContext, mDelegate, mP1CommonParameters);
            if (mPingbackManager == null) {
                throw new MissingNecessaryComponentException("BizKey");
            }

            // Interceptors reach the manager in the order they were added to this builder; nulls
            // are not filtered here.
            if (mPingbackInterceptors != null && !mPingbackInterceptors.isEmpty()) {
                for (int i = 0; i < mPingbackInterceptors.size(); i++) {
                    mPingbackManager.addInterceptor(mPingbackInterceptors.get(i));
                }
            }

            if (mP1CommonParameters != null) {
                mPingbackManager.setP1CommonParameter(mP1CommonParameters);
            }

            // Extra parameters go into the process-wide GlobalExtraParameters, not into this key's
            // manager alone.
            if (mExtraMap != null) {
                GlobalExtraParameters.addAll(mExtraMap);
            }

            // P1 and platform id are applied only when an AbstractPingbackContext was supplied, so
            // with the delegate constructor alone they have no effect. Empty values are skipped.
            if (mPingbackContext instanceof AbstractPingbackContext) {
                if (!TextUtils.isEmpty(mP1)) {
                    ((AbstractPingbackContext) mPingbackContext).setP1(mP1);
                }

                if (!TextUtils.isEmpty(mPlatformId)) {
                    ((AbstractPingbackContext) mPingbackContext).setPlatformId(mPlatformId);
                }
            }

            // Marks initialization done, so PingbackManager.ensureInitialization stops calling its
            // checker.
            PingbackManager.setInitialized();

            return mPingbackManager;
        }
    }

    @NonNull
    public IPingbackManager getPingbackManager() {
        return mPingbackManager;
    }

    @Deprecated
    public PingbackInitializer setPingbackContext(PingbackContext pingbackContext) {
        mPingbackContext = pingbackContext;
        return this;
    }

    public PingbackInitializer setP1(String p1) {
        mP1 = p1;
        return this;
    }

    public PingbackInitializer setPlatformId(String platformId) {
        mPlatformId = platformId;
        return this;
    }

    public PingbackInitializer setBizExceptionReporter(IBizExceptionReporter bizExceptionReporter) {
        mBizExceptionReporter = bizExceptionReporter;
        return this;
    }

    public PingbackInitializer setLogger(IPingbackLogger logger) {
        mLogger = logger;
        return this;
    }

    public PingbackInitializer setNetworkTypeDelegate(NetworkTypeDelegate delegate) {
        mNetworkTypeDelegate = delegate;
        return this;
    }

    @Deprecated
    public PingbackInitializer setP1CommonParameters(PingbackParameterAppender appender) {
        mP1CommonParameters = appender;
        return this;
    }

    public PingbackInitializer setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        return this;
    }

    public PingbackInitializer setMonitorQos(boolean monitorQos) {
        mMonitorQos = monitorQos;
        return this;
    }

    public PingbackInitializer setSchemaSupport(boolean schemaSupport) {
        mSchemaSupport = schemaSupport;
        return this;
    }

    public PingbackInitializer setCloudControl(boolean enabled) {
        mCloudControlEnabled = enabled;
        return this;
    }

    public PingbackInitializer setCloudControlRequestEnabled(boolean enabled) {
        mCloudControlRequestEnabled = enabled;
        return this;
    }

    public PingbackInitializer addInterceptor(PingbackInterceptor interceptor) {
        // The list is created on first use, and every value, null included, is kept in order.
        if (mPingbackInterceptors == null) {
            mPingbackInterceptors = new ArrayList<>(5);
        }
        mPingbackInterceptors.add(interceptor);
        return this;
    }

    public PingbackInitializer addGlobalExtraParam(String key, String val) {
        // Pairs with a null or empty key or value are dropped silently; a repeated key keeps its
        // last value.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
            return this;
        }

        if (mExtraMap == null) {
            mExtraMap = new HashMap<>(4);
        }
        mExtraMap.put(key, val);
        return this;
    }

    static class MissingNecessaryComponentException extends PingbackRuntimeException {
        /**
         * For "Context" the message reads "Failed to initialize PingbackManager, Context is
         * Missing".
         */
        private static final String MSG_FORMAT = "Failed to initialize PingbackManager, %s is Missing";

        public MissingNecessaryComponentException(String comp) {
            super(String.format(MSG_FORMAT, comp));
        }
    }

    static class AlreadyInitializedException extends PingbackRuntimeException {
        private static final String MSG = "PingbackManager is already initialized.";

        public AlreadyInitializedException() {
            super(MSG);
        }
    }
}
