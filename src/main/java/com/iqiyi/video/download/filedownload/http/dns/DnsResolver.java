/*
 * Resolves a host name to an IP address through an HTTP DNS service in two steps. It first asks
 * the configured server for the address of the service's own domain and keeps that as the
 * preferred server, then asks the preferred server for the requested host. Each query is a plain
 * HTTP GET whose body is a semicolon-separated address list, and only the first entry is used.
 * Replies are checked against a random Check-Number request header and an optional Query-Result
 * header before being accepted.
 */
package com.iqiyi.video.download.filedownload.http.dns;

import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.utils.DlLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DnsResolver {
    private static final String TAG = HttpDnsManager.TAG;

    private String server;
    private String httpDnsDomain;
    /**
     * Holds the address learned by the first query and reuses it for later lookups on this
     * instance. It is null until then and is queried again whenever it is still empty.
     */
    private String preferServer;
    private Random rand;

    public DnsResolver(String server, String httpDnsDomain) {
        this.server = server;
        this.httpDnsDomain = httpDnsDomain;
        this.preferServer = null;
        this.rand = new Random();
    }

    /**
     * Returns the first ';'-separated entry of the body, or "" for an empty body. It throws
     * IOException when the request fails or a header check fails.
     */
    private String httpGet(String url) throws IOException {
        // This random nonce is sent as Check-Number. A reply echoing that header with a different
        // trimmed first value is rejected.
        int checkNumber = this.rand.nextInt();
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        BufferedReader in = null;
        try {
            connection.setRequestProperty("Check-Number", Integer.toString(checkNumber));
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            DlLog.log(TAG, "requestUrl:", url);
            String line;
            // Lines are joined with no separator, so a multi-line body becomes one string before
            // splitting.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            // On failure the connection is released before the exception is rethrown. On success
            // it stays open so its response headers can still be read below.
            connection.disconnect();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        DlLog.log(TAG, "result:", result);
        Map<String, List<String>> headers = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && "Check-Number".equalsIgnoreCase(entry.getKey())) {
                String responseCheckNumber = entry.getValue().get(0);
                if (!responseCheckNumber.trim().equals(Integer.toString(checkNumber))) {
                    throw new IOException("Check-Number not match.");
                }
            } else if (entry.getKey() != null && "Query-Result".equalsIgnoreCase(entry.getKey())) {
                String queryResult = entry.getValue().get(0);
                if (!result.toString().equals(queryResult)) {
                    throw new IOException("Query-Result not match");
                }
            }
        }
        if (!TextUtils.isEmpty(result.toString())) {
            String[] ips = result.toString().split(";");
            if (ips.length >= 1) {
                return ips[0];
            }
        }
        return "";
    }

    /**
     * Returns null for a null or empty domain and "" when no address comes back. It propagates
     * IOException from either query.
     */
    public String getDomainIp(String domain) throws IOException {
        if (domain == null || domain.length() == 0) {
            return null;
        }
        if (TextUtils.isEmpty(this.preferServer)) {
            // Resolves the service's own domain through the configured server; the answer becomes
            // the host for the next request.
            this.preferServer = this.httpGet(String.format("http://%s/d?dn=%s&business=gphone_baseline", server, httpDnsDomain));
        }
        String ipAddress = this.httpGet(String.format("http://%s/d?dn=%s&business=gphone_baseline", preferServer, domain));
        if (!TextUtils.isEmpty(ipAddress)) {
            String[] ips = ipAddress.split(";");
            if (ips.length >= 1) {
                return ips[0];
            }
        }
        return "";
    }
}
