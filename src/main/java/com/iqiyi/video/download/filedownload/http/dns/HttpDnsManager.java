/*
 * Turns download URLs into IP-direct URLs by resolving their host through HTTP DNS and caching
 * each non-empty answer in the process-wide singleton. The DNS server to query depends on the
 * mobile operator: the operator type selects a key into a map of server lists, and one server is
 * drawn at random from that key's list. The map comes from the interceptor when it supplies a
 * non-empty map, otherwise from DnsConfig. Lookups only run after setDnsInterceptor has received a
 * non-null interceptor; without one they return an empty string. IOExceptions from resolution are
 * caught and also yield an empty string.
 */
package com.iqiyi.video.download.filedownload.http.dns;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.http.dns.interceptor.IDnsInterceptor;
import com.iqiyi.video.download.filedownload.utils.DlLog;
import com.qiyi.baselib.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.velreren.context.utils.OperatorUtil;

public class HttpDnsManager {
    public static final String TAG = "CdnDownloadFileTask_HttpDnsManager";
    public static final String REGEX_IP =
            "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";

    /**
     * The singleton is created lazily. It is volatile so that the double-checked locking in
     * getInstance publishes a fully constructed object.
     */
    private static volatile HttpDnsManager mInstance;
    private IDnsInterceptor mDnsInterceptor;//may be null
    /**
     * Maps each domain to its resolved IP. Only non-empty answers are stored and nothing here
     * removes them, so a cached host is not resolved again.
     */
    private ConcurrentHashMap<String, String> mDomainIpMap = new ConcurrentHashMap<>();//add remove get thread-safely
    /**
     * Maps an operator key to a list of DNS servers. getIpHashMap fills it lazily and replaces it
     * only while it is empty.
     */
    private HashMap<String, ArrayList<String>> mDnsMap = new HashMap<>();

    private HttpDnsManager() {
    }

