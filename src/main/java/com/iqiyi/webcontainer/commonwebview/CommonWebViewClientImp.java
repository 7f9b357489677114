/*
 * Intercepts web view navigations and turns custom-scheme URLs into native actions, while also
 * refreshing share data for each page. urlLoading lets plugin URLs and unmatched schemes load
 * normally. It finishes the host for a back-to-player link, hands plain action-scheme URLs to
 * doWebViewBtnAction, and turns wtai and tel links into dial intents. pageStarted resets the
 * static WebShareUtils fields for the new URL, and pageFinished runs scripts that ask the page to
 * report its title, description, image and share data. Login-related actions send PassportExBean
 * requests to the passport module, and onResume loads a pending jumpUrl once the user is logged
 * in.
 */
package com.iqiyi.webcontainer.commonwebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.webcontainer.interactive.INewBaseWebViewClient;
import com.iqiyi.webcontainer.utils.WebPassportUtils;
import com.iqiyi.webcontainer.utils.WebShareUtils;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

@Deprecated
public class CommonWebViewClientImp extends INewBaseWebViewClient {

	public static final String TAG = "CustomWebViewClientImp";
	/**
	 * Number dialled by the service action in doWebViewBtnAction.
	 */
	private static final String IQIYI_SERVICE_CALL_NUMBER = "4000000000";
	/**
	 * Page to open after login; onResume consumes it and sets it back to null so it loads only
	 * once.
	 */
	private String jumpUrl;
	/**
	 * Last path segments that mark plugin pages. The set is built on the first isPlugin call and
	 * kept per instance.
	 */
	private Set<String> sPluginPids;

	public CommonWebViewClientImp() {
		super();
	}

