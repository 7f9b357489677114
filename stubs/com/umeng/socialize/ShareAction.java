// Stand-in for Umeng's ShareAction: what to share, and where.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    SHARE_MEDIA platform;
    String subject = "";
    String text = "";

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }
    public ShareAction withText(String text) { this.text = text; return this; }

    /**
     * Only the title and URL survive here, as plain text; Umeng also sends the page's description
     * and thumb.
     */
    public ShareAction withMedia(UMWeb web) {
        subject = web.title;
        text = text + "\n" + web.url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        text = text + "\n" + image.url;
        return this;
    }
}
