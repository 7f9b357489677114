/*
 * An unchecked exception for pingback errors that carries only a message.
 */
package org.velreren.android.pingback.exception;

public class PingbackRuntimeException extends RuntimeException {
    public PingbackRuntimeException(String message) {
        super(message);
    }
}
