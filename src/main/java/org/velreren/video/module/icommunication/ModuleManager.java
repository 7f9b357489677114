/*
 * Holds one process-wide map from module name to ICommunication. The private constructor puts in
 * the passport and share modules, and registerModule adds, replaces or removes entries. getModule
 * and the named getters read the map and return the shared no-op module for any name without an
 * entry, so a lookup never yields null.
 */
package org.velreren.video.module.icommunication;

import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.share.ShareModule;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The module bus: modules register under their names and callers fetch them by name. The
 * passport module is the sign-in SDK's and the share module the share SDK's; a module that nothing
 * registers is answered as an absent module, which answers no data and drops what is sent to it.
 */
public class ModuleManager {

    public static final String PASSPORT = "passport";
    public static final String SHARE = "share";
    public static final String PLUGIN = "plugin";
    public static final String CLIENT = "client";
    public static final String PAY = "pay";
    public static final String PAOPAO = "paopao";
    public static final String FINGERPRINT = "fingerprint";
    public static final String PLUGIN_CENTER = "plugincenter";

    private static final ModuleManager INSTANCE = new ModuleManager();
    /**
     * One shared instance serves every missing name. Its two-argument sendDataToModule ignores the
     * callback, so a caller waiting on onSuccess gets no answer from it.
     */
    private static final ICommunication ABSENT = new ICommunication() {
        @Override
        public Object getDataFromModule(Object request) {
            return null;
        }

        @Override
        public Object getDataFromHostProcessModule(Object request) {
            return null;
        }

        @Override
        public void sendDataToModule(Object request) {
        }

        @Override
        public void sendDataToModule(Object request, Callback callback) {
        }

        @Override
        public void sendDataToHostProcessModule(Object request) {
        }
    };

    /**
     * A concurrent map, so registration and lookup need no extra locking across threads. It
     * accepts no null values, which is why registerModule removes the entry instead of storing
     * null.
     */
    private final ConcurrentHashMap<String, ICommunication> mModules = new ConcurrentHashMap<>();

    private ModuleManager() {
        mModules.put(PASSPORT, new PassportModule());
        mModules.put(SHARE, new ShareModule());
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null module unregisters the name. A non-null one replaces any earlier entry, including the
     * passport or share module the constructor put in.
     */
    public void registerModule(String name, ICommunication module) {
        if (module == null) {
            mModules.remove(name);
        } else {
            mModules.put(name, module);
        }
    }

    /**
     * For example, before anything registers "pay", getPayModule() returns ABSENT, and
     * getDataFromModule on it returns null.
     */
    public ICommunication getModule(String name) {
        ICommunication module = mModules.get(name);
        return module != null ? module : ABSENT;
    }

    public ICommunication getPassportModule() {
        return getModule(PASSPORT);
    }

    public ICommunication getShareModule() {
        return getModule(SHARE);
    }

    public ICommunication getPluginModule() {
        return getModule(PLUGIN);
    }

    public ICommunication getClientModule() {
        return getModule(CLIENT);
    }

    public ICommunication getPayModule() {
        return getModule(PAY);
    }

    public ICommunication getPaoPaoModule() {
        return getModule(PAOPAO);
    }

    public ICommunication getFingerPrintModule() {
        return getModule(FINGERPRINT);
    }

    public ICommunication getPluginCenterModule() {
        return getModule(PLUGIN_CENTER);
    }
}
