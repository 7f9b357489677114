/*
 * Maps names to window classes in one shared, thread-safe map; the container looks a class up by
 * the name its configuration gives.
 */
package com.iqiyi.webcontainer.interactive;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Window classes by name, so that a configuration can name its window class (QYWebContainer.buildContent).
 */
public class QYWebContainerWndClassPool {

    private static final QYWebContainerWndClassPool INSTANCE = new QYWebContainerWndClassPool();

    private final ConcurrentHashMap<String, Class<?>> mClasses = new ConcurrentHashMap<>();

    public static QYWebContainerWndClassPool shareIntance() {
        return INSTANCE;
    }

    /**
     * Null names or classes are ignored, since ConcurrentHashMap rejects nulls; registering a name
     * again replaces its earlier class.
     */
    public void registe(String name, Class<?> cls) {
        if (name != null && cls != null) {
            mClasses.put(name, cls);
        }
    }

    public Class<?> obtain(String name) {
        return name == null ? null : mClasses.get(name);
    }
}
