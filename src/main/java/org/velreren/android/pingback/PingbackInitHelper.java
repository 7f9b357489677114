/*
 * Sets up pingback for the default "base" business key in one call. It first registers a default
 * endpoint, one shared common parameter appender and network security parameters in
 * PingbackParameterRegistry. It then builds a PingbackInitializer with a baseline logger, a
 * network type adapter, an interceptor and an exception reporter, and runs it. Only when that
 * succeeds does it make "base" the PingbackManager default key and tie schema test mode to the
 * debug flag. A PingbackRuntimeException from initialization, such as one from a second call for
 * the same key, is printed and swallowed.
 */
package org.velreren.android.pingback;

import android.content.Context;

import com.qiyi.baselib.net.NetWorkTypeUtils;

import org.velreren.android.bizexception.SimpleExceptionReporter;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.pingback.baseline.interceptor.BaselineInterceptor;
import org.velreren.android.pingback.baseline.logger.BaselinePingbackLogger;
import org.velreren.android.pingback.baseline.params.LongyuanActCommonParameter;
import org.velreren.android.pingback.baseline.params.NetworkSecurityParameters;
import org.velreren.android.pingback.bizreport.IBizExceptionReporter;
import org.velreren.android.pingback.context.AbsParameterDelegate;
import org.velreren.android.pingback.context.ParameterDelegateForBaseline;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.nettype.NetworkTypeDelegate;
import org.velreren.basecore.utils.ExceptionUtils;

public class PingbackInitHelper {
    public static final String DEFAULT_BIZ_KEY = "base";

    private PingbackInitHelper() {
    }

    @Deprecated
    public static void initPingbackManager(Context context) {
        // Passes null, so the two-argument form falls back to ParameterDelegateForBaseline.
        initPingbackManager(context, null);
    }

    public static void initPingbackManager(Context context, AbsParameterDelegate parameterDelegate) {
        // Forwards pingback error reports to SimpleExceptionReporter under the analytics module at
        // level 2. The probability is passed as a share out of 100, so 5 means 5 of 100.
        IBizExceptionReporter exceptionReporter = new IBizExceptionReporter() {
            @Override
            public void report(String tag, String detail, Throwable throwable,
                               boolean withStacktrace, int probability) {
                SimpleExceptionReporter.prepare()
                        .setModule("analytics")
                        .setLevel(2)
                        .setTag(tag)
                        .setProportion(probability, 100)
                        .setDetail(detail)
                        .setThrowable(throwable, withStacktrace)
                        .report();
            }
        };

        // One appender instance serves as the default common appender and for both act paths, so
        // those paths get the same common parameters.
        LongyuanActCommonParameter longyuanParams = new LongyuanActCommonParameter();
        // These registrations run on every call, including calls whose init below then fails
        // because the key is already initialized.
        PingbackParameterRegistry registry = PingbackParameterRegistry.getInstance();
        registry.registerDefaultUrl("http://stats.example/v5/alt/act");
        registry.registerDefaultCommonParameterAppender(longyuanParams);
        registry.registerNetworkSecurityParameterAppender(new NetworkSecurityParameters());
        registry.registerCommonParameterAppender("/v5/alt/act", longyuanParams);
        registry.registerCommonParameterAppender("/v5/mbd/act", longyuanParams);
        // A delegate supplied by the caller wins; otherwise the baseline delegate is used.
        if (parameterDelegate == null) {
            parameterDelegate = new ParameterDelegateForBaseline();
        }
        try {
            // Cloud control is turned on while its requests are turned off, and debug mode follows
            // DebugLog.
            PingbackInitializer initializer = new PingbackInitializer(context, DEFAULT_BIZ_KEY, parameterDelegate)
                    .setLogger(new BaselinePingbackLogger())
                    .setNetworkTypeDelegate(new BaselineNetworkTypeUtils())
                    .setDebugMode(DebugLog.isDebug())
                    .addInterceptor(new BaselineInterceptor())
                    .setBizExceptionReporter(exceptionReporter)
                    .setSchemaSupport(true)
                    .setCloudControl(true)
                    .setCloudControlRequestEnabled(false)
                    .setMonitorQos(true);
            initializer.init();

            // Set only after init succeeds; until then PingbackManager still resolves its static
            // calls through its own default key, "default".
            PingbackManager.setDefaultBizKey(PingbackInitHelper.DEFAULT_BIZ_KEY);
            PingbackManager.setSchemaTestMode(DebugLog.isDebug());
        } catch (PingbackRuntimeException e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * Adapts NetWorkTypeUtils to NetworkTypeDelegate, so the library reads network availability,
     * network type and the WLAN MAC through it.
     */
    private static class BaselineNetworkTypeUtils implements NetworkTypeDelegate {
        @Override
        public boolean isNetAvailable(Context context) {
            return NetWorkTypeUtils.isNetAvailable(context);
        }

        @Override
        public String getNetworkType(Context context) {
            return NetWorkTypeUtils.getNetWorkType(context);
        }

        @Override
        public String getWifiMac(Context context) {
            return NetWorkTypeUtils.getWlanMacAddress(context);
        }
    }
}
