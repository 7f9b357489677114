package com.iqiyi.webcontainer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 01、参数pu  页面地址
 * 02、参数shouldPingback  是否需要发pingback  true 发送pingback  false不发送pingback  默认不发送
 * 03、参数v  app的version值
 * 04、参数u  app  uid
 * 05、参数ntwk  网络错误状态
 * 06、参数model     手机机型
 * 07、参数osv  手机OS的系统
 * 08、参数brand  手机品牌
 * 09、参数eschm  是否是https请求   true是https   false不是https
 * 10、参数entra  所在入口
 * 11、参数commictype  jsapp类型
 * 12、参数mproc  是否多进程 true多进程 false不多进程
 * 13、参数sttime  页面开始加载时间
 * 14、参数entime  页面加载结束时间
 * 15、参数url  报错的url
 * 16、参数durl  请求资源的url
 * 17、参数derr  页面总报错次数
 * 18、参数resltm  资源总请求响应时间
 * 19、参数jstm  js总请求响应时间
 * 20、参数dlog  页面加载失败的日志
 * 21、参数url302  302地址
 * 22、参数api  请求API错误
 * 23、参数reqres  请求响应时间，毫秒为单位的 字符串
 * 24、参数tltm  请求总耗时
 * 25、参数dnstm  dns解析耗时
 * 26、参数tcptm  tcp链接耗时
 * 27、参数reqtm  请求耗时
 * 28、参数restm  响应耗时
 * 29、参数domtm  dom加载耗时
 * 30、参数whitm  白屏时间
 * 31、参数ititm  首屏时间
 * 32、参数httperr  错误码
 * 33、参数htmlerr  错误详情
 */

public class JsTimingItem {
    /**
     * Every field starts non-null, strings as "" and lists empty, so an item that is never filled
     * still holds a value for each key.
     */
    public String pu = "";
    /**
     * Off by default, as the class comment states.
     */
    public boolean shouldPingback = false;
    public String v = "";
    public String u = "";

    public String ntwk = "";
    public String model = "";
    public String osv = "";
    public String brand = "";
    public String eschm = "";
    public String entra = "";
    public String commictype = "";
    public String mproc = "";
    public String sttime = "";
    public String entime = "";
    public String url = "";

    public String durl = "";
    public String derr = "";
    public String resltm = "";
    public String jstm = "";
    public String dlog = "";
    public String url302 = "";

    /**
     * Unlike the other fields, api and htmlerr are lists, so one item can carry several request
     * errors and error details.
     */
    public List<String> api = new ArrayList<>();

    public String reqres = "";
    public String tltm = "";
    public String dnstm = "";
    public String tcptm = "";
    public String reqtm = "";
    public String restm = "";
    public String domtm = "";
    public String whitm = "";
    public String ititm = "";

    public String httperr = "";
    public List<String> htmlerr = new ArrayList<>();
    public String long_res_t = "";

}
