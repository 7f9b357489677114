// Stand-in for the photo picker module com.portrait.util.ImagePicker: takes a photo from the system's
// picker or camera, stores it as a JPEG file in the app's cache, and hands the file's path to the game's
// JS as the event NATIVE_IMAGE_PICKED (in the form JSBridge.fireAppEvent uses).
package com.portrait.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ImagePicker {
    public static final int REQUEST_PICK = 0x501;
    public static final int REQUEST_CAMERA = 0x502;
    private static final ImagePicker instance = new ImagePicker();
    private Activity activity;

    public static ImagePicker getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void openPhoto() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
    }

    public void openCamera() {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != REQUEST_PICK && requestCode != REQUEST_CAMERA)) {
            return;
        }
        final File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (requestCode == REQUEST_PICK) {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            } else {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var app = require('app'); app.dataCenter.fire(app.dataCenter.NATIVE_IMAGE_PICKED, '"
                        + file.getAbsolutePath().replace("\\", "\\\\").replace("'", "\\'") + "');");
            }
        });
    }
}
