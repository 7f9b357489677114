/*
 * Holds the setup that one business key's pingback manager works from: the application context,
 * the parameter delegate, a SchemaManager built from that delegate, an ordered interceptor list,
 * optional P1 parameters and a lazily built PingbackContext. The constructor checks the context
 * and the delegate. In debug logging mode it throws PingbackRuntimeException, and otherwise it
 * only logs, so outside debug an instance can exist with null parts.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.ParameterWithPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextWithDelegate;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.schema.SchemaManager;
import org.velreren.android.pingback.params.PingbackParameterAppender;

class PingbackEnv {
    private static final String TAG = "PingbackManager.PingbackEnv";

    private Context mContext;
    private PingbackContext mPingbackContext;
    private ParameterDelegate mParameterDelegate;
    private SchemaManager mSchemaManager;

    private String mBizKey;
    private ArrayList<PingbackInterceptor> mInterceptors;

    private PingbackParameterAppender mP1Parameters;

    PingbackEnv(Context context, String bizKey, ParameterDelegate parameterDelegate) {
        mContext = context;
        mParameterDelegate = parameterDelegate;
        mBizKey = bizKey;
        // A null context stops construction only in debug mode; otherwise getContext later returns
        // null.
        if (mContext == null) {
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("NULL context detected!");
            } else {
                PingbackLog.e(TAG, new PingbackRuntimeException("NULL context detected!"));
            }
        }

        if (mParameterDelegate == null) {
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("NULL ParameterDelegate detected!");
            } else {
                PingbackLog.e(TAG, new PingbackRuntimeException("NULL pingbackContext detected!"));
            }
        } else {
            // The schema manager exists only when a delegate was given, so after a logged null
            // delegate getSchemaManager returns null.
            mSchemaManager = new SchemaManager(mParameterDelegate);
        }

        // Created whatever the checks above found, so getInterceptors never returns null once
        // construction completes.
        mInterceptors = new ArrayList<>(5);
    }

    public PingbackParameterAppender getP1Parameters() {
        return mP1Parameters;
    }

    public PingbackEnv setP1Parameters(PingbackParameterAppender mP1Parameters) {
        this.mP1Parameters = mP1Parameters;
        return this;
    }

    PingbackEnv addInterceptor(PingbackInterceptor interceptor) {
        // Null is ignored, duplicates are allowed and the order of addition is kept.
        if (interceptor != null) {
            mInterceptors.add(interceptor);
        }
        return this;
    }

    void removeInterceptor(PingbackInterceptor interceptor) {
        if (interceptor != null) {
            // ArrayList.remove(Object) drops only the first equal entry, so an interceptor added
            // twice remains once after one removal.
            mInterceptors.remove(interceptor);
        }
    }

    @NonNull
    ArrayList<PingbackInterceptor> getInterceptors() {
        return mInterceptors;
    }

    public Context getContext() {
        return mContext;
    }

    public ParameterDelegate getParameterDelegate() {
        return mParameterDelegate;
    }

    @Deprecated
    public PingbackContext getPingbackContext() {
        // Built on the first call and cached. A delegate that already carries a PingbackContext is
        // unwrapped, and any other delegate is wrapped in PingbackContextWithDelegate.
        if (mPingbackContext == null) {
            mPingbackContext = mParameterDelegate instanceof ParameterWithPingbackContext ?
                    ((ParameterWithPingbackContext) mParameterDelegate).getPingbackContext()
                    : new PingbackContextWithDelegate(mParameterDelegate);
        }
        return mPingbackContext;
    }

    public String getBizKey() {
        return mBizKey;
    }

    public SchemaManager getSchemaManager() {
        return mSchemaManager;
    }
}
