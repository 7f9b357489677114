// Stand-in for JPush's GlobalContext (vendor AAR, not on Maven Central): the application context
// the SDK keeps, set by whoever first shows push content.
package cn.jpush.android;

import android.content.Context;

public class GlobalContext {
    public static Context appContext;
}
