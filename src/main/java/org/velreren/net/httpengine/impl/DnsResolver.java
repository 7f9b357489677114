/*
 * Resolves host names through an HTTP DNS service using plain HttpURLConnection. The first lookup
 * asks the configured server for a preferred server address and caches it in preferServer; later
 * single-host and batch queries go to that cached address. Each request carries a random
 * Check-Number header that the response must echo, and a Query-Result header, when present, must
 * equal the body, or an IOException is thrown. Single-host answers are text cut at the first comma
 * and split on semicolons; batch answers are JSON keyed by domain.
 */
package org.velreren.net.httpengine.impl;

import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.HttpLog;
import org.velreren.net.toolbox.NetworkUtils;

import qiyi.extension.QYInetAddressList;

public class DnsResolver {
    /**
     * Counts digits only, one to three per group, so each group may range from 0 to 999; it is
     * anchored at the end but, used with find, not at the start.
     */
    private static final String IPV4 = "(\\d|\\d{2}|\\d{3})(\\.(\\d|\\d{2}|\\d{3})){3}$";
    private static final String MULTI_DOMAIN_URL = "http://%s/md?business=%s";
    /**
     * Placeholders in order are server, domain, ttl and business code; with the two-argument
     * constructor ttl is 0 and the business code is empty.
     */
    private static final String SINGLE_DOMAIN_URL = "http://%s/d?dn=%s&ttl=%s&business=%s";

    private String server;
    private String httpDnsDomain;
    /**
     * Set by the first successful server lookup and never cleared, so every later query on this
     * object goes to the same server.
     */
    private String preferServer = null;
    private Random rand;
    private Pattern pattern;
    private String bizCode;
    private int ttl;

    public DnsResolver(String server, String httpDnsDomain) {
        this.server = server;
        this.httpDnsDomain = httpDnsDomain;
        preferServer = null;
        // Supplies the Check-Number value sent with each request.
        rand = new SecureRandom();
        bizCode = "";
        ttl = 0;
        pattern = Pattern.compile(IPV4);
    }

    /**
     * The business code goes into the server lookup and batch URLs; ttl goes only into the server
     * lookup URL.
     */
    public DnsResolver(String server, String httpDnsDomain, String bizCode, int ttl) {
        this(server, httpDnsDomain);
        this.bizCode = bizCode;
        this.ttl = ttl;
    }

    private String parseServer(String result) throws IOException {
        String[] servers = result.split(";");
        if (servers.length <= 0) {
            throw new IOException("failed to get httpdns server");
        }
        if (!pattern.matcher(servers[0]).find()) {
            throw new IOException("error httpdns server " + servers[0]);
        }
        return servers[0];
    }

    private String httpGet(String url) throws IOException {
        return httpRequest(url, null);
    }

    private String httpPost(String url , String params) throws IOException {
        return httpRequest(url, params);
    }

    /**
     * GETs the url, or POSTs the params to it when they are not null.
     */
    private String httpRequest(String url, String params) throws IOException {
        // Tags this thread's socket traffic so Android traffic statistics attribute it to the
        // resolver.
        TrafficStats.setThreadStatsTag("DnsResolver".hashCode());
        // A fresh random number per request; the response must echo it in its Check-Number header.
        int num = rand.nextInt();
        StringBuilder builder = new StringBuilder();
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setRequestProperty("Check-Number", Integer.toString(num));
        // Connect and read each time out after 6 seconds.
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);

        BufferedReader rd = null;
        try {
            if (params != null) {
                // The method must be set before getOutputStream; the params are written as bytes
                // in the platform default charset.
                conn.setRequestMethod("POST");
                OutputStream os = conn.getOutputStream();
                os.write(params.getBytes());
            }

            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Reads every line and joins them without separators, so a multi-line body becomes one
            // string.
            for (; ; ) {
                String line = rd.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
        } catch (IOException e) {
            // On failure the connection is disconnected before the exception is rethrown, and the
            // finally block still closes the reader.
            conn.disconnect();
            throw e;
        } finally {
            if (rd != null) {
                rd.close();
            }
        }
        // Headers are checked only after the whole body is read: a Check-Number other than the
        // sent number, or a Query-Result other than the full body text, throws; a missing header
        // is not checked.
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if ((entry.getKey() != null) && (entry.getKey().equalsIgnoreCase("Check-Number"))) {
                if (!entry.getValue().get(0).trim().equals(Integer.toString(num))) {
                    throw new IOException("Check-Number not match.");
                }
            } else if ((entry.getKey() != null) && (entry.getKey().equalsIgnoreCase("Query-Result"))) {
                String md5 = entry.getValue().get(0);
                if (!builder.toString().equals(md5)) {
                    throw new IOException("Query-Result not match");
                }
            }
        }

