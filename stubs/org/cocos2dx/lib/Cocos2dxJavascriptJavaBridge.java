// Stand-in for the cocos2d-x engine's Cocos2dxJavascriptJavaBridge. There is no JS engine behind it:
// evalString logs each script under the tag "evalString", so a run shows what Java sent to the game.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
