// Stand-in for Umeng's cocos2d-x bridge CCUMSocialController. The stand-in's UMShareAPI needs no set-up,
// and its share and sign-in answers arrive through WXCallbackActivity, so there is no result to hand on.
package com.umeng.social;

import android.app.Activity;
import android.content.Intent;

public class CCUMSocialController {
    public static void initSocialSDK(Activity activity, String descriptor) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
