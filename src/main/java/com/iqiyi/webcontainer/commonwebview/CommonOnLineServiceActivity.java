/*
 * Opens an online customer-service page in the shared web view. onCreate takes the URL from the
 * ONLINE_SERVICE_URL extra, replaces it with a fixed page when the intent carries data, and falls
 * back to a default entry page when it is still empty. init then optionally adds common
 * parameters, appends a locale parameter, enables WebSocket and KitKat upload support, and loads
 * the page. On Lollipop or later it also attaches a resource client that caches into an internal
 * "web" directory. The base class's back-popup, pingback and share-receiver hooks are overridden
 * with empty bodies, so none of them act on this page.
 */
package com.iqiyi.webcontainer.commonwebview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.iqiyi.webcontainer.commonwebview.resclient.CommonHelpCommonResClient;
import com.iqiyi.webcontainer.utils.CommonWebViewUtils;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.IntentUtils;

import org.velreren.android.video.PingbackTool;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.widget.commonwebview.WebViewCallBack;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.video.router.annotation.RouterMap;

/**
 * 在线客服
 */
@RouterMap(value = "iqiyi://router/online_service_new")
public class CommonOnLineServiceActivity extends CommonWebView {

	/** 传入 在线客服页面要打开的URL，String类型 */
	public final static String ONLINE_SERVICE_URL = "ONLINE_SERVICE_URL";

	/** 传入是否要添加公共参数，boolean类型 */
	public final static String APPEND_EXTRA_PARAM = "APPEND_EXTRA_PARAM";

	/**
	 * Target URL, set in onCreate and rewritten in init as parameters are appended, then loaded
	 * once at the end of init.
	 */
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to true, so common parameters are added when there is no intent or the extra is
		// absent.
		boolean isAddCommonParam = true;
		if (intent != null) {
			mUrl = IntentUtils.getStringExtra(intent, ONLINE_SERVICE_URL);
			isAddCommonParam = IntentUtils.getBooleanExtra(intent, APPEND_EXTRA_PARAM, true);// 默认添加公共参数
			// Any data URI wins over the extra, whatever the URI holds. For example, an intent
			// with both data and ONLINE_SERVICE_URL loads the fixed page.
			Uri uri = IntentUtils.getData(intent);
			if (uri != null) {
				mUrl = "http://cserver.example/mobile/app.html";
			}
		}

		// Also covers a null or empty extra with no data URI.
		if (StringUtils.isEmpty(mUrl)) {
			mUrl = "http://cserver.example/mobile/app.html?entry=apphelp";
		}

		init(isAddCommonParam);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void getDataFromIntent() {
		// Only initData runs here; the page URL itself is read in onCreate.
		initData();
	}

	/**
	 * 初始化
	 */
	private void init(boolean isAddCommonParam) {
		// With no panel nothing is configured or loaded, and no back listener is set.
		if (getWebcorePanel() == null) {
			return;
		}

		if (isAddCommonParam) {
			mUrl = CommonWebViewUtils.getUrlWithCommonParams(this, mUrl);

		}

		// 传入locale 参数
		String localeStr = ModeContext.isTaiwanMode() ? "zh-tw" : "zh-cn";
		// Appended after the common parameters, so for example the final URL ends with
		// locale=zh-cn unless Taiwan mode is on.
		mUrl = UrlAppendCommonParamTool.appendUrlQueryParam(mUrl, "locale", localeStr);

		//添加websocket支持
		setSupportWebSocket(getWebview());
		getWebcorePanel().getWebChromeClient().setIsNeedSupportUploadForKitKat(true);
		setHardwareAccelerationDisable(false);
		setShowOrigin(false);
		getWebcorePanel().loadUrl(mUrl);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWebcorePanel().getWebViewClient().setCustomWebViewClientInterface(
					new CommonHelpCommonResClient(this, StorageCheckor.getInternalDataCacheDir(this, "web").getAbsolutePath()));
		}

		setBackClickListener(new WebViewCallBack.IBackClickListener() {
			@Override
			public boolean onBackClick(boolean hasBackBtn) {
				// A pingback is sent only when there is no back button; false is returned in both
				// cases.
				if (!hasBackBtn) {
					PingbackTool.sendPingback(CommonOnLineServiceActivity.this, "20", "WD", "", "WD_feedback_back");
				}
				return false;
			}
		});
	}

	@Override
	public void showBackPopLayer() {

	}

	@Override
	protected void dismissBackPopLayer() {

	}

	@Override
	public void sendPingBack() {

	}

	@Override
	public void registerWeChatShareResultReceiver() {

	}

	@Override
	public void unRegisterWeChatShareResultReceiver() {

	}
}
