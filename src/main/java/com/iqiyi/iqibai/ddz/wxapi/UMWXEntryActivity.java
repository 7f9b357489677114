package com.iqiyi.iqibai.ddz.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信授权登陆时，需要继承WXCallbackActivity类。
 *
 */
public class UMWXEntryActivity extends WXCallbackActivity {
}
