/*
 * Static facade that forwards Context-related queries to other helpers: URL parameters and network
 * security parameters come from UrlAppendCommonParamTool, list, Taiwan and traditional mode checks
 * from ModeContext, the debug flag from DebugLog and security headers from PlatformUtil. It keeps
 * no state, so its calls need no particular order.
 */
package org.velreren.context.utils;

import android.content.Context;

import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.mode.ModeContext;

/**
 * 对Context的扩展
 */
public class ExtraContextApi 
{
	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private ExtraContextApi(){}
	
	/**
	 * 获取网络安全检测参数，追加在URL上的参数
	 */
	public static Map<String, String> getNetworkSecurityParams(Context context)
	{
		// Returns the tool's map as given; this class adds no parameters of its own.
		return UrlAppendCommonParamTool.getNetworkSecurityParams(context);
	}
	
	/**
	 * 追加设备，地域等信息到url末端，使用StringBuilder
	 * @param domain 待追加参数的url
	 * @param context 上下文环境,以便获取设备信息
	 * @return 返回domain
	 */
	public static StringBuilder appendCommonParams(StringBuilder domain, Context context, int timeOut)
	{
		// Passes timeOut through unchanged; any use of it is up to UrlAppendCommonParamTool.
		return UrlAppendCommonParamTool.appendCommonParams(domain, context, timeOut);
	}
	
	/**
	 * 追加设备，地域等信息到url末端，使用StringBuffer
	 * @param domain 待追加参数的url
	 * @param context 上下文环境,以便获取设备信息
	 * @return 返回domain
	 */
	@Deprecated
	public static StringBuffer appendCommonParams(StringBuffer domain, Context context, int timeOut)
	{
		return UrlAppendCommonParamTool.appendCommonParams(domain, context, timeOut);
	}

    /**
     * 返回是否是列表模式
     */
    public static boolean isListMode(Context context)
    {
        return ModeContext.isListMode(context);
    }
    
    public static boolean isTaiwanMode()
    {
    	return ModeContext.isTaiwanMode();
    }
    
    public static boolean isTraditional()
    {
    	return ModeContext.isTraditional();
    }
    
	public static boolean isDebug()
	{
		return DebugLog.isDebug();
	}
	
	public static Map<String, String> getSecHeader(Context context)
	{
		return PlatformUtil.getSecurityHeaderInfo(context);
	}
}
