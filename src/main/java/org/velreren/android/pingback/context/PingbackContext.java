package org.velreren.android.pingback.context;

/**
 * The older way a business gave its values; wrapped as a ParameterDelegate.
 */
@Deprecated
public interface PingbackContext {
    String getP1();

    String getQiyiId();

    String getQyIdV2();
}
