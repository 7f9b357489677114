package org.velreren.video.module.v2;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.video.module.adappdownload.AdAppDownloadModule;

/**
 * Typed modules by name. The app-download module is the app's own and is there from the start;
 * no other module is registered in this app. A module that is not there is answered as an absent
 * module of the asked type: it does nothing and answers false, 0, "" or null, so that the caller's
 * own way for a missing answer runs.
 */
public class ModuleManager {

    private static final ConcurrentHashMap<String, Object> MODULES = new ConcurrentHashMap<>();

    private static final InvocationHandler ABSENT = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Class<?> type = method.getReturnType();
            if (type == String.class) {
                return "";
            }
            // the default value of a primitive type: an element of a new array of it
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
    };

    static {
        MODULES.put("adappdownload", AdAppDownloadModule.getInstance());
        MODULES.put("adappdownload_webview", AdAppDownloadModule.getInstance());
    }

    public static <T> T getModule(String name, Class<T> type) {
        Object module = MODULES.get(name);
        if (type.isInstance(module)) {
            return type.cast(module);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, ABSENT));
    }
}
