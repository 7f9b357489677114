/*
 * Wraps UMShareAPI for WEIXIN login info and sharing, and turns SDK callbacks into
 * ICallBack.Invoke(status, map) calls, where 1 means success, 0 means cancel or failure, and 2
 * means start. A single instance is kept in an AtomicReference, and its constructor takes the
 * UMShareAPI from AppActivity.instance. fromUmSdk is true from the start of an authorization
 * request until that request is cancelled, completes or fails, and other code can read it through
 * getUmengSdkFlag.
 */
package com.iqiyi.iqibai.patch;

import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.iqibai.utils.ICallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.javascript.AppActivity;

public class UmengSdk
{
	private static final AtomicReference<UmengSdk> INSTANCE = new AtomicReference();
	private final String TAG = "UmengSdk";
	private UMShareAPI umShareAPI = null;
	/**
	 * Volatile, so that getUmengSdkFlag called from another thread sees the latest write made by
	 * the auth callbacks.
	 */
	private static volatile boolean fromUmSdk = false;

	public static UmengSdk getInstance()
	{
		// If two threads race, the loser's new object is discarded, and the next pass returns the
		// winner's instance.
		for (; ; )
		{
			UmengSdk existing = INSTANCE.get();
			if (existing != null) {
				return existing;
			}
			UmengSdk created = new UmengSdk();
			if (INSTANCE.compareAndSet(null, created)) {
				return created;
			}
		}
	}

	public static boolean getUmengSdkFlag()
	{
		return fromUmSdk;
	}

	private UmengSdk()
	{
		if (null == umShareAPI)
		{
			umShareAPI = UMShareAPI.get(AppActivity.instance);
		}
	}

	public void getPlatformInfo(final ICallBack callBack)
	{
		// If UMShareAPI.get returned null, the call does nothing and the callback is never
		// invoked.
		if (null != umShareAPI)
		{
			fromUmSdk = true;
			umShareAPI.getPlatformInfo(AppActivity.instance, SHARE_MEDIA.WEIXIN, new UMAuthListener()
			{
				public void onCancel(SHARE_MEDIA media, int action)
				{
					fromUmSdk = false;
					Log.d("UmengSdk", "取消授权");
					Map result = new HashMap();
					if (callBack != null)
					{
						result.put("resultTips", "cansel");
						result.put("result", "1");
						callBack.Invoke(0, result);
					}
				}

				public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data)
				{
					fromUmSdk = false;
					Log.d("UmengSdk", "完成授权");
					Map result = new HashMap();
					if (callBack != null)
					{
						// Copies every entry of the SDK's data into the result, so the caller gets
						// the platform fields unchanged under status 1.
						Iterator iterator = data.keySet().iterator();
						while (iterator.hasNext())
						{
							String key = (String) iterator.next();
							result.put(key, data.get(key));
						}
						callBack.Invoke(1, result);
					}
				}

				public void onError(SHARE_MEDIA media, int action, Throwable throwable)
				{
					fromUmSdk = false;
					Log.d("UmengSdk", "授权失败了");
					Map result = new HashMap();
					if (callBack != null)
					{
						result.put("resultTips", "err auth");
						result.put("result", "0");
						callBack.Invoke(0, result);
					}
				}

				public void onStart(SHARE_MEDIA media)
				{
					Log.d("UmengSdk", "开始授权");
					Map result = new HashMap();
					if (callBack != null)
					{
						result.put("result", "start");
						callBack.Invoke(2, result);
					}
				}
			});
		}
	}

	public boolean isInstallWX()
	{
		return umShareAPI.isInstall(AppActivity.instance, SHARE_MEDIA.WEIXIN);
	}

	public boolean isAuthorizeWX()
	{
		return umShareAPI.isAuthorize(AppActivity.instance, SHARE_MEDIA.WEIXIN);
	}

	public void doShare(String title, String text, String url, String imageUrl, String shareType, final ICallBack callBack)
	{
		ShareAction shareAction = new ShareAction(AppActivity.instance);
		shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
		// "1" shares text only; "2" shares a web link with a title, description and a thumbnail
		// from imageUrl, but only when url is non-empty; "3" shares an image, but only when
		// imageUrl is non-empty. Any other value, or an empty url or image, leaves only the
		// platform set before sharing.
		if (shareType.equals("1")) {
			shareAction.withText(text);
		} else if (shareType.equals("2")) {
			if (!TextUtils.isEmpty(url)) {
				UMImage thumb = new UMImage(AppActivity.instance, imageUrl);
				UMWeb web = new UMWeb(url);
				web.setTitle(title);
				web.setDescription(text);
				web.setThumb(thumb);
				shareAction.withText(text).withMedia(web);
			}
		}else if(shareType.equals("3"))
		{
			if ((!TextUtils.isEmpty(imageUrl)))
			{
				UMImage image = new UMImage(AppActivity.instance, imageUrl);
				shareAction.withText(text).withMedia(image);
			}
		}
		umShareAPI.doShare(AppActivity.instance, shareAction, new UMShareListener()
		{
			// Each share call gets its own map, and the result code in it is "1" for cancel, "2"
			// for error and "0" for success; onStart passes null instead.
			private Map<String, Object> map = new HashMap();

			public void onCancel(SHARE_MEDIA media)
			{
				if (callBack != null)
				{
					this.map.put("result", "1");
					callBack.Invoke(0, this.map);
				}
			}

			public void onError(SHARE_MEDIA media, Throwable throwable)
			{
				if (callBack != null)
				{
					this.map.put("result", "2");
					callBack.Invoke(0, this.map);
				}
			}

			public void onResult(SHARE_MEDIA media)
			{
				if (callBack != null)
				{
					this.map.put("result", "0");
					callBack.Invoke(1, this.map);
				}
			}

			public void onStart(SHARE_MEDIA media)
			{
				if (callBack != null) {
					callBack.Invoke(2, null);
				}
			}
		});
	}
}
