package org.velreren.basecore.imageloader;

import android.graphics.Bitmap;

public abstract class AbstractImageLoader {

    /**
     * Hears how a load ended; called on the main thread.
     */
    public interface ImageListener {
        void onSuccessResponse(Bitmap bitmap, String identifier);

        void onErrorResponse(int statusCode);
    }
}
