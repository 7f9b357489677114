/*
 * Shows a Uri in the image view: non-web schemes go to the platform loader, http and https are
 * fetched by ImageLoader, and the view's tag keeps the last requested web Uri so that only the
 * newest fetch sets the bitmap.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoader;

/**
 * An image view that also shows images from the web: an http(s) Uri is loaded by ImageLoader.
 */
public class QiyiDraweeView extends ImageView {

    public QiyiDraweeView(Context context) {
        super(context);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            // Only a Uri tag is cleared, which drops a pending web fetch; a tag of another type
            // set elsewhere stays.
            if (getTag() instanceof Uri) {
                setTag(null);
            }
            super.setImageURI(uri);
            return;
        }
        setTag(uri);
        ImageLoader.getBitmapRawData(getContext(), uri.toString(), false, new AbstractImageLoader.ImageListener() {
            @Override
            public void onSuccessResponse(Bitmap bitmap, String identifier) {
                if (uri.equals(getTag())) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(int statusCode) {
            }
        });
    }
}