	@Override
	public boolean urlLoading(QYWebviewCorePanel corePanel, WebView view,
							  String url) {
		// Returning false lets the web view load the URL itself. Calls without a panel, and URLs
		// with the mobile prefix, are never intercepted.
		if (corePanel != null && !url.startsWith("iqiyi://mobile")) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();


			// The plugin check runs before every scheme test. For example, a phone-scheme URL
			// whose last segment is mall loads in the web view instead of jumping natively.
			if (isPlugin((uri))) {
				return false;
			}

			if ("iqiyi-phone".equals(scheme)
					&& url.contains("backToPlayer")) {
				doFinishActivity(corePanel.mHostActivity);
				return true;
			}

			if ("iqiyi".equals(scheme)) {
				boolean doAtion = false;
				doAtion = doWebViewBtnAction(corePanel, view, uri);
				return doAtion;
			}

			// Only phone-scheme URLs without external=1 (case-insensitive) are handled natively;
			// with that marker they fall through to return false.
			if(scheme.equals("iqiyi-phone") && !uri.toString().toLowerCase().contains("external=1"))
			{
                onCommonNativeJump(corePanel, uri);
                return true;
			}

			if(scheme.equals("wtai"))
			{
				Uri telUri = Uri.parse("tel:"
						+ url.substring(url.indexOf(";") + 1));
				toCallService(corePanel, telUri);
				return true;
			}
			else if (scheme.equals("tel")) {
				// The dialer starts only if some activity resolves the intent. True is returned
				// either way, so the web view never loads the tel link itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent.resolveActivity(corePanel.mHostActivity.getPackageManager()) != null) {
					corePanel.mHostActivity.startActivity(intent);
				} else {
					DebugLog.d(TAG, "there is no activity to match the intent:", intent.toString());
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private void doFinishActivity(Activity srcAct) {
		if (srcAct == null)
			return;
		srcAct.finish();
	}

	@Override
	public void pageStarted(QYWebviewCorePanel shareWebView, WebView view, String url, Bitmap favicon) {
		initShareData(url);
	}

	@Override
	public void pageFinished(QYWebviewCorePanel shareWebView, WebView view, String url) {
		getShareDataFromH5(view);
	}


	/**
	 * Share fields live in static WebShareUtils state and are reset here, so they describe only
	 * the page just started. Each started URL is pushed when the stack exists.
	 */
	private void initShareData(String url){
		WebShareUtils.actionURL = appendShareURL(url);
		WebShareUtils.imgSrc = "";
		WebShareUtils.title = "";
		WebShareUtils.desc = "";
		if (null != WebShareUtils.actionURLStack)
			WebShareUtils.actionURLStack.push(WebShareUtils.actionURL);
	}

	/**
	 * Each script wraps its bridge call in try/catch, so a page lacking the element or bridge
	 * object raises no script error.
	 */
	private void getShareDataFromH5(WebView view){
		if(view != null) {
			view.loadUrl("javascript:try{window.qiyi.getHtmlTitle(document.title);}catch(e){}");
			view.loadUrl("javascript:try{window.qiyi.getHtmlDesc(document.getElementById('desc').content);}catch(e){}");
			view.loadUrl("javascript:try{window.qiyi.getHtmlImg(document.getElementById('wx').src);}catch(e){}");
			view.loadUrl("javascript:try{window.WebviewShare.getShareData(JSON.stringify({\"data\":data,\"share_android\":share_android.toString()}))}catch(e){}");
		}
	}

	// 处理 iqiyi:// 协议的页面动作

	private boolean doWebViewBtnAction(final QYWebviewCorePanel webviewCorePanel,
									   WebView webView, Uri uri) {
		DebugLog.log(TAG, "doWebViewBtnAction");
		String url = uri.toString();
		if (StringUtils.isEmpty(url)) {
			return false;
		} else if (url.toLowerCase().indexOf("auth_login") > 0) {
			String authInfo = uri.getQueryParameter("authcookie");  //获取接入方的auth信息
			doUpdateUserInfoFromH5(authInfo);                                                            //自动登录
			String needLordUrl = uri.getQueryParameter("url");                                          //拿出登录后需要访问的url
			//自动登录后加载需要访问的url
			if (!StringUtils.isEmpty(needLordUrl))
				webView.loadUrl(needLordUrl);
			return true;
		} else if (url.toLowerCase().indexOf("login") > 0) {
			// When the user is already logged in, this branch falls through to return false and
			// the web view loads the URL.
			if (!WebPassportUtils.isLogin()) {
				Uri qylogin = Uri.parse("iqiyi-phone://com.qiyi.video/res?pid=7");
				onCommonNativeJump(webviewCorePanel, qylogin);
				return true;
			}

		} else if (url.toLowerCase().indexOf("register") > 0) {
			Intent intent = new Intent();
			// Opens the passport screen for registration through a package-specific action, then
			// finishes the host.
			intent.setAction("com.iqiyi.intent.action.passport." + webviewCorePanel.mHostActivity.getPackageName());
			intent.putExtra("actionid", 4);
			intent.putExtra("registerid", 1);
			webviewCorePanel.mHostActivity.startActivity(intent);
			webviewCorePanel.mHostActivity.finish();
			return true;
		} else if (url.toLowerCase().indexOf("update") > 0 || url.toLowerCase().indexOf("refresh_userinfo") > 0) {
			doUpdateUserInfo(webviewCorePanel);
			return true;
		} else if (url.toLowerCase().indexOf("service") > 0) {
			Uri service = Uri.parse("tel:"
					+ IQIYI_SERVICE_CALL_NUMBER);
			toCallService(webviewCorePanel, service);
			return true;
		} else if (url.toLowerCase().indexOf("share") > 0) {

			return true;
		} else if (url.toLowerCase().indexOf("installrecommend") > 0) {
			String chName = uri.getQueryParameter("ad_name");
			String adLink = uri.getQueryParameter("ad_link");
			// -1 is both the fallback for a missing or non-numeric app_id and the value that skips
			// the download below.
			int notifyId = StringUtils.toInt(uri.getQueryParameter("app_id"), -1);

			DebugLog.log(TAG, "chName: ", chName);
			DebugLog.log(TAG, "url: ", adLink);
			DebugLog.log(TAG, "notifyId: ", notifyId);

			if (!StringUtils.isEmpty(adLink) && notifyId != -1) {
				// A missing ad name is replaced by a single space.
				doDownLoad(webviewCorePanel, StringUtils.isEmpty(chName) ? " "
						: chName, adLink, notifyId);
			}
			return true;
		}

		return false;
	}

	/**
	 * Does nothing when logged out. Otherwise it sends request 304 carrying the page's authcookie
	 * to the passport module.
	 */
	private void doUpdateUserInfoFromH5(String authcookie) {
		if (!WebPassportUtils.isLogin()) return;

		ICommunication newPassportModule = ModuleManager.getInstance().getPassportModule();
		PassportExBean param = PassportExBean.obtain(304);
		param.authcookie = authcookie;
		newPassportModule.sendDataToModule(param);
	}

    /**
     * Logs in again with the current auth cookie. Only on success does it open the passport screen
     * and finish the host, and launch failures are caught and printed.
     */
    private void doUpdateUserInfo(final QYWebviewCorePanel webviewCorePanel) {
        loginByAuth(getAuthCookie(), new Callback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse rse) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.iqiyi.intent.action.passport." + webviewCorePanel.mHostActivity.getPackageName());
                    webviewCorePanel.mHostActivity.startActivity(intent);
                    webviewCorePanel.mHostActivity.finish();
                } catch (ActivityNotFoundException | IllegalArgumentException e) {
                    ExceptionUtils.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Sends login request 200. Without a callback the request is sent one-way and no result comes
     * back to the caller.
     */
    public static void loginByAuth(@NonNull String authCookie, @Nullable Callback<UserInfo.LoginResponse> cb) {
        ICommunication newPassportModule = ModuleManager.getInstance().getPassportModule();
        PassportExBean loginBean = PassportExBean.obtain(200);
        loginBean.authcookie = authCookie;

        if (cb == null) newPassportModule.sendDataToModule(loginBean);
        else newPassportModule.sendDataToModule(loginBean, cb);
    }
    /**
     * Asks the passport module for request 102 and casts the reply to String.
     */
    public static String getAuthCookie() {
        return (String) ModuleManager.getInstance().getPassportModule()
                .getDataFromModule(PassportExBean.obtain(102));
    }

	/**
	 * Uses ACTION_DIAL, which opens the dialer with the number filled in rather than placing the
	 * call. If no activity resolves, it only logs.
	 */
	private void toCallService(QYWebviewCorePanel webView, Uri uri) {
		DebugLog.d(TAG, "tel uri:", uri.toString());
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(webView.mHostActivity.getPackageManager()) != null) {
			webView.mHostActivity.startActivity(intent);
		} else {
			DebugLog.d(TAG, "there is no activity to match the intent:", intent.toString());
		}
	}

	private void doDownLoad(QYWebviewCorePanel webviewCorePanel,
							String appName, String adLink, int notifyId) {
		if (NetWorkTypeUtils.getAvailableNetWorkInfo(webviewCorePanel.mHostActivity) != null) {
			Activity hostActivity = webviewCorePanel.mHostActivity;
		} else {
			ToastUtils.defaultToast(webviewCorePanel.mHostActivity,
					"亲，网络有点问题，过会儿再试试吧");
		}
	}

	/**
	 * Acts only when the user is logged in and a jumpUrl is pending. The login cookie and user id
	 * are appended, the URL is loaded bypassing the URL filter, and then it is cleared.
	 */
	public void onResume(QYWebviewCorePanel webView) {
		if (WebPassportUtils.isLogin() && !StringUtils.isEmpty(jumpUrl)) {
			if (webView == null) {
				DebugLog.log(TAG, "jumpUrl >>>> webView is null");
				return;
			}

			UserInfo userInfo = WebPassportUtils.getUserInfo();
			String authcookie = userInfo.getLoginResponse().cookie_qencry;
			String uid = userInfo.getLoginResponse().getUserId();

			jumpUrl = StringUtils.appendUserInfo(jumpUrl, authcookie, uid);
			webView.loadUrlWithOutFilter(jumpUrl);
			jumpUrl = null;

			DebugLog.log(TAG, "jumpUrl >>>>", jumpUrl);
		}
	}

	/**
	 * Passes the ua, platform, version, md5 and ov keys to replaceAccessTokenReg with an empty
	 * replacement, then adds the share parameter. It uses "?" when there is no query, "&" after
	 * existing parameters, and nothing after a trailing "?" or "&". For example, a.html?x=1 gains
	 * &share=… while a.html? gains share=… directly.
	 */
	private String appendShareURL(String url) {
		url = WebShareUtils.replaceAccessTokenReg(url, new String[] { "ua",
				"platform", "version", "md5", "ov" }, "");

		if (url.contains("?")) {
			if (!url.endsWith("?") && !url.endsWith("&")) {
				url += "&share=iqiyi";
			} else {
				url += "share=iqiyi";
			}

		} else {
			url += "?share=iqiyi";
		}
		return url;
	}

	private boolean isPlugin(Uri inputUrl){

		boolean result = false;
		if(inputUrl != null)
		{
			if(this.sPluginPids == null){
				this.sPluginPids = new HashSet<>();
				this.sPluginPids.add("ticket");
				this.sPluginPids.add("movieticketcoupon");
				this.sPluginPids.add("show");
				this.sPluginPids.add("reader");
				this.sPluginPids.add("mall");
				this.sPluginPids.add("game");
				this.sPluginPids.add("appstore");
				this.sPluginPids.add("ugc");
				this.sPluginPids.add("comic");
				this.sPluginPids.add("payment");
			}

			List<String>paths = inputUrl.getPathSegments();

			// isThommas is true only for exactly two path segments with register_business first,
			// for example /register_business/abc.
			boolean isThommas =  (null != paths && paths.size() == 2) && TextUtils.equals("register_business", paths.get(0));

			// Otherwise a URL counts as a plugin when its last segment is in the set, for example
			// …/pay/mall.
			if (this.sPluginPids.contains(inputUrl.getLastPathSegment()) || isThommas) {
				result = true;
			}
		}

		return result;
	}

    private void onCommonNativeJump(QYWebviewCorePanel corePanel, Uri uri)
    {
    }
}
