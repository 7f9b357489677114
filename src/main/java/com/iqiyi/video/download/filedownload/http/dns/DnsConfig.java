package com.iqiyi.video.download.filedownload.http.dns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * HTTP DNS servers by carrier key ("cmcc", "cucc", "ctcc", "unknown"), used when no
 * IDnsInterceptor gives a map. No server is built in: the app fills this map to use HTTP DNS.
 */
public class DnsConfig {
    public static HashMap<String, ArrayList<String>> sLocalIpHashMap = new HashMap<>();
}
