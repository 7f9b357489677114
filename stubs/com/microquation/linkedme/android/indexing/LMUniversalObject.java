// Stand-in for LinkedME's LMUniversalObject: makes the short link (see LinkedME for its form).
package com.microquation.linkedme.android.indexing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

public class LMUniversalObject {
    private String title = "";

    public LMUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public void generateShortUrl(Activity activity, final LinkProperties properties, final LMLinkCreateListener listener) {
        final LinkedME linkedME = LinkedME.getInstance();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (linkedME == null) {
                    listener.onLinkCreate(null, new LMError("LinkedME is not initialised"));
                } else {
                    listener.onLinkCreate(linkedME.createLink(title, properties), null);
                }
            }
        });
    }
}
