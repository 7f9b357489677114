package org.velreren.basecore.storage;

/**
 * Thrown when shared storage is asked for without the permission to use it.
 */
public class NoPermissionException extends Exception {

    public NoPermissionException(String message) {
        super(message);
    }
}
