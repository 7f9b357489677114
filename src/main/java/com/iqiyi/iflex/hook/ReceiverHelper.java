/*
 * Registers the broadcast receivers declared in loaded plugins on a given context and remembers
 * which plugin owns each receiver class. registerReceivers walks the loaded plugins, skips any
 * whose package is already in registered, and maps each receiver class name to its plugin for
 * findPluginByReceiver. Receivers the host package manager already resolves under the host package
 * are skipped. Each remaining receiver is loaded with the plugin's class loader, instantiated
 * through ThreadUtils on the main thread, and registered once for every intent filter it declares.
 */
package com.iqiyi.iflex.hook;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.util.ArrayMap;
import android.util.Log;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.iFlex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ReceiverHelper {

    /**
     * Packages of the plugins whose receivers are registered; a later call registers only those of
     * plugins loaded since.
     */
    public static final Set<String> registered = new HashSet<>();

    /**
     * Created lazily when the first plugin with receivers is seen, so findPluginByReceiver returns
     * null until then; a class name declared by two plugins maps to the last one processed.
     */
    private static Map<String, PluginApk> receivers;

    /**
     * Carries the instance out of the anonymous Runnable, since a local captured by it must be
     * final and cannot be assigned inside.
     */
    static class ReceiverHolder {
        public BroadcastReceiver receiver;
    }

    public static void registerReceivers(final Context context) {
        Log.d("ReceiverHelper", "registerReceiver: isRegisted = " + registered);
        if (context == null) {
            Log.e("ReceiverHelper", "registerReceiver: context null");
            return;
        }

        Collection<PluginApk> pluginApks = iFlex.getLoadedPlugins();
        if (pluginApks == null) {
            Log.e("ReceiverHelper", "registerReceiver: pluginApks null");
            return;
        }

        String hostPkgName = iFlex.getContext().getPackageName();

        for (final PluginApk pluginApk : pluginApks) {
            // The package is marked before its receivers are processed, so if loading a class
            // throws partway through, a later call skips this plugin.
            if (!registered.add(pluginApk.getPackageName())) {
                continue;
            }
            final ClassLoader classLoader = pluginApk.getClassLoader();

            PackageParser.Package apkPackage = pluginApk.getParsedPackage();
            if (apkPackage.receivers != null && apkPackage.receivers.size() > 0) {
                if (receivers == null) {
                    receivers = new ArrayMap<>();
                }

                for (PackageParser.Activity receiver : apkPackage.receivers) {
                    String name = receiver.getComponentName().getClassName();
                    // The mapping is recorded before the host check, so receivers that are also
                    // declared in the host still resolve to this plugin.
                    receivers.put(name, pluginApk);

                    ActivityInfo receiverInfo = null;
                    try {
                        receiverInfo = iFlex.getContext().getPackageManager().getReceiverInfo(new ComponentName(hostPkgName, name), 131072);
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    if (receiverInfo != null) {
                        Log.d("ReceiverHelper", "registerReceiver: Receiver has registered in host, ignore: " + receiverInfo.toString());
                        continue;
                    }

                    final Class<?> receiverClass;
                    try {
                        receiverClass = classLoader.loadClass(name);
                    } catch (ClassNotFoundException e) {
                        // Rethrows ClassNotFoundException unwrapped, which ends the whole
                        // registration pass.
                        throw sneakyThrow(e);
                    }
                    final ReceiverHolder holder = new ReceiverHolder();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                holder.receiver = (BroadcastReceiver) receiverClass.newInstance();
                            } catch (InstantiationException | IllegalAccessException e) {
                                Log.e("ReceiverHelper", "registerReceiver: error: failed to newInstance receiverClass: " + receiverClass.getName(), e);
                            }
                        }
                    }, true);
                    // Reads the holder right after the call returns, so it relies on
                    // runOnMainThread having run the Runnable by then when passed true; on a
                    // failed instantiation the receiver is skipped.
                    if (holder.receiver == null) {
                        continue;
                    }

                    for (PackageParser.ActivityIntentInfo intentInfo : receiver.intents) {
                        // The same instance is registered once per filter, so one receiver
                        // declaring two filters is registered twice.
                        context.registerReceiver(holder.receiver, intentInfo);
                        Log.d("ReceiverHelper", "registerReceiver: receiver : " + receiverClass.getName() + ", intentFilter :" + intentInfo);
                    }
                }
            }
        }
    }

    public static PluginApk findPluginByReceiver(String cls) {
        if (receivers == null) {
            return null;
        }
        return receivers.get(cls);
    }

    // Rethrows a checked exception without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
