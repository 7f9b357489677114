package com.iqiyi.video.download.filedownload.http.dns.interceptor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * basic dns interceptor interface, provides the dns ip map
 */

public interface IDnsInterceptor {

    HashMap<String, ArrayList<String>> getDnsIpMap();

}
