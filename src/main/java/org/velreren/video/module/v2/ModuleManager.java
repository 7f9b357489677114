package org.velreren.video.module.v2;

import java.util.concurrent.ConcurrentHashMap;

import org.velreren.video.module.adappdownload.AdAppDownloadModule;

/**
 * Typed modules by name. The app-download module is the app's own and is there from the start;
 * no other module is registered in this app, and a module that is not there is answered with null.
 */
public class ModuleManager {

    private static final ConcurrentHashMap<String, Object> MODULES = new ConcurrentHashMap<>();

    static {
        MODULES.put("adappdownload", AdAppDownloadModule.getInstance());
        MODULES.put("adappdownload_webview", AdAppDownloadModule.getInstance());
    }

    public static <T> T getModule(String name, Class<T> type) {
        Object module = MODULES.get(name);
        return type.isInstance(module) ? type.cast(module) : null;
    }
}
