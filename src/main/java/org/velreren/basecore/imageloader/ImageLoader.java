/*
 * getBitmapRawData fetches url with one shared OkHttpClient on a JobManagerUtils pool thread,
 * decodes the body with BitmapFactory, then posts the outcome through MAIN, so the listener always
 * runs on the main thread. A decoded bitmap goes to onSuccessResponse with url as the identifier;
 * otherwise onErrorResponse gets the HTTP code, or -1 when no response was obtained.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.basecore.jobquequ.JobManagerUtils;

/**
 * Loads an image from the web into a Bitmap off the main thread.
 */
public class ImageLoader {

    /**
     * One client for every load, so OkHttp's connection pool and threads are shared instead of
     * being created per image.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @param fullQuality false decodes with 16-bit colour to save memory
     */
    public static void getBitmapRawData(Context context, final String url, final boolean fullQuality,
                                        final AbstractImageLoader.ImageListener listener) {
        JobManagerUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                Bitmap bitmap = null;
                // try-with-resources closes the Response, releasing its connection even when
                // decoding throws.
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    code = response.code();
                    if (response.isSuccessful() && response.body() != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 takes 2 bytes per pixel against 4 and has no alpha: a 1000x1000
                        // image needs about 2 MB instead of 4 MB.
                        options.inPreferredConfig = fullQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream(), null, options);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    code = -1;
                }
                // A 200 whose body does not decode leaves bitmap null, so the listener gets
                // onErrorResponse(200), not -1.
                final Bitmap result = bitmap;
                final int status = code;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccessResponse(result, url);
                        } else {
                            listener.onErrorResponse(status);
                        }
                    }
                });
            }
        }, "ImageLoader");
    }
}
