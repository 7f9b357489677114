package com.iqiyi.iqibai.patch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells its listener when the device goes online or offline, for as long as the process lives (the
 * receiver is registered on the application context).
 */
public class NetworkBroadcastReceiverHelper {
    private final Context context;
    private final OnNetworkStateChangedListener listener;

    public interface OnNetworkStateChangedListener {
        void onConnected();

        void onDisConnected();
    }

    public NetworkBroadcastReceiverHelper(Context context, OnNetworkStateChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void register() {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (NetworkUtils.getConnectivityStatus(c) != NetworkUtils.TYPE_NOT_CONNECTED) {
                    listener.onConnected();
                } else {
                    listener.onDisConnected();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
