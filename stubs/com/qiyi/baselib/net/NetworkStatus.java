package com.qiyi.baselib.net;

/**
 * Stand-in for the maker's baselib NetworkStatus: the kind of the active network.
 */
public enum NetworkStatus {
    OFF, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, OTHER
}
