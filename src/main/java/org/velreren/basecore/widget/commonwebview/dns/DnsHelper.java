package org.velreren.basecore.widget.commonwebview.dns;

/**
 * HTTP-DNS answers for page hosts, used to load a plain-http page by IP. This app keeps no
 * HTTP-DNS answers for pages, so there is never an IP and pages load by host name.
 */
public class DnsHelper {

    private static final DnsHelper INSTANCE = new DnsHelper();

    public static DnsHelper getInstance() {
        return INSTANCE;
    }

    public String getIp(String host) {
        return null;
    }
}
