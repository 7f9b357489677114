package com.umeng.social;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * description:
 * Weixin authorization and sharing entry class.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
