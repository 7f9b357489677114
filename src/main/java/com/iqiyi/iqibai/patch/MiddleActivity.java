package com.iqiyi.iqibai.patch;

import android.os.Bundle;

import com.microquation.linkedme.android.util.LinkProperties;

import org.cocos2dx.lib.Cocos2dxActivity;

// Target activity for LinkedME deep links: hands the link properties over to LinkedMeSdk and finishes at once.
public class MiddleActivity extends Cocos2dxActivity {

    private static final String TAG = "MiddleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // gen LinkProperties from Intent
        if (getIntent() != null) {
            // Reads the link properties that LinkedME attaches under the "lmLinkProperties" extra.
            LinkProperties linkProperties = getIntent().getParcelableExtra("lmLinkProperties");
            if (linkProperties != null) {
                LinkedMeSdk.getInstance().setLaunchLinkProperties(linkProperties);
            }
        }
        
        // Finishes whether or not a link was present, so this activity never stays on screen.
        finish();
    }
}