        return builder.toString();
    }

    public String getDomainIp(String host) throws IOException {
        String domainIpStr = getDomainIpInternal(host);
        if (!TextUtils.isEmpty(domainIpStr)) {
            int pos = domainIpStr.indexOf(",");
            if (pos > 0) {
                domainIpStr = domainIpStr.substring(0, pos);
            }

            String[] domains = domainIpStr.split(";");
            return domains[0];
        }
        return null;
    }

    public List<InetAddress> getDomainIpList(String host) throws IOException {
        String domainIpStr = getDomainIpInternal(host);
        // Cuts the text the same way as getDomainIp, but turns every non-empty semicolon entry
        // into an InetAddress. getByName parses an IP literal without a lookup; an empty answer
        // returns null.
        if (!TextUtils.isEmpty(domainIpStr)) {
            int pos = domainIpStr.indexOf(",");
            if (pos > 0) {
                domainIpStr = domainIpStr.substring(0, pos);
            }

            String[] domains = domainIpStr.split(";");
            List<InetAddress> inetAddressList = new ArrayList<>();
            for(String domain : domains){
                if(!TextUtils.isEmpty(domain)){
                    inetAddressList.add(InetAddress.getByName(domain));
                }
            }
            return inetAddressList;
        }
        return null;
    }

    public QYInetAddressList getDomainQYInetAddressList(String host) throws IOException {
        List<InetAddress> inetAddressList = getDomainIpList(host);
        // A null or empty result both become an IOException, so callers never receive an empty
        // list.
        if (inetAddressList == null || inetAddressList.isEmpty()) {
            throw new IOException("no httpdns address for " + host);
        }
        // Wraps the resolver's list with source value 2; OkHttpDns uses 3 for policy results.
        return new QYInetAddressList(inetAddressList, 2);
    }

    public Map<String, List<InetAddress>> getMultiDomainIpList(List<String> hosts) throws IOException {
            if (hosts == null || hosts.size() == 0) {
                return null;
            }
            if (preferServer == null) {
                // Same server lookup as getDomainIpInternal, shared through the cached
                // preferServer.
                preferServer = parseServer(httpGet(String.format(SINGLE_DOMAIN_URL, server, httpDnsDomain, ttl, bizCode)));
                if (HttpLog.DEBUG) {
                    HttpLog.d("getDomainIp-> %s : %s", httpDnsDomain, preferServer);
                }
                if (preferServer == null) {
                    throw new IOException("failed to get httpdns server");
                }
            }

            JSONObject jObj = new JSONObject();
            // When the device supports IPv6, each domain gets an AAAA query ahead of its A query.
            boolean support_ipv6 = NetworkUtils.ifSupportIPv6();
            try {
                // The batch body always asks for ttl 1, whatever ttl this resolver holds.
                jObj.put("ttl",1);
                JSONArray jArr = new JSONArray();
                for(String domain :hosts){
                    if(support_ipv6){
                        JSONObject object = new JSONObject();
                        object.put("dn",domain);
                        object.put("qtype", "aaaa");
                        jArr.put(object);
                    }
                    JSONObject object = new JSONObject();
                    object.put("dn",domain);
                    object.put("qtype","a");
                    jArr.put(object);
                }
                jObj.put("query",jArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String md_result = httpPost(String.format(MULTI_DOMAIN_URL, preferServer, bizCode), jObj.toString());
            HttpLog.v("http dns result = %s", md_result);

            // JSON that fails to parse returns null, and so does any code other than 1.
            JSONObject resultObj = null;
            try {
                resultObj = new JSONObject(md_result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(resultObj == null){
                return null;
            }

            int code  = resultObj.optInt("code",0);
            if(code != 1){
                String msg = resultObj.optString("msg");
                HttpLog.e("Multi Domain HttpDns failed, msg = %s, code = %s", msg, code );
                return null;
            }

            HashMap<String, List<InetAddress>> resultMap = new HashMap<>();

            JSONArray answer = resultObj.optJSONArray("answer");
            for(int i=0;i<answer.length();i++){
                try {
                    JSONObject object = answer.getJSONObject(i);
                    String dn = object.optString("dn");
                    object.optInt("ttl");
                    JSONArray a = object.optJSONArray("a");
                    JSONArray aaaa = object.optJSONArray("aaaa");
                    List<InetAddress> inetAddressList = resultMap.get(dn);
                    if(inetAddressList == null){
                        inetAddressList = new ArrayList<>();
                        resultMap.put(dn,inetAddressList);
                    }

                    if(aaaa != null  && aaaa.length() > 0){
                        for(int j=0;j<aaaa.length();j++){
                            inetAddressList.add(InetAddress.getByName(aaaa.getString(j)));
                        }
                    }
                    if(a != null && a.length() > 0){
                        for(int j=0;j<a.length();j++){
                            inetAddressList.add(InetAddress.getByName(a.getString(j)));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        return resultMap;
    }

    private String getDomainIpInternal(String host) throws IOException {
        if (host == null || host.length() == 0) {
            return null;
        }
        if (preferServer == null) {
            preferServer = parseServer(httpGet(String.format(SINGLE_DOMAIN_URL, server, httpDnsDomain, ttl, bizCode)));
            if (HttpLog.DEBUG) {
                HttpLog.d("getDomainIp-> %s: %s", httpDnsDomain, preferServer);
            }
        }

        // The per-host query sends only the domain, without ttl or business code, and returns the
        // raw body text.
        String result = httpGet(String.format("http://%s/d?dn=%s", preferServer, host));
        if (HttpLog.DEBUG) {
            HttpLog.d("getDomainIp-> %s: %s", host, result);
        }
        return result;
    }

}
