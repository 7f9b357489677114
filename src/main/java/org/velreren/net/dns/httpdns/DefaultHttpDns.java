package org.velreren.net.dns.httpdns;

import java.io.IOException;

import org.velreren.net.httpengine.impl.DnsResolver;

import qiyi.extension.QYInetAddressList;

/**
 * HTTP DNS through DnsResolver. The service address can be set with the system property
 * "velreren.net.httpdns.server" before the library starts (tests and local runs use 127.0.0.1).
 */
public class DefaultHttpDns implements IHttpDns {

    private final DnsResolver resolver = new DnsResolver(
            System.getProperty("velreren.net.httpdns.server", "203.0.113.20"), "httpdns.example");

    @Override
    public QYInetAddressList qyLookup(String hostname) throws IOException {
        return resolver.getDomainQYInetAddressList(hostname);
    }
}
