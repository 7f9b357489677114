package com.iqiyi.webcontainer.interactive;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Bridger classes by name; the panel makes its own bridge bundle from the class named by its
 * configuration (QYWebviewCorePanel.conf).
 */
public class QYWebContainerBridgerPool {

    private static final QYWebContainerBridgerPool INSTANCE = new QYWebContainerBridgerPool();

    private final ConcurrentHashMap<String, Class<?>> mClasses = new ConcurrentHashMap<>();

    public static QYWebContainerBridgerPool shareIntance() {
        return INSTANCE;
    }

    public void registe(String name, Class<?> cls) {
        if (name != null && cls != null) {
            mClasses.put(name, cls);
        }
    }

    public Class<?> obtain(String name) {
        return name == null ? null : mClasses.get(name);
    }
}