    public static HttpDnsManager getInstance() {
        if (mInstance == null) {
            synchronized (HttpDnsManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpDnsManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The interceptor enables getDomainIp. It is also the first source for the server map, but
     * only while that map is still empty; a map that is already loaded is kept.
     */
    public void setDnsInterceptor(IDnsInterceptor dnsInterceptor) {
        this.mDnsInterceptor = dnsInterceptor;
    }


    private HashMap<String, ArrayList<String>> getIpHashMap() {
        // The interceptor's map is used only when it is non-null and non-empty; otherwise
        // DnsConfig.sLocalIpHashMap is assigned by reference. If the chosen map is empty, this
        // choice is made again on the next call.
        if (mDnsMap == null || mDnsMap.size() == 0) {
            if (mDnsInterceptor != null) {
                HashMap<String, ArrayList<String>> iDnsMap = mDnsInterceptor.getDnsIpMap();
                if (iDnsMap != null && !iDnsMap.isEmpty()) {
                    mDnsMap = iDnsMap;
                } else {
                    mDnsMap = DnsConfig.sLocalIpHashMap;
                }
            } else {
                mDnsMap = DnsConfig.sLocalIpHashMap;
            }

        }
        return mDnsMap;
    }


    /**
     * http dns解析，先查找缓存，缓存中没有则通过网络获取ip地址并放入缓存
     * 网络请求失败时返回空字符串，要求调用者进行判断
     *
     * @return ip address if have, otherwise return empty string
     */

    public String getDomainIp(Context context, String domain) {
        String pref_ip = "";
        // A missing interceptor or an empty domain short-circuits to "".
        if (mDnsInterceptor == null || TextUtils.isEmpty(domain)) return pref_ip;
        if (mDomainIpMap.containsKey(domain)) {
            pref_ip = mDomainIpMap.get(domain);
            DlLog.log(TAG, "get domain from cache:" + domain + ", ipAddress : " + pref_ip);
        } else {
            // A new resolver is built on every cache miss, so its learned preferred server is not
            // kept between lookups.
            String httpDnsServer = getPrefIpByOperator(context);
            DnsResolver resolver = new DnsResolver(httpDnsServer, "hd.cloud.iqiyi.com");
            try {
                pref_ip = resolver.getDomainIp(domain);
                // Empty answers are not cached, so the next call for the same domain goes to the
                // network again.
                if (!TextUtils.isEmpty(pref_ip)) {
                    mDomainIpMap.put(domain, pref_ip);
                }
                DlLog.log(TAG, "get domain from net:" + domain + ", ipAddress : " + pref_ip);
            } catch (IOException e) {
                // pref_ip is still "" here because the failed call never assigned it.
                return pref_ip;
            }
        }

        return pref_ip;
    }

    /**
     * 根据真实的url 转换成ip 地址
     *
     * @return ip directed url if could, otherwise return empty string
     */
    public String getIpDirectUrl(Context context, String url) {
        String ip_url = "";
        if (TextUtils.isEmpty(url)) return ip_url;
        DlLog.log(TAG, "original url:", url);
        String host = StringUtils.getHost(url);
        String pref_ip = getDomainIp(context, host);
        // A non-IPv4 answer such as a host name leaves the result as "".
        if (!TextUtils.isEmpty(pref_ip) && isIP(pref_ip)) {
            ip_url = url.replaceFirst(Pattern.quote(host), pref_ip);
            DlLog.log(TAG, "ip direct url:", ip_url);
        } else {
            DlLog.log(TAG, "get error pref ip:", pref_ip);
        }
        return ip_url;
    }


    /**
     * 根据不同的运营商，选择不同的dns
     * 获取dns服务器的地址
     */
    public String getPrefIpByOperator(Context context) {
        // Each recognised operator selects its own key, while UNKNOWN and any other value share
        // "unknown". The result is "" when the map has no list for the key.
        OperatorUtil.OPERATOR operator = OperatorUtil.getOperatorTypeV2(context);
        String preIp = "";
        switch (operator) {
            case China_Mobile:
                preIp = selectPrefIp("cmcc", getIpHashMap());
                break;
            case China_Unicom:
                preIp = selectPrefIp("cucc", getIpHashMap());
                break;
            case China_Telecom:
                preIp = selectPrefIp("ctcc", getIpHashMap());
                break;
            case UNKNOWN:
                preIp = selectPrefIp("unknown", getIpHashMap());
                break;
            default:
                preIp = selectPrefIp("unknown", getIpHashMap());
                break;
        }
        DlLog.log(TAG, "operator", operator, " prefIp:", preIp);
        return preIp;
    }

    /**
     * 根据key，在dnsMap中选择对应的ip列表，然后随机一个ip地址返回
     *
     * @return ip address if have, otherwise return empty string
     */
    private String selectPrefIp(String key, HashMap<String, ArrayList<String>> dnsMap) {
        // A null map or key gives "" without a lookup.
        if (dnsMap != null && key != null) {
            ArrayList<String> ipList = dnsMap.get(key);
            return selectRandomPrefIp(ipList);
        } else {
            return "";
        }
    }

    /**
     * if there is some items in ipList
     * get random item >= 0 && < size
     * return ipList.get(item);
     * otherwise return ""
     */
    private String selectRandomPrefIp(ArrayList<String> ipList) {
        // A null or empty list gives "", and a single entry is returned without drawing. Otherwise
        // nextInt(size) yields an index from 0 to size-1; with size 3, index 0, 1 or 2 is equally
        // likely.
        if (ipList == null || ipList.isEmpty()) return "";
        if (ipList.size() == 1) {
            return ipList.get(0);
        }

        int size = ipList.size();
        int index = new Random().nextInt(size);

        if (index < size) {
            return ipList.get(index);
        }

        return "";
    }


    /**
     * 是否是ip地址
     */
    public static boolean isIP(CharSequence str) {
        return isMatch(REGEX_IP, str);
    }


    /**
     * 使用正则验证
     *
     * @param regex 正则
     * @param input 要验证的字符
     * @return 是否匹配
     */
    public static boolean isMatch(String regex, CharSequence input) {
        return (input != null && input.length() > 0) && Pattern.matches(regex, input);
    }
}
