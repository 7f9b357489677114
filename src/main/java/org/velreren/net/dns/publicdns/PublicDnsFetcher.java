package org.velreren.net.dns.publicdns;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.velreren.net.dns.BaseDnsFetcher;
import org.velreren.net.dns.DnsAddressCache;
import org.velreren.net.dns.NetworkKeyManager;

import qiyi.extension.QYInetAddressList;

/**
 * Prefetches through a public resolver's HTTP interface ("GET /d?dn=host" answers "ip;ip,ttl")
 * into the public DNS cache; the addresses are of type 4. The resolver can be set with the system
 * property "velreren.net.publicdns.server" as host[:port] (tests and local runs use 127.0.0.1).
 */
public class PublicDnsFetcher extends BaseDnsFetcher {

    private static final String SERVER = "119.29.29.29";

    public PublicDnsFetcher(DnsAddressCache cache, NetworkKeyManager networkKeyManager) {
        super(cache, networkKeyManager);
    }

    @Override
    protected QYInetAddressList fetch(String hostname) throws Exception {
        String server = System.getProperty("velreren.net.publicdns.server", SERVER);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/d?dn="
                + URLEncoder.encode(hostname, "UTF-8")).openConnection();
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String answer;
        try {
            answer = reader.readLine();
        } finally {
            reader.close();
        }
        List<InetAddress> addresses = new ArrayList<>();
        if (answer != null) {
            for (String ip : answer.split(",")[0].split(";")) {
                if (ip.trim().length() > 0) {
                    addresses.add(InetAddress.getByName(ip.trim()));
                }
            }
        }
        return new QYInetAddressList(addresses, 4);
    }
}
