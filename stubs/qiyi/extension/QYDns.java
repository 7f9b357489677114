package qiyi.extension;

import java.net.UnknownHostException;

import okhttp3.Dns;

/**
 * Stands in for the maker's okhttp companion interface qiyi.extension.QYDns: a Dns that also
 * tells where its addresses came from. Stock okhttp calls only {@link #lookup(String)}.
 */
public interface QYDns extends Dns {
    QYInetAddressList qyLookup(String hostname) throws UnknownHostException;
}
