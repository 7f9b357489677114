// Stand-in for Umeng's UMShareAPI. "Installed" asks the PackageManager. Sign-in and share hand over
// to the platform's app; its answer comes back through the app's WeChat callback activity
// (WXCallbackActivity), which completes the pending listener. Without the app they fail at once.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    public static final int ACTION_INFO = 2;
    private static final String[] USER_KEYS = {"openid", "unionid", "name", "iconurl"};
    private static UMShareAPI sInstance;
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);
    private UMAuthListener pendingAuth;
    private UMShareListener pendingShare;
    private SHARE_MEDIA pendingPlatform;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA media) {
        return authorized.contains(media);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        // Here the platform's app is only opened at its launch screen with an "appid" extra; Umeng
        // sends a sign-in request through the platform's SDK instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(media.getPackageName());
        if (intent == null) {
            listener.onError(media, ACTION_INFO, new IllegalStateException(media + " is not installed"));
            return;
        }
        String[] config = PlatformConfig.configs.get(media.name());
        intent.putExtra("appid", config == null ? null : config[0]);
        pendingAuth = listener;
        pendingPlatform = media;
        activity.startActivity(intent);
    }

    public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        listener.onStart(action.platform);
        if (!isInstall(activity, action.platform)) {
            listener.onError(action.platform, new IllegalStateException(action.platform + " is not installed"));
            return;
        }
        // Sharing here is a plain-text ACTION_SEND to the platform's package, so WEIXIN and
        // WEIXIN_CIRCLE reach the same app screen; Umeng sends an SDK message to a chat or to
        // Moments respectively.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(action.platform.getPackageName()).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, action.subject).putExtra(Intent.EXTRA_TEXT, action.text);
        pendingShare = listener;
        pendingPlatform = action.platform;
        activity.startActivity(intent);
    }

    /** The platform's answer, from WXCallbackActivity: type 1 sign-in (with the user's fields), 2 share. */
    public void onResp(BaseResp resp) {
        SHARE_MEDIA media = pendingPlatform;
        if (resp.getType() == 1 && pendingAuth != null) {
            UMAuthListener l = pendingAuth;
            pendingAuth = null;
            if (resp.errCode == BaseResp.ERR_OK) {
                Map<String, String> data = new HashMap<>();
                for (String key : USER_KEYS) {
                    data.put(key, resp.data.getString(key));
                }
                authorized.add(media);
                l.onComplete(media, ACTION_INFO, data);
            } else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
                l.onCancel(media, ACTION_INFO);
            } else {
                l.onError(media, ACTION_INFO, new IllegalStateException("errCode " + resp.errCode));
            }
        } else if (resp.getType() == 2 && pendingShare != null) {
            UMShareListener l = pendingShare;
            pendingShare = null;
            if (resp.errCode == BaseResp.ERR_OK) {
                l.onResult(media);
            } else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
                l.onCancel(media);
            } else {
                l.onError(media, new IllegalStateException("errCode " + resp.errCode));
            }
        }
    }
}
