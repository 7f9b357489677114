package org.velreren.android.pingback.params;

/**
 * The process-wide P1 (product) appender set by the first initializer.
 */
public final class ProductCommonParameters {
    private static volatile PingbackParameterAppender sAppender;

    private ProductCommonParameters() {
    }

    public static void setProductCommonParameters(PingbackParameterAppender appender) {
        sAppender = appender;
    }

    public static PingbackParameterAppender get() {
        return sAppender;
    }
}
