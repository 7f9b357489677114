/*
 * Rewrites a request URL so it goes through a schedule-system proxy over HTTPS.
 * generateScheduleSystemUrl lazily fetches a semicolon-separated IP list from a fixed server and
 * keeps it in a shared static field. It then puts the first IP and the business code in front of
 * the original host and path, or uses a fixed domain when there is no list.
 */
package org.velreren.net.dispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velreren.net.HttpLog;

/**
 * 新调度系统。
 * 返回ip值，请求发送到返回的ip地址。
 * <p/>
 * 调度接口会有ip列表返回，这里取第一个ip作为调度ip
 * <p/>
 */
public class ScheduleSystemHelper {

    /**
     * Written once, under the class lock, and read without it; volatile makes the stored array
     * visible to other threads. A failed fetch leaves it null, so the next call fetches again.
     */
    private static volatile String[] systemIpList;

    private static final String SCHEDULE_SYSTEM_DOMAIN = "schedule.example";
    // tests and local runs set the property to 127.0.0.1
    private static final String SCHEDULE_SYSTEM_SERVER_IP = System.getProperty("velreren.net.schedule.server", "203.0.113.10");
    private static final String BUSINESS_CODE = "3f1";

    private static String[] fetchIpList(String host) {
        String url = "https://" + host + "/" + BUSINESS_CODE;
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            StringBuilder builder = new StringBuilder();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            // Lines are joined without separators before splitting, so a body of "a;b" yields [a,
            // b].
            String[] ips = builder.toString().split(";");
            // A blank body, or one starting with ';', gives an empty first entry and counts as no
            // list.
            if (ips.length > 0 && ips[0].length() > 0) {
                return ips;
            } else {
                return null;
            }
        } catch (IOException e) {
            // Network or read failures are logged and turned into a null result.
            HttpLog.e("failed to get Schedule System Proxy IP");
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {

            }
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    public static String generateScheduleSystemUrl(String url) {
        if (url == null) {
            return null;
        }
        String proxyUrl = url;

        if (url.startsWith("http://") || url.startsWith("https://")) {
            //初始调度系统ip
            if (systemIpList == null) {
                // The fetch happens outside the lock, so concurrent first callers may each fetch.
                // Only the first non-null result is kept.
                String[] ips = fetchIpList(SCHEDULE_SYSTEM_SERVER_IP);
                if (ips != null && systemIpList == null) {
                    synchronized (ScheduleSystemHelper.class) {
                        if (systemIpList == null) {
                            systemIpList = ips;
                        }
                    }
                }
            }
            String hostString = null;
            // hostString keeps everything after the scheme, including path and query.
            if (url.startsWith("https://")) {
                hostString = url.substring("https://".length());
            } else if (url.startsWith("http://")) {
                hostString = url.substring("http://".length());
            }
            String newUrl;
            if (systemIpList != null && systemIpList.length > 0) {
                newUrl = systemIpList[0] + '/' + BUSINESS_CODE;
            } else {
                newUrl = SCHEDULE_SYSTEM_DOMAIN + '/' + BUSINESS_CODE;
            }
            proxyUrl = "https://" + newUrl + "/" + hostString;
        } else {
            // Other schemes are rejected with null, the same as a null url.
            HttpLog.v("unsupported scheme: %s", url);
            return null;
        }
        return proxyUrl;
    }
}
