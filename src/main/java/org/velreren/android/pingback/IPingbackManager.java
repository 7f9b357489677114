/*
 * Contract for one business's manager, through which pingbacks are sent, filtered by interceptors,
 * given common and global parameters and steered by cloud configuration.
 */
package org.velreren.android.pingback;

import org.json.JSONObject;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.android.pingback.params.StringParamGetter;

/**
 * One business's pingback manager, looked up by biz key in PingbackManagerFactory.
 */
public interface IPingbackManager {
    void start();

    void stop();

    /**
     * Takes an assembler in place of a finished pingback; its assemble method receives a biz key.
     */
    void send(PingbackAssembler<Pingback> assembler);

    void send(Pingback pingback);

    void addInterceptor(PingbackInterceptor interceptor);

    /**
     * This P1 appender is the one Pingback.addAutoParameters applies after the path and network
     * security appenders.
     */
    void setP1CommonParameter(PingbackParameterAppender appender);

    PingbackParameterAppender getP1CommonParameter();

    /**
     * Superseded by getParameterDelegate; ParameterWithPingbackContext wraps an older context as a
     * delegate.
     */
    @Deprecated
    PingbackContext getPingbackContext();

    ParameterDelegate getParameterDelegate();

    void updateCloudConfigurations();

    void updateCloudConfigurations(JSONObject config);

    void addGlobalParameter(String key, String value);

    void addGlobalParameter(String key, StringParamGetter getter);

    void removeGlobalParameter(String key);

    /**
     * Pingback.myManager resolves a non-empty biz key through PingbackManagerFactory.
     */
    String getBizKey();
}
