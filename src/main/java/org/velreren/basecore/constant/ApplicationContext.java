package org.velreren.basecore.constant;

/**
 * Process facts shared by the libraries. The app runs in one process, so it is the host process.
 */
public class ApplicationContext {

    public static boolean mIsHostPorcess = true;
}
