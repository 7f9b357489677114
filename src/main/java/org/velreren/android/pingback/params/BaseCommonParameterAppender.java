/*
 * Abstract base for appenders that adds nothing to PingbackParameterAppender's contract.
 */
package org.velreren.android.pingback.params;

/**
 * Pingback 公共参数添加接口
 */
public abstract class BaseCommonParameterAppender implements PingbackParameterAppender {
    protected BaseCommonParameterAppender() {
    }
}
