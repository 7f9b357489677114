package org.velreren.context.property;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.velreren.context.constants.AppConstants;
import org.velreren.context.error.ErrorHandler;

/**
 * The build's settings for the context library, read from the asset {@link #ASSET}: the channel
 * key ("app_key", which fills AppConstants.param_mkey_phone) and the platform codes PlatformUtil
 * hands out.
 */
public class QYProperties {

    private static final String ASSET = "qyproperties.properties";

    private static final QYProperties sInstance = new QYProperties();

    private final Properties mProperties = new Properties();
    private boolean mLoaded;

    public static QYProperties getInstance() {
        return sInstance;
    }

    /** Loads the asset once and sets the channel key from it. */
    public synchronized void init(Context context) {
        if (!mLoaded && context != null) {
            try (InputStream in = context.getAssets().open(ASSET)) {
                mProperties.load(in);
                mLoaded = true;
            } catch (IOException e) {
                ErrorHandler.handleError(e);
            }
        }
        AppConstants.setAppKey(mProperties.getProperty("app_key"));
    }

    /** The setting's value, "" when unset. */
    public String get(Context context, String key) {
        init(context);
        return mProperties.getProperty(key, "").trim();
    }
}
