package org.velreren.android.pingback.context;

/**
 * A context with no values, used when a business gave neither a delegate nor a context.
 */
@Deprecated
public final class PingbackContextEmptyImpl implements PingbackContext {
    private static final PingbackContextEmptyImpl INSTANCE = new PingbackContextEmptyImpl();

    private PingbackContextEmptyImpl() {
    }

    public static PingbackContext getInstance() {
        return INSTANCE;
    }

    @Override
    public String getP1() {
        return "";
    }

    @Override
    public String getQiyiId() {
        return "";
    }

    @Override
    public String getQyIdV2() {
        return "";
    }
}
