/*
 * Answers OkHttp host lookups through QYDns. An optional IDnsPolicy answers first; when it is
 * absent or returns nothing, the lookup falls back to a delegate QYDns, which is DefaultDns when
 * none is given. An optional IDnsCustomizer may rewrite the delegate's results in place, while
 * policy results bypass it. withDnsPolicy builds a sibling that shares the delegate and customizer
 * but holds its own policy.
 */
package org.velreren.net.httpengine.impl;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.velreren.net.dns.DefaultDns;
import org.velreren.net.httpengine.AbsDnsAddressListPolicy;
import org.velreren.net.httpengine.IDnsPolicy;
import org.velreren.net.httpengine.ipv6.IDnsCustomizer;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

public class OkHttpDns implements QYDns {

    private static Object HASH_LOCK = new Object();
    /**
     * Never null after the constructor.
     */
    private QYDns proxy = null;
    private IDnsPolicy dnsPolicy;
    private IDnsCustomizer dnsCustomizer;

    public OkHttpDns(QYDns proxy){
        this.proxy = proxy;
        if(this.proxy == null){
            this.proxy = new DefaultDns();
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // Unwraps the list built by qyLookup, so the policy-first order applies here too.
        return qyLookup(host).getOriginalAddressList();
    }

    @Override
    public QYInetAddressList qyLookup(String host) throws UnknownHostException {
        if(dnsPolicy != null){
            // A list policy supplies all its addresses; any other policy supplies one IP string,
            // wrapped as a one-element list. A null or empty result falls through to the delegate.
            if(dnsPolicy instanceof AbsDnsAddressListPolicy){
                List<InetAddress> addressList = ((AbsDnsAddressListPolicy)dnsPolicy).getIpAddressListByHostName(host);
                if(addressList != null && !addressList.isEmpty()){
                    return new QYInetAddressList(addressList, 3);
                }
            }else{
                String ip = dnsPolicy.getIpAddressByHostName(host);
                if(!TextUtils.isEmpty(ip)){
                    List<InetAddress> addressList = new ArrayList<InetAddress>();
                    // getByName parses an IP literal without a lookup; a host-name string would go
                    // to system DNS and can throw UnknownHostException.
                    addressList.add(InetAddress.getByName(ip));
                    return new QYInetAddressList(addressList, 3);
                }
            }
        }

        QYInetAddressList inetAddressList = proxy.qyLookup(host);
        // A null result from the delegate becomes an UnknownHostException that names the host.
        if(inetAddressList == null){
            throw new UnknownHostException("OkhttpDns Failed for " + host);
        }else{
            if(dnsCustomizer != null){
                // The customizer gets the delegate's own list and may change it in place; that
                // same object is then returned.
                dnsCustomizer.customize(inetAddressList.getOriginalAddressList(), host);
            }
            return inetAddressList;
        }
    }

    public IDnsPolicy getDnsPolicy() {
        return dnsPolicy;
    }

    public void setDnsPolicy(IDnsPolicy dnsPolicy) {
        this.dnsPolicy = dnsPolicy;
    }

    /**
     * Every instance returns the hash of one shared static object, and equals accepts any
     * OkHttpDns, so all instances compare equal to one another.
     */
    @Override
    public int hashCode() {
        return HASH_LOCK.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof OkHttpDns){
            return true;
        }
        return false;
    }

    /**
     * A copy with another policy, for the client of one request.
     */
    public OkHttpDns withDnsPolicy(IDnsPolicy dnsPolicy) {
        // Reuses this instance's delegate, so the copy falls back to the same resolver.
        OkHttpDns dns = new OkHttpDns(proxy);
        dns.dnsPolicy = dnsPolicy;
        dns.dnsCustomizer = dnsCustomizer;
        return dns;
    }

    public void setDnsCustomizer(IDnsCustomizer dnsCustomizer){
        this.dnsCustomizer = dnsCustomizer;
    }
}
